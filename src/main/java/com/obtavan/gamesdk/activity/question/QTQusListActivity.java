/*
 * Shows a pull-to-refresh list of questions, filtered by the Intent extras myqt, myfav, quality,
 * solved and catid, and loaded by POST requests whose JSON is bound to QuestionListModel rows and
 * drawn by getItemView through a ViewHolder. Network callbacks never change the list directly.
 * They post message ids that onHandleMessage or the base class handle: MSG_FAV_SUCCESS raises one
 * row's favourite count, and MSG_UPDATE_ITEM_SUCCESS swaps one row for a freshly fetched copy.
 * Tapping a row stores its id through setUpdateId before opening the answer screen, so a later
 * onUpdateSomeData reloads only that question. The top-bar toggle changes the filter fields, calls
 * initPage and runs onPrepareData again.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.QCategoriesModel;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 问题列表
 */
public class QTQusListActivity extends BasePullToRefreshActivity {
    /**
     * 参加过的问题
     */
    int myqt = 0;

    /**
     * 收藏
     */
    int myfav = 0;

    /**
     * 精
     */
    private int quality = 0;

    /**
     * 已解决或待解决
     */
    int solved = 0; // 0:未解决；1:已解决

    /**
     * 分类id
     */
    int catid = 1;

    /**
     * Shown by onRefreshTopbar; onCreate replaces it with the "title" extra whenever an Intent is
     * present.
     */
    private String title = "";

    /**
     * MSG ID 收藏
     */
    private final int MSG_FAV_SUCCESS = 2000;
    /**
     * MSG ID 更新
     */
    private final int MSG_UPDATE_ITEM_SUCCESS = 2001;

    /**
     * 被更新ID 问题ID
     */
    private String updateId = "";

    /**
     * 被更新的模型
     */
    QuestionListModel updateModel;

    /**
     * 初始化参数
     */
    protected void initUrlParam() {
        // These defaults match the fallbacks onCreate passes to getIntExtra, so a missing extra
        // gives the same filter: all questions, unsolved, category 1.
        myqt = 0;
        myfav = 0;
        quality = 0;
        solved = 0;
        catid = 1;
        // The top-bar toggle also calls initPage each time it changes the filter fields.
        initPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are set before the extras are read, so they stay in effect when getIntent
        // returns null.
        initUrlParam();

        Intent intent = getIntent();
        if (intent != null) {
            myqt = intent.getIntExtra("myqt", 0);
            myfav = intent.getIntExtra("myfav", 0);
            quality = intent.getIntExtra("quality", 0);
            solved = intent.getIntExtra("solved", 0);
            catid = intent.getIntExtra("catid", 1);
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_FAV_SUCCESS:
                // The question id that doFavorite's success callback passes as the message object.
                String qid = (String) msg.obj;
                if (StringUtils.isNull(qid)) return;
                if (null != mObjects && mObjects.size() > 0) {
                    int size = mObjects.size();
                    for (int i = 0; i < size; i++) {
                        // Linear scan by id, and only the first match is changed. A count that
                        // str2Int cannot parse falls back to 0, so it becomes "1"; "7" becomes
                        // "8".
                        if (qid.equals(((QuestionListModel) mObjects.get(i)).getId())) {
                            QuestionListModel model = (QuestionListModel) mObjects.get(i);
                            int numfav = StringUtils.str2Int(model.getNumfavorite(), 0) + 1;
                            model.setNumfavorite("" + numfav);
                            break;
                        }
                    }
                    // REFRESH_LIST is sent whenever the list is non-empty, even if no row matched.
                    sendMessage(REFRESH_LIST);
                }
                break;
            case MSG_UPDATE_ITEM_SUCCESS:
                // updateModel is null when the info request returned no data; the list is then
                // left as it is, but REFRESH_LIST is still sent.
                if (null != updateModel && null != mObjects && mObjects.size() > 0) {
                    String id = updateModel.getId();
                    int size = mObjects.size();
                    for (int i = 0; i < size; i++) {
                        QuestionListModel model = (QuestionListModel) mObjects.get(i);
                        if (id.equals(model.getId())) {
                            // Inserting the fresh model at i and then removing the old one keeps
                            // the row in place: updating B in [A,B,C] gives [A,B',B,C], then
                            // [A,B',C].
                            mObjects.add(i, updateModel);
                            mObjects.remove(model);
                            break;
                        }
                    }
                }
                sendMessage(REFRESH_LIST);
                break;
        }
    }

    /**
     * 收藏一个问题
     *
     * @param qid 问题ID
     */
    private void doFavorite(final String qid) {
        // A null or empty id returns before any progress message, so no spinner is left showing.
        if (StringUtils.isNull(qid)) return;
        sendMessage(SHOW_PROGRESS);

        // Form-encoded body sent by QTPostRequest.
        String param = "qid=" + qid;

        // SHOW_PROGRESS is sent before the request and REMOVE_PROGRESS in both callbacks.
        // MSG_FAV_SUCCESS, which carries qid so the handler can find the row, follows only a success.
        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTFavoriteUrl(), param) {
            @Override
            protected void onSuccess(Map map) {
                sendMessage(REMOVE_PROGRESS);
                // A server-supplied "msg" takes priority over the generic success string.
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(QTQusListActivity.this,
                            ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                sendMessage(MSG_FAV_SUCCESS, qid);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        });
    }

    /**
     * pact "1" asks for questions newer than pfrom, "2" for older ones, and "" for a fresh first
     * page. The parsed page goes into mEntries, and the REFRESH_* message chosen by pact lets the
     * base class apply it.
     */
    final void getListData(final String pact, final String pfrom, final int cur_page) {
        // SHOW_PROGRESS is sent only when nothing is listed yet, so paging a filled list skips it.
        if (null == mObjects || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS);
        }
        // Default query: every filter field plus the paging cursor pact/pfrom.
        String param = "myqt=" + myqt + "&myfav=" + myfav + "&quality=" + quality + "&solved="
                + solved + "&catid=" + catid + "&pact=" + pact + "&pfrom=" + pfrom;
        String url = RequestConstant.getQTListActionUrl();

        // The answered list sends solved as -1 and keeps the cursor. The favourites list, used
        // only when myqt is not 1, goes to its own URL with just the page number, so pact and
        // pfrom are dropped; a pull-down there sends "p=0".
        if (myqt == 1) {
            param = "myqt=" + myqt + "&myfav=" + myfav + "&quality=" + quality + "&solved=" + -1
                    + "&catid=" + catid + "&pact=" + pact + "&pfrom=" + pfrom;

        } else if (myfav == 1) {
            param = "p=" + cur_page;
            url = RequestConstant.getQTFavListActionUrl();
        }

        doAsync(new Request(url, "post", param) {
            @Override
            protected void onSuccess(Map map) {
                // When data is empty, mEntries keeps its earlier contents, yet a refresh message
                // is still sent below.
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    if (null != mEntries) {
                        // The old entries are cleared before the new page replaces the list
                        // object.
                        mEntries.clear();
                    }
                    mEntries = (ArrayList<Object>) JsonUtils.bindDataList(data,
                            QuestionListModel.class);
                }

                // 更新数据
                if ("2".equals(pact)) {
                    // "2" comes from pull-up (load older), "1" from pull-down (load newer), and
                    // anything else is an initial or full load.
                    sendMessage(REFRESH_UP_SUCCESS);
                } else if ("1".equals(pact)) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH);
                }

                // The spinner is removed only after the refresh message is queued, so the two are
                // handled in that order.
                sendMessage(REMOVE_PROGRESS);

            }
        });
    }

    /**
     * 更新某一条数据
     *
     * @param qid 问题ID
     */
    private void getUpdateData(final String qid) {

        sendMessage(SHOW_PROGRESS);

        String param = "qid=" + qid;
        String url = RequestConstant.getQTInfoUrl();

        // Cleared before the request, so that an empty response makes MSG_UPDATE_ITEM_SUCCESS skip
        // the swap instead of reusing a model from an earlier update.
        updateModel = null;

        QTRequestExecutor.doAsync(new QTPostRequest(url, param) {
            @Override
            protected void onSuccess(Map map) {
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    updateModel = (QuestionListModel) JsonUtils.bindData(data,
                            QuestionListModel.class);
                }

                sendMessage(REMOVE_PROGRESS);
                // Sent even when data was empty; the handler then only refreshes the list.
                sendMessage(MSG_UPDATE_ITEM_SUCCESS);

            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);

                if (null != map && null != map.get("msg")) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext,
                            ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        });
    }

    @Override
    public void onPrepareData() {
        // Empty pact and pfrom make getListData send REFRESH, which is the first-page path.
        getListData("", "", 1);
    }

    @Override
    public void onRefreshTopbar() {
        // Starting state of the two-way toggle, true when the right-hand option (favourites or
        // solved) is active.
        boolean initialChecked = false;

        // 背景、返回按钮
        setTopbarImgBack();

        setTopbarTitle(title);

        String rightText = getString(getStringId("qt_capital_on"));
        String leftText = getString(getStringId("qt_capital_off"));

        // The personal lists get a toggle. Category lists get an ask button only where the user
        // may post.
        if (myqt == 1 || myfav == 1) {// 我回答的、我的收藏

            String left = getString(getStringId("qt_string_my_qt"));
            String right = getString(getStringId("qt_string_my_fav"));

            // Favourites mode (myqt 0, myfav 1) or solved 1 starts the toggle on its right-hand
            // side.
            if (solved == 1 || (myqt == 0 && myfav == 1)) {
                initialChecked = true;
            }
            setTopbarFunc(left, right,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking turns myqt 1/myfav 0 into myqt 0/myfav 1, and unchecking
                            // reverses it. The solved branches run only when the flags are already
                            // on the side being switched to.
                            if (isChecked) {
                                if (myqt == 1) {
                                    myqt = 0;
                                    myfav = 1;
                                } else {
                                    solved = 1;
                                }
                                initPage();
                            } else {
                                if (myfav == 1) {
                                    myqt = 1;
                                    myfav = 0;
                                } else {
                                    solved = 0;
                                }
                                initPage();
                            }
                            // Reloads the first page with the new flags, after initPage has reset
                            // paging.
                            onPrepareData();
                        }
                    }, initialChecked);
        } else {// 非我回答的、我的收藏
            /** 判断是否有权限添加问题 */
            String CATS = SPUtil.getSP(this, "KEY_QUESTION_C_JSON", "");
            ArrayList<QCategoriesModel> list = (ArrayList<QCategoriesModel>) JsonUtils
                    .bindDataList(CATS, QCategoriesModel.class);
            // Returns with only the back button and title set when the cache cannot be parsed.
            if (null == list) return;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                QCategoriesModel model = list.get(i);
                // Ids are compared as strings, so catid 3 matches a category id of "3". Only a
                // category with user "1" gets the button, and the loop stops at the first match.
                if ("1".equals(model.getUser()) && model.getId().equals("" + catid)) {
                    String right = getString(getStringId("qt_string_ask"));
                    setTopbarFunc(right, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty id still raises the update flag, so returning from the ask
                            // screen reloads page 1 instead of a single question.
                            setUpdateId("");
                            Intent intent = new Intent(QTQusListActivity.this,
                                    QTQusAskActivity.class);
                            intent.putExtra("catid", "" + catid);
                            QTMainActivity.getInstance().startFullIntent(intent);
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isSameObj(Object obj1, Object obj2) {
        // Two rows are the same question when their id strings are equal.
        return ((QuestionListModel) obj1).getId().equals(((QuestionListModel) obj2).getId());
    }

    @Override
    public void onUpdateSomeData() {
        super.onUpdateSomeData();
        // No stored id means a full first-page reload. Otherwise only that question is fetched and
        // swapped in place.
        if (StringUtils.isNull(updateId)) {
            getListData("", "", 1);
        } else {
            getUpdateData(updateId);
        }
    }

    protected void setUpdateId(String updateId) {
        // The flag and the id are set together; onUpdateSomeData reads the id to choose between a
        // full reload and a single-row fetch.
        updateSomeFlag = true;
        this.updateId = updateId;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored as the view's tag, so findViewById runs once per
        // inflated row.
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mLayoutInflater
                    .inflate(getLayoutId("qt_list_item_question"), null, false);
            holder = new ViewHolder(this);
            holder.qt_img_q_user_face = (ImageView) convertView
                    .findViewById(getId("qt_img_q_user_face"));
            holder.qt_img_q_answer_best = (ImageView) convertView
                    .findViewById(getId("qt_img_q_answer_best"));
            holder.qt_img_q_answer_solved = (ImageView) convertView
                    .findViewById(getId("qt_img_q_answer_solved"));

            holder.qt_txt_q_content = (TextView) convertView.findViewById(getId("qt_txt_q_content"));
            holder.qt_divider_q_answer = (FrameLayout) convertView
                    .findViewById(getId("qt_divider_q_answer"));
            holder.qt_plate_q_answer = convertView.findViewById(getId("qt_plate_q_answer"));
            holder.qt_img_q_answer_face = (ImageView) convertView
                    .findViewById(getId("qt_img_q_answer_face"));
            holder.qt_txt_q_numpraise = (TextView) convertView
                    .findViewById(getId("qt_txt_q_numpraise"));
            holder.qt_txt_q_answer_content = (TextView) convertView
                    .findViewById(getId("qt_txt_q_answer_content"));
            holder.qt_img_q_answer_pic = (ImageView) convertView
                    .findViewById(getId("qt_img_q_answer_pic"));
            holder.qt_txt_q_numclick = (TextView) convertView
                    .findViewById(getId("qt_txt_q_numclick"));
            holder.qt_txt_q_numfav = (TextView) convertView.findViewById(getId("qt_txt_q_numfav"));
            holder.qt_plate_q_praise = (LinearLayout) convertView
                    .findViewById(getId("qt_plate_q_praise"));
            holder.qt_plate_numfav = (LinearLayout) convertView.findViewById(getId("qt_plate_numfav"));

            holder.qt_txt_q_numans = (TextView) convertView.findViewById(getId("qt_txt_q_numans"));
            holder.qt_txt_q_numpoint = (TextView) convertView.findViewById(getId("qt_txt_q_numpoint"));
            // Each holder owns one ShowImgModel, which is overwritten on every rebind.
            holder.mShowImgModel = new ShowImgModel();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against positions past the list, for example while it is being replaced.
        if (null != mObjects && position < mObjects.size()) {

            QuestionListModel model = (QuestionListModel) mObjects.get(position);

            ImageLoader.getInstance().displayImage(model.getFace_url(), holder.qt_img_q_user_face,
                    circularOptions);


            holder.qt_txt_q_content.setText(model.getBody());

            holder.qt_txt_q_numclick.setText(model.getNumclick());
            holder.qt_txt_q_numfav.setText(model.getNumfavorite());
            holder.qt_plate_q_praise.setTag(model.getId());
            holder.qt_plate_q_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getTag();
                }
            });

            holder.qt_txt_q_numans.setText(model.getNumanswer());
            holder.qt_txt_q_numpoint.setText(model.getPoint());

            // The answer block is hidden when there is no answering user, and always in the
            // favourites or answered lists. The string test equals myfav == 1 or myqt == 1.
            if (StringUtils.isNull(model.getAnsweruid()) || "1".equals("" + myfav)
                    || "1".equals("" + myqt)) {
                holder.qt_divider_q_answer.setVisibility(View.GONE);
                holder.qt_plate_q_answer.setVisibility(View.GONE);
            } else {
                holder.qt_divider_q_answer.setVisibility(View.VISIBLE);
                holder.qt_plate_q_answer.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(model.getAnswerfaceurl(),
                        holder.qt_img_q_answer_face, circularOptions);

                // mFaceClick reads the answerer's user id from this tag.
                holder.qt_img_q_answer_face.setTag(model.getAnsweruid());
                holder.qt_img_q_answer_face.setOnClickListener(mFaceClick);

                holder.qt_txt_q_numpraise.setText(model.getAnswernumpraise());

                if (!StringUtils.isNull(model.getAnswer())) {
                    holder.qt_txt_q_answer_content.setVisibility(View.VISIBLE);
                    holder.qt_txt_q_answer_content.setText(model.getAnswer());
                } else {
                    holder.qt_txt_q_answer_content.setVisibility(View.GONE);
                }

                if (!StringUtils.isNull(model.getAnswerpic1())) {
                    holder.qt_img_q_answer_pic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(model.getAnswerpic1(),
                            holder.qt_img_q_answer_pic, picHeightOptions);
                    // The picture's tag points to the holder's reused ShowImgModel, so a click
                    // reads whatever row the view was last bound to.
                    holder.mShowImgModel.setImgs(model.getAnswerpic1());
                    holder.mShowImgModel.setContents(model.getAnswer());
                    holder.qt_img_q_answer_pic.setTag(holder.mShowImgModel);

                    holder.qt_img_q_answer_pic.setOnClickListener(mShowImgClick);
                } else {
                    holder.qt_img_q_answer_pic.setVisibility(View.GONE);
                }

                if ("1".equals(model.getSolved())) {
                    holder.qt_img_q_answer_solved.setVisibility(View.VISIBLE);
                } else {
                    holder.qt_img_q_answer_solved.setVisibility(View.GONE);
                }

            }
        }
        return convertView;
    }

    @Override
    protected void init() {
        super.init();
        // Both pulls are enabled: down fetches newer questions, up fetches older ones.
        this.getPullToRefreshListView().setMode(Mode.BOTH); // 双方向拉动
        this.getPullToRefreshListView().setOnRefreshListener(
                new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        if (null != mObjects && mObjects.size() > 0) {
                            // The first row's id is the cursor for newer items, and page 0 is
                            // passed because this query ignores page numbers outside favourites.
                            pfrom = ((QuestionListModel) mObjects.get(0)).getId();
                            pact = "1"; // 1:获取更新消息log_id>xxx; 2:获取更旧消息log_id<xxx;
                            getListData(pact, pfrom, 0);
                        } else {
                            // With nothing listed there is no cursor, so the pull just completes
                            // without a request.
                            sendMessage(REFRESH);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载更多
                        if (null != mObjects && mObjects.size() > 0) {
                            // The last row's id is the cursor for older items. curPage is also
                            // advanced, from 1 to 2 for example, for the favourites query, which
                            // pages by number.
                            pfrom = ((QuestionListModel) mObjects.get(mObjects.size() - 1)).getId();
                            pact = "2"; // 1:获取更新消息log_id>xxx; 2:获取更旧消息log_id<xxx;
                            curPage++;
                            getListData(pact, pfrom, curPage);
                        } else {
                            sendMessage(REFRESH);
                        }
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts header views, so with one header, position 1 maps to
        // mObjects index 0.
        int headerCount = getListView().getHeaderViewsCount();
        if (null != mObjects && position - headerCount < mObjects.size()) {
            String qid = ((QuestionListModel) mObjects.get(position - headerCount)).getId();
            // 更新选中项
            setUpdateId(qid);

            Intent intent = new Intent(QTQusListActivity.this, QTQusAnsListActivity.class);
            intent.putExtra("qid", qid);

            String activityName = QTQusAnsListActivity.class.getName();
            QTMainActivity.getInstance().startIntent(activityName, intent);

        }
    }
}
