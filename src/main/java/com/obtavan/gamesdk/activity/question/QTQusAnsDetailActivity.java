/*
 * Shows one answer as a list header with its comments paged below it, and lets the user praise the
 * answer, report it, and post a comment either on the answer or as a reply to another commenter.
 * getListData fetches a page of comments and hands the parsed batch to the base list through
 * REFRESH-type messages; onRefreshList then syncs the comment count and scrolls to the newest
 * item. doSend and doPraise post to the server, and their results come back as handler messages
 * that onHandleMessage turns into count updates, a reload or a praise-icon change. The fields
 * answer, ispraise, cUId and cUName are shared between these paths, and scroll events show or hide
 * the input bar through the same handler.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 评论列表
 *
 */
public class QTQusAnsDetailActivity   extends BasePullToRefreshActivity {

    /**
     * Handler message codes for the request callbacks; onHandleMessage switches on them after the
     * base class has seen the message.
     */
    protected static final int MSG_ANS_PRAISE_SUCCESS = 2002;
    protected static final int MSG_SEND_SUCCESS = 2003;
    /**
     * Sent by the list scroll listener with the new first visible position as arg1 and the
     * previous one as arg2.
     */
    public static final int MSG_SHOW_INPUT = 2005;
    public static final int MSG_HIDE_INPUT = 2006;
    /**
     * The answer whose comments are listed; its praise and comment counts are changed in place as
     * actions succeed, so the header and later requests see the updated values.
     */
    AnswerListModel answer;

    private ImageView qt_q_ans_img_face;// 头像
    private TextView qt_q_ans_txt_name, qt_q_ans_txt_qid, qt_q_ans_txt_praisenum;// 姓名
    private ImageView qt_q_ans_img_praise;// 点赞
    private RelativeLayout qt_q_ans_plate_praise;// 点赞

    private TextView qt_edit_q_ans_content;// 区块内容
    private ImageView qt_img_q_ans_img;// 区块图片
    private LinearLayout qt_plate_ans_numcomment;
    private TextView qt_edit_q_ans_report, qt_edit_q_ans_time, qt_txt_ans_numcomment;// 区块时间评论数

    private View headerView;

    LinearLayout qt_plate_input;// 输入区域
    EditText qt_edit_input_content;// 输入内容
    Button qt_btn_input_send;// 发送评论

    private String title = "";
    /**
     * Reply target chosen in onItemClick: the commenter's uid, sent as cuid, and nickname, used to
     * build the reply prefix; both are empty when commenting on the answer itself.
     */
    private String cUId = "", cUName = "";
    /**
     * First visible list position at the last completed show or hide step; scroll direction is
     * judged against it.
     */
    int oldFirstVisibleItem = 0;
    /**
     * True while the input bar's slide animation runs; show and hide messages arriving in that
     * time are dropped.
     */
    boolean isAnimating = false;// 动画中
    /**
     * Server flag read on each list load; "1" means the user has already praised this answer.
     */
    String ispraise = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before calling super.onCreate, so any reading of them during the base
        // creation sees these values.
        isFullActivity = true;
        setNeedEmptyView(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Extras are read before super.init so that title and answer are already set for anything
        // the base setup triggers, including building the header.
        Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra("title");
            answer = (AnswerListModel) intent.getSerializableExtra("answer");
        }
        super.init();
        qt_plate_input = (LinearLayout) rootView.findViewById(getId("qt_plate_input"));
        qt_edit_input_content = (EditText) rootView.findViewById(getId("qt_edit_input_content"));
        qt_btn_input_send = (Button) rootView.findViewById(getId("qt_btn_input_send"));
        qt_btn_input_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });

        // Only pulling from the end is enabled, so in practice the list grows through the pull-up
        // handler below.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 刷新
                getListData(upPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 加载更多
                curPage = curPage + 1;
                // curPage is advanced before the request; getListData winds it back by one if that
                // page fails.
                getListData(curPage);
            }
        });
        mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling only moves the input bar while the list is away from its end. With 20
                // items, first 5 and 8 visible, 13 < 19 passes; with first 12 and 8 visible, 20 <
                // 19 fails, so the bar keeps its state near the bottom.
                if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
                    if (null != qt_plate_input) {
                        // Scrolling down (first position growing) hides the bar and scrolling up
                        // shows it; an unchanged first position sends nothing.
                        if (oldFirstVisibleItem < firstVisibleItem) {
                            sendMessage(MSG_HIDE_INPUT, firstVisibleItem, oldFirstVisibleItem);
                        } else if (oldFirstVisibleItem > firstVisibleItem) {
                            sendMessage(MSG_SHOW_INPUT, firstVisibleItem, oldFirstVisibleItem);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefreshTopbar() {
        setTopbarTitle(title);
        setTopbarImgBack();
    }

    @Override
    public void onPrepareData() {
        // The first load always asks for page 1, which the success path answers with a plain
        // REFRESH.
        getListData(1);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Runs after the base refresh so the praise icon and click action follow the ispraise
        // value from the latest load.
        updatePraiseUI();
    }

    @Override
    public void onRefreshList() {
        super.onRefreshList();
        if (null != qt_txt_ans_numcomment) {
            // The shown count is the larger of the stored count and the number of loaded comments:
            // a stored "3" with 5 loaded becomes "5", while an unparsable value counts as 0.
            int numcomment = StringUtils.str2Int(answer.getNumcomment(), 0);
            if (null != mObjects && mObjects.size() > numcomment) {
                numcomment = mObjects.size();
            }
            answer.setNumcomment(String.valueOf(numcomment));
            if (!StringUtils.isNull(answer.getNumcomment())) {
                qt_txt_ans_numcomment.setText(answer.getNumcomment());
            }
        }
        if (null != mObjects && mObjects.size() > 0) {
            // With the single header at position 0 the comments sit at 1..size, so selecting size
            // lands on the last comment.
            getListView().setSelection(mObjects.size());
        }
    }

    @Override
    protected void addListHeaderAndFooter() {
        // The header is built once and only when an answer was passed; later calls reuse the same
        // view.
        if (null == headerView && null != answer) {
            headerView = mLayoutInflater.inflate(getLayoutId("qtqusansdetail_header"), null, false);
            qt_q_ans_img_face = (ImageView) headerView.findViewById(getId("qt_q_ans_img_face"));
            // The uid is kept as a tag so the shared face click handler knows which user was
            // tapped.
            qt_q_ans_img_face.setTag(answer.getUid());
            qt_q_ans_img_face.setOnClickListener(mFaceClick);
            qt_q_ans_txt_name = (TextView) headerView.findViewById(getId("qt_q_ans_txt_name"));
            qt_q_ans_txt_qid = (TextView) headerView.findViewById(getId("qt_q_ans_txt_qid"));
            qt_q_ans_img_praise = (ImageView) headerView.findViewById(getId("qt_q_ans_img_praise"));
            qt_q_ans_txt_praisenum = (TextView) headerView.findViewById(getId("qt_q_ans_txt_praisenum"));
            qt_q_ans_plate_praise = (RelativeLayout) headerView.findViewById(getId("qt_q_ans_plate_praise"));
            qt_edit_q_ans_report = (TextView) headerView.findViewById(getId("qt_edit_q_ans_report"));
            if (null != qt_edit_q_ans_report) {
                qt_edit_q_ans_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, QTReportActivity.class);
                        // Report target type and the answer id are passed as strings to the report
                        // screen, which is opened as a full-screen intent.
                        intent.putExtra("targetid", "2");
                        intent.putExtra("targetvalue", "" + answer.getId());
                        QTMainActivity.getInstance().startFullIntent(intent);
                    }
                });
            }
            ImageLoader.getInstance().displayImage(answer.getFace_url(), qt_q_ans_img_face, circularOptions);
            qt_q_ans_txt_name.setText(answer.getNickname());
            qt_q_ans_txt_qid.setText("QTID:" + answer.getUid());
            qt_q_ans_txt_praisenum.setText(answer.getNumpraise());

            // This first click action always praises; updatePraiseUI later replaces it depending
            // on ispraise.
            qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doPraise(answer.getId());
                }
            });

            qt_edit_q_ans_content = (TextView) headerView.findViewById(getId("qt_edit_q_ans_content"));
            qt_img_q_ans_img = (ImageView) headerView.findViewById(getId("qt_img_q_ans_img"));
            qt_edit_q_ans_content.setText(answer.getBody());
            qt_plate_ans_numcomment = (LinearLayout) headerView.findViewById(getId("qt_plate_ans_numcomment"));
            qt_edit_q_ans_time = (TextView) headerView.findViewById(getId("qt_edit_q_ans_time"));
            qt_txt_ans_numcomment = (TextView) headerView.findViewById(getId("qt_txt_ans_numcomment"));
            if (!StringUtils.isNull(answer.getDtime())) {
                // dtime is stored in seconds and multiplied by 1000 for DateFormat; an unparsable
                // or zero value gives 0 and leaves the date text unset.
                long dtime = StringUtils.str2Long(answer.getDtime(), 0l) * 1000;
                if (dtime > 0) {
                    String date = DateFormat.format("yyyy/MM/dd", dtime).toString();
                    qt_edit_q_ans_time.setText(date);
                }
            }
            if (!StringUtils.isNull(answer.getNumcomment())) {
                qt_txt_ans_numcomment.setText(answer.getNumcomment());
            }
            // Without a picture URL the image view is removed from layout; otherwise tapping it
            // opens the viewer with the picture and the answer text.
            if (!StringUtils.isNull(answer.getPic1_url())) {
                ImageLoader.getInstance().displayImage(answer.getPic1_url(), qt_img_q_ans_img, picHeightOptions);
                ShowImgModel showImg = new ShowImgModel();
                showImg.setImgs(answer.getPic1_url());
                showImg.setContents(answer.getBody());
                qt_img_q_ans_img.setTag(showImg);
                qt_img_q_ans_img.setOnClickListener(mShowImgClick);
            } else {
                qt_img_q_ans_img.setVisibility(View.GONE);
            }

            // Tapping the comment count focuses the input, places the cursor after any existing
            // text and opens the keyboard, so the user can comment on the answer directly.
            qt_plate_ans_numcomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != qt_edit_input_content) {
                        qt_edit_input_content.requestFocus();
                        qt_edit_input_content.setSelection(qt_edit_input_content.getText().length());
                        showKeyBoard(qt_edit_input_content);
                    }
                }
            });
        }
        // Added as a non-selectable header, which is why onItemClick subtracts the header count
        // from the clicked position.
        getListView().addHeaderView(headerView, null, false);
    }

    @Override
    protected boolean isSameObj(Object oldObj, Object newObj) {
        CommentListModel oldM = (CommentListModel) oldObj;
        CommentListModel newM = (CommentListModel) newObj;
        return oldM.getId().equals(newM.getId());
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Standard holder reuse: views are looked up once per inflated row and found again through
        // the row tag.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_comment"), null, false);
            holder = new ViewHolder();
            holder.qt_plate_c_item = (LinearLayout) convertView.findViewById(getId("qt_plate_c_item"));
            holder.qt_img_c_user_face = (ImageView) convertView.findViewById(getId("qt_img_c_user_face"));
            holder.qt_txt_c_name = (TextView) convertView.findViewById(getId("qt_txt_c_name"));
            holder.qt_img_c_user_sex = (ImageView) convertView.findViewById(getId("qt_img_c_user_sex"));
            holder.qt_txt_c_time = (TextView) convertView.findViewById(getId("qt_txt_c_time"));
            holder.qt_txt_c_floor = (TextView) convertView.findViewById(getId("qt_txt_c_floor"));
            holder.qt_txt_c_item_content = (TextView) convertView.findViewById(getId("qt_txt_c_item_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first comment gets a drawable background and every other row a grey colour; both
        // branches set the background because rows are reused.
        if (position == 0) {
            holder.qt_plate_c_item.setBackground(getDrawable(getDrawableId("qt_cc_com_bg")));
        } else {
            holder.qt_plate_c_item.setBackgroundColor(mContext.getResources().getColor(getColorId("qt_color_bg_grey2")));
        }
        // The bounds check leaves a reused row showing its previous content if position falls
        // outside the loaded comments.
        if (null != mObjects && position < mObjects.size()) {
            CommentListModel model = (CommentListModel) mObjects.get(position);
            ImageLoader.getInstance().displayImage(model.getFace_url(), holder.qt_img_c_user_face, circularOptions);
            holder.qt_img_c_user_face.setTag(model.getUid());
            holder.qt_img_c_user_face.setOnClickListener(mFaceClick);
            // 性别,默认男 1:女
            if ("1".equals(model.getSex())) {
                holder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_woman"));
                holder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_woman"));
            } else {
                holder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_man"));
                holder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_man"));
            }
            holder.qt_txt_c_time.setText(DateFormatUtils.getDTime(model.getDtime()));
            holder.qt_txt_c_floor.setText(model.getF() + getString(getStringId("qt_string_floor")));
            // The content is the formatted author or reply line followed by the comment body, and
            // the whole string is parsed as HTML, so markup in either part is rendered.
            String strContent = getComHtmlStr(model.getNickname(), model.getCnickname()) + model.getBody();
            holder.qt_txt_c_item_content.setText(Html.fromHtml(strContent));
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout qt_plate_c_item;
        ImageView qt_img_c_user_face;
        TextView qt_txt_c_name;
        ImageView qt_img_c_user_sex;
        TextView qt_txt_c_time;
        TextView qt_txt_c_floor;
        TextView qt_txt_c_item_content;
    }

    @Override
    public void onItemClick(AdapterView parentView, View itemView, int position, long id) {
        // List positions include the header, so position minus header count indexes into mObjects;
        // the header itself is not selectable.
        int headerViewCount = getListView().getHeaderViewsCount();
        if (null != mObjects && position - headerViewCount < mObjects.size()) {
            CommentListModel model = (CommentListModel) mObjects.get(position - headerViewCount);
            String uid = model.getUid();
            String cName = model.getNickname();
            String oldPrefix = getPrefix(cUName);
            String newPrefix = getPrefix(cName);
            String content = qt_edit_input_content.getText().toString();
            // Switching reply targets strips the old prefix first. With previous target A and text
            // "R:A hi", clicking B removes "R:A " and then adds "R:B ", giving "R:B hi".
            if (!StringUtils.isNull(oldPrefix) && !newPrefix.equals(oldPrefix)) {
                if (content.startsWith(oldPrefix)) {
                    content = content.substring(oldPrefix.length());
                }
            }
            // Clicking the same commenter again toggles the prefix off: "R:B hi" becomes "hi",
            // while cUName still holds B; doSend then sees the missing prefix and clears the
            // target.
            if (content.startsWith(newPrefix)) {
                content = content.substring(newPrefix.length());
            } else {
                content = newPrefix + content;
            }
            cUName = cName;
            cUId = uid;
            // The bar may have been hidden by scrolling, so it is forced visible before the text
            // is filled in and the keyboard opened.
            if (qt_plate_input.getVisibility() != View.VISIBLE) {
                qt_plate_input.setVisibility(View.VISIBLE);
            }
            qt_edit_input_content.setText(content);
            qt_edit_input_content.requestFocus();
            qt_edit_input_content.setSelection(content.length());
            showKeyBoard(qt_edit_input_content);
        }
    }

    /**
     * Builds the reply prefix as the localized reply word, a colon, the nickname and a space; an
     * empty or null nickname gives "", so callers can compare prefixes without null checks.
     */
    protected String getPrefix(String nickname) {
        String n = "";
        if (!StringUtils.isNull(nickname)) {
            n = getString(getStringId("qt_string_reply")) + ":" + nickname + " ";
        }
        return n;
    }

    protected Animation inAnimation() {
        // Slides the bar up from one full height below its place to its place, over 200 ms.
        Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inAnim.setDuration(200);
        inAnim.setInterpolator(new AccelerateInterpolator());
        return inAnim;

    }


    protected Animation outAnimation() {
        // The reverse of inAnimation: slides from its place down by its own height over 200 ms,
        // after which the end listener sets the bar to GONE.
        Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        outAnim.setDuration(200);
        outAnim.setInterpolator(new AccelerateInterpolator());
        return outAnim;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_SHOW_INPUT:
                // While an animation runs the message is ignored and oldFirstVisibleItem is not
                // advanced, so the next scroll is still compared with the position from before the
                // animation.
                if (!isAnimating) {
                    final int nextFirstItem = msg.arg1;
                    if (null != qt_plate_input && qt_plate_input.getVisibility() != View.VISIBLE) {
                        Animation inAnim = inAnimation();
                        qt_plate_input.startAnimation(inAnim);
                        inAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (qt_plate_input.getVisibility() != View.VISIBLE) {
                                    qt_plate_input.setVisibility(View.VISIBLE);
                                }
                                // The baseline position is advanced only once the bar has finished
                                // moving, or at once when the bar is already in the wanted state.
                                oldFirstVisibleItem = nextFirstItem;
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        oldFirstVisibleItem = nextFirstItem;
                    }
                }
                break;
            case MSG_HIDE_INPUT:
                if (!isAnimating) {
                    final int nextFirstItem = msg.arg1;
                    if (null != qt_plate_input && qt_plate_input.getVisibility() != View.GONE) {
                        Animation outAnim = outAnimation();
                        qt_plate_input.startAnimation(outAnim);

                        outAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (qt_plate_input.getVisibility() != View.GONE) {
                                    qt_plate_input.setVisibility(View.GONE);
                                }
                                oldFirstVisibleItem = nextFirstItem;
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        oldFirstVisibleItem = nextFirstItem;
                    }
                }
                break;
            case MSG_ANS_PRAISE_SUCCESS:
                if (answer != null) {
                    // The praise count is incremented locally rather than reloaded: "12" becomes
                    // 13, and an unparsable value becomes 1.
                    int numpraise = StringUtils.str2Int(answer.getNumpraise(), 0) + 1;
                    answer.setNumpraise(String.valueOf(numpraise));
                    qt_q_ans_txt_praisenum.setText(String.valueOf(numpraise));
                    // Setting ispraise to "1" makes updatePraiseUI switch the icon and turn
                    // further taps into an already-praised notice.
                    ispraise = "1";
                    updatePraiseUI();
                }
                break;
            case MSG_SEND_SUCCESS:
                if (answer != null) {
                    int numcomment = StringUtils.str2Int(answer.getNumcomment(), 0) + 1;
                    answer.setNumcomment(String.valueOf(numcomment));
                }
                // The reply target is cleared so the next comment goes to the answer, and page 0
                // is requested, which the load path reports as REFRESH_DOWN_SUCCESS.
                this.cUId = "";
                this.cUName = "";
                getListData(0);
                break;
            default:
                break;
        }
    }

    /**
     * 公共富文本
     */
    private String getComHtmlStr(String name, String cName) {
        // Uses the one-name format for a comment on the answer and the two-name format, author
        // then reply target, when the comment replies to someone.
        if (StringUtils.isNull(cName)) {
            return String.format(getString(getStringId("qt_string_replay_format1")), name);
        } else {
            return String.format(getString(getStringId("qt_string_replay_format2")), name, cName);
        }
    }

    /**
     * 获取评论列表
     *
     * @param p 页码
     */
    final void getListData(final int p) {
        // The loading indicator is shown only when nothing has been loaded yet; later page loads
        // rely on the pull-to-refresh indicator.
        if (null == mObjects || mObjects.size() <= 0) {
            // 第一次加载数据,显示loading动画
            sendMessage(SHOW_PROGRESS);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("aid=").append(answer.getId())
                .append("&p=").append(p);
        QTPostRequest request = new QTPostRequest(RequestConstant.getCommentListUrl(), sb.toString()) {
            @Override
            protected void onFailure(Map map) {
                // Pages above 1 come from the pull-up handler, which already advanced curPage, so
                // a failure restores it to the previous page.
                if (p > 1) {
                    // 加载更多失败,页码退回
                    curPage = p - 1;
                }
                sendMessage(REMOVE_PROGRESS);
                // The server message is shown when the failure map carries one, otherwise a
                // generic failure string.
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }

            @Override
            protected void onSuccess(Map map) {
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    // ispraise is refreshed on every successful load, so each page also updates
                    // the praise state used by updatePraiseUI.
                    ispraise = JsonUtils.getValue(data, "ispraise");
                    String comments = JsonUtils.getValue(data, "comments");
                    // mEntries holds only the newly fetched batch: it is emptied first and
                    // replaced with the parsed comments, and stays empty when the response has no
                    // comment list.
                    if (null != mEntries) {
                        mEntries.clear();
                    }
                    if (!StringUtils.isNull(comments)) {
                        mEntries = (ArrayList) JsonUtils.bindDataList(comments, CommentListModel.class);
                    }
                }
                // The page number chooses the refresh message: 1 is the initial load, 0 or below
                // is the reload after posting, and anything higher is a load-more result.
                if (p == 1) {
                    sendMessage(REFRESH);
                } else {
                    if (p <= 0) {
                        // 刷新
                        sendMessage(REFRESH_DOWN_SUCCESS);
                    } else {
                        // 加载更多
                        sendMessage(REFRESH_UP_SUCCESS);
                    }
                }
                sendMessage(REMOVE_PROGRESS);
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    /**
     * 回复
     */
    final void doSend() {
        String body = qt_edit_input_content.getText().toString();
        // If the text no longer starts with the current target's prefix, the user removed it, so
        // the comment is sent to the answer instead of as a reply.
        String testC = getPrefix(cUName);
        if (!StringUtils.isNull(testC) && !body.startsWith(testC)) {
            cUId = "";
            cUName = "";
        }
        String contentPre = getPrefix(cUName);
        // Text no longer than the prefix has no content of its own: "R:B " alone, equal in length
        // to the prefix, is rejected with the empty-content toast.
        if (StringUtils.isNull(body) || body.length() <= contentPre.length()) {
            ToastUtil.showToast(mContext, getStringId("qt_string_content_empty"));
            return;
        }
        hideKeyboard(qt_edit_input_content);
        qt_edit_input_content.setText("");
        // The prefix is only for display; it is cut off before sending, and the target is sent
        // separately as cuid.
        if (contentPre.length() > 0) {
            body = body.substring(contentPre.length());
        }
        sendMessage(SHOW_PROGRESS);
        StringBuffer sb = new StringBuffer();
        sb.append("aid=").append(answer.getId())
                .append("&body=").append(EncoderUtil.encode(body));
        // cuid carries the replied-to user's uid, or "0" when commenting on the answer.
        if (!StringUtils.isNull(cUId)) {
            sb.append("&cuid=").append(EncoderUtil.encode(cUId));
        } else {
            sb.append("&cuid=").append("0");
        }
        String params = "";
        try {
            // Unlike the list and praise requests, the comment parameters are 3DES-encrypted with
            // the configured key before posting.
            params = DESUtil.des3encrypt(sb.toString(), Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCommentAddUrl(), params) {

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }

            @Override
            protected void onSuccess(Map map) {
                // Success shows the server message when present, then MSG_SEND_SUCCESS updates the
                // count, clears the target and reloads the comments.
                sendMessage(REMOVE_PROGRESS);
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                sendMessage(MSG_SEND_SUCCESS);
            }
        });
    }

    /**
     * 点击点赞
     */
    final void doPraise(final String aid) {
        // An empty answer id sends nothing.
        if (StringUtils.isNull(aid)) {
            return;
        }
        sendMessage(SHOW_PROGRESS);
        StringBuffer sb = new StringBuffer();
        sb.append("aid=").append(aid);
        QTPostRequest request = new QTPostRequest(RequestConstant.getAnsPraiseUrl(), sb.toString()) {
            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }

            @Override
            protected void onSuccess(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                // The answer id is attached to the message, but the handler only uses the stored
                // answer to apply the increment.
                sendMessage(MSG_ANS_PRAISE_SUCCESS, aid);
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    /**
     * 更新点赞UI
     */
    protected void updatePraiseUI() {
        // Header views exist only after addListHeaderAndFooter built them from a non-null answer;
        // before that this does nothing.
        if (null != qt_q_ans_plate_praise) {
            if ("1".equals(ispraise)) {
                qt_q_ans_img_praise.setImageResource(getDrawableId("qt_icon_numpraise_c"));
                // Each call replaces the plate's click action, so it always matches the current
                // ispraise value.
                qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.showToast(mContext, getStringId("qt_string_ispraised"));
                    }
                });
            } else {
                qt_q_ans_img_praise.setImageResource(getDrawableId("qt_icon_numpraise"));
                qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doPraise(answer.getId());
                    }
                });
            }
        }
    }
}
