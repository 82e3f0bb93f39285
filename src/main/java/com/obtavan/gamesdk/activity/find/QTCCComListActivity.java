/*
 * Shows one post in a list header and pages its replies beneath it, with a bottom input bar for
 * replying and a top-bar button for praising the post. The post's fields come from intent extras
 * and fill the header once. getListData fetches replies page by page, parks them in mEntries, then
 * sends REFRESH or a REFRESH_*_SUCCESS message. Tapping a reply writes a reply-to prefix into the
 * input box and records the target in cUName/cUId; doSend strips that prefix, encrypts the form,
 * posts it, then reloads page 1. Scrolling posts MSG_SHOW_INPUT/MSG_HIDE_INPUT, which slide the
 * bar in or out, sharing isAnimating and oldFirstVisibleItem between the scroll listener and the
 * handler.
 */
package com.obtavan.gamesdk.activity.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTCCComListActivity extends BasePullToRefreshActivity implements OnClickListener {
	
	LinearLayout qt_cc_plate_numcomment;
	ImageView qt_cc_img_face, qt_cc_img_pic;
	TextView qt_cc_txt_name, qt_cc_txt_content, qt_cc_txt_time, qt_cc_txt_numcomment, qt_cc_txt_report;
	
	LinearLayout qt_plate_input;
	EditText qt_edit_input_content;
	Button qt_btn_input_send;
	
	/**
	 * Handler codes for this screen, handled in onHandleMessage after the base class has seen the
	 * message.
	 */
	public static final int SEND_SUCCESS = 1004;
	public static final int MSG_SHOW_INPUT = 1005;
	public static final int MSG_HIDE_INPUT = 1006;
	public static final int MSG_PRAISE_SUCCESS = 1007;
	
	private String myUid = "";
	/**
	 * cUId and cUName hold the reply target picked in onItemClick; when cUId is empty, doSend
	 * posts cuid=0, a reply to the post itself.
	 */
	private String cUId = "";
	private String cUName = "";
	/**
	 * Post id, sent with every list, reply and praise request and passed to the report screen.
	 */
	String cid = "";

	/**
	 * First visible row recorded when the bar last finished or skipped a show/hide; onScroll
	 * compares against it to tell scroll direction, but only the handler updates it.
	 */
	int oldFirstVisibleItem = 0;
	
	String face_url = "";
	String uid = "";
	String nickname = "";
	String body = "";
	String pic1 = "";
	String dtime = "";
	String numcomment = "";
	/**
	 * ispraise starts as "0" in init and is then overwritten by each list response and by a
	 * successful praise.
	 */
	String ispraise = "";
	
	/**
	 * True from animation start to end; show/hide messages that arrive meanwhile are dropped, so
	 * two slides never overlap.
	 */
	boolean isAnimating = false; //动画正在进行
	protected int firstItem = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they are already in place when the base setup runs.
		isFullActivity = true;
		setNeedEmptyView(false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		Intent intent = getIntent();
		if(null != intent) {
			cid = intent.getStringExtra("cid");
			
			// getStringExtra returns null for a missing extra, so these fields can become null
			// despite their "" defaults; the header is built only when uid is non-null.
			face_url = intent.getStringExtra("face_url");
			uid = intent.getStringExtra("uid");
			nickname = intent.getStringExtra("nickname");
			body = intent.getStringExtra("body");
			pic1 = intent.getStringExtra("pic1");
			dtime = intent.getStringExtra("dtime");
			numcomment = intent.getStringExtra("numcomment");
			ispraise = "0";
		}
		myUid = ObtaVan.getLoginInfo(QTCCComListActivity.this).getUserid();
		super.init();
		initPage();
		
		qt_plate_input = (LinearLayout)rootView.findViewById(getId("qt_plate_input"));
		qt_edit_input_content = (EditText)rootView.findViewById(getId("qt_edit_input_content"));
		qt_btn_input_send = (Button)rootView.findViewById(getId("qt_btn_input_send"));
				
		qt_btn_input_send.setOnClickListener(this);
		
		// BOTH lets pull-down reload through upPage and pull-up fetch the next page.
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getListData(upPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up pages forward only when rows exist; otherwise REFRESH is sent just to
				// end the pull state.
				if (mObjects != null && mObjects.size() > 0) {// 无更多内容则不加载
					curPage++;
					getListData(curPage);
				} else {
					sendMessage(REFRESH);
				}
			}
		});
		
		mAdapterView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				LogDebugger.info(TAG, "onScroll  f " + firstVisibleItem + " old " + oldFirstVisibleItem);
				// Near the bottom the bar is left alone: with 20 rows, first 15 and 5 visible,
				// 15+5=20 >= 19, so nothing is sent.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
						|| null == qt_plate_input) {
					return;
				}
				// Rows moving up (first index grows) hide the bar, moving down shows it; arg1 is
				// the new index and arg2 the old one, and an equal index sends nothing.
				if (oldFirstVisibleItem < firstVisibleItem) {
					sendMessage(MSG_HIDE_INPUT, firstVisibleItem, oldFirstVisibleItem);
				}
				else if (oldFirstVisibleItem > firstVisibleItem) {
					sendMessage(MSG_SHOW_INPUT, firstVisibleItem, oldFirstVisibleItem);
				}
			}
		});
	}
	
	@Override
	protected void initObjects() {
		super.initObjects();
		// A leading row with an empty id is the "no comments" placeholder; it is discarded here so
		// it does not stay in front of real data.
		if (mObjects != null && mObjects.size() > 0 && StringUtils.isNull(((CommentListModel)mObjects.get(0)).getId())) {
			mObjects.clear();
		}
	}
	@Override
	protected boolean isSameObj(Object o1, Object o2) {
		// Comments match by id, so o1 must have a non-null id for this call to return.
		return ((CommentListModel)o1).getId().equals(((CommentListModel)o2).getId());
	}
	private View headerView;
	@SuppressLint("NewApi")
	@Override
	protected void addListHeaderAndFooter() {
		// Built once: headerView guards against re-inflating, and a missing uid extra means no
		// header at all.
		if (null == headerView && null != uid) {
			headerView = mLayoutInflater.inflate(getLayoutId("qtcccomlist_header"), null, false);
			qt_cc_img_face = (ImageView)headerView.findViewById(getId("qt_cc_img_face"));
			qt_cc_txt_name = (TextView)headerView.findViewById(getId("qt_cc_txt_name"));
			qt_cc_txt_content = (TextView)headerView.findViewById(getId("qt_cc_txt_content"));
			qt_cc_img_pic = (ImageView)headerView.findViewById(getId("qt_cc_img_pic"));
			qt_cc_txt_time = (TextView)headerView.findViewById(getId("qt_cc_txt_time"));
			
			qt_cc_plate_numcomment = (LinearLayout)headerView.findViewById(getId("qt_cc_plate_numcomment"));
			qt_cc_txt_numcomment = (TextView)headerView.findViewById(getId("qt_cc_txt_numcomment"));
			qt_cc_txt_report = (TextView)headerView.findViewById(getId("qt_cc_txt_report"));
			
			if (!StringUtils.isNull(dtime)) {
				// dtime is in seconds and is scaled to milliseconds, e.g. "1500000000" becomes
				// 1500000000000; unparseable text yields 0 and leaves the time view unset.
				long time = StringUtils.str2Long(dtime, 0) * 1000L;
				if (time > 0) {
					String timeString = DateFormat.format("yyyy/MM/dd", time).toString();
					qt_cc_txt_time.setText(timeString);
				}
			}
			if (!StringUtils.isNull(numcomment)) {
				qt_cc_txt_numcomment.setText(numcomment);
			}
			if (null != qt_cc_txt_report) {
				qt_cc_txt_report.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, QTReportActivity.class);
						intent.putExtra("targetid", "3");
						// Concatenating turns a null cid into the text "null".
						intent.putExtra("targetvalue", "" + cid);
						QTMainActivity.getInstance().startFullIntent(intent);
					}
				});
			}
			// Opens the input bar with keyboard and caret at the end, keeping whatever reply
			// target and text are already there.
			qt_cc_plate_numcomment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != qt_edit_input_content) {
						qt_plate_input.setVisibility(View.VISIBLE);
						qt_edit_input_content.requestFocus();
						qt_edit_input_content.setSelection(qt_edit_input_content.getText().length());
						showKeyBoard(qt_edit_input_content);
					}
				}
			});
			ImageLoader.getInstance().displayImage(face_url, qt_cc_img_face, circularOptions);
			// The shared mFaceClick listener gets the uid through the view tag.
			qt_cc_img_face.setTag(uid);
			qt_cc_img_face.setOnClickListener(mFaceClick);//设置用户头像点击监听
			
			qt_cc_txt_name.setText(nickname);
			qt_cc_txt_content.setText(body);
			// Without a picture the image view is hidden; otherwise it loads pic1 and carries a
			// ShowImgModel with the picture and body as its tag for mShowImgClick.
			if (StringUtils.isNull(pic1)) {
				qt_cc_img_pic.setVisibility(View.GONE);
			}
			else {
				qt_cc_img_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pic1, qt_cc_img_pic, picHeightOptions);
				ShowImgModel showImgModel = new ShowImgModel();
				showImgModel.setImgs(pic1);
				showImgModel.setContents(body);
				qt_cc_img_pic.setTag(showImgModel);
				qt_cc_img_pic.setOnClickListener(mShowImgClick);//添加图片点击事件
			}
		}
		if (null != headerView) {
			// isSelectable is false, so taps on the header are not treated as item selections.
			getListView().addHeaderView(headerView, null, false);
		}
	}
	/**
	 * Caches each row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout qt_plate_c_item;
		ImageView qt_img_c_user_face;
		ImageView qt_img_c_user_sex;
		TextView qt_txt_c_name, qt_txt_c_time, qt_txt_c_floor, qt_txt_c_item_content, qt_txt_c_item_empty;
	}
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_comment"), null, false);

            holder = new ViewHolder();
            
            holder.qt_txt_c_item_empty = (TextView) convertView.findViewById(getId("qt_txt_c_item_empty"));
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

        // Positions beyond the data return the recycled view as it is.
        if (null == mObjects || position >= mObjects.size()) {
        	return convertView;
        }
        
        // Both branches set a background because rows are recycled; the first row gets a drawable,
        // the rest a grey colour.
        if (position == 0) {
        	holder.qt_plate_c_item.setBackground(getDrawable(getDrawableId("qt_cc_com_bg")));
        }
        else {
        	holder.qt_plate_c_item.setBackgroundColor(mContext.getResources().getColor(getColorId("qt_color_bg_grey2")));
        }
        CommentListModel model = (CommentListModel)mObjects.get(position);
        // The placeholder row shows only the empty-text view and skips the rest of the binding.
        if (StringUtils.isNull(model.getId())) {
        	holder.qt_plate_c_item.setVisibility(View.GONE);
        	holder.qt_txt_c_item_empty.setVisibility(View.VISIBLE);
        	return convertView;
        }
        
        holder.qt_plate_c_item.setVisibility(View.VISIBLE);
        holder.qt_txt_c_item_empty.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(model.getFace_url(), holder.qt_img_c_user_face, circularOptions);
        holder.qt_img_c_user_face.setTag(model.getUid());
        holder.qt_img_c_user_face.setOnClickListener(mFaceClick);
        
        // Only sex "1" gets the woman icons; any other value, null included, gets the man icons.
        if("1".equals(model.getSex())) {
			holder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_woman"));
			holder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_woman"));
		} else {
			holder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_man"));
			holder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_man"));
		}
        
        holder.qt_txt_c_time.setText(DateFormatUtils.getDTime(model.getDtime()));
        
        // Nickname, target nickname and body are HTML-escaped, so Html.fromHtml renders only
        // markup coming from the format strings.
        String htmlText = getComHtmlStr(htmlEncode(model.getNickname()), htmlEncode(model.getCnickname())) + htmlEncode(model.getBody());
        holder.qt_txt_c_item_content.setText(Html.fromHtml(htmlText));
        
        return convertView;
	}

	/**
	 * Uses the one-name format when there is no target nickname, otherwise the two-name format.
	 */
	private String getComHtmlStr(String replyUserName, String cnickname) {
		if (StringUtils.isNull(cnickname)) {
			return String.format(getString(getStringId("qt_string_replay_format1")), replyUserName);
		}
		else {
			return String.format(getString(getStringId("qt_string_replay_format2")), replyUserName, cnickname);
		}
	}

	private static String htmlEncode(String text) {
		// null passes through; String.format and concatenation then render it as the text "null".
		return null == text ? null : TextUtils.htmlEncode(text);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Adapter positions count header rows, so with one header a tap on position 3 reads
		// mObjects[2].
		int headerViewsCount = getListView().getHeaderViewsCount();
		if (null == mObjects || position - headerViewsCount >= mObjects.size()) {
			return;
		}
		CommentListModel model = (CommentListModel)mObjects.get(position - headerViewsCount);
		if (StringUtils.isNull(model.getId())) {
			return;
		}
		String uId = model.getUid();
		String cName = model.getNickname();
		String curPrefix = getPrefix(cUName);
		String newPrefix = getPrefix(cName);
		String content = qt_edit_input_content.getText().toString();
		// Switching targets: target A with text "P(A)hello", then tapping B drops P(A) giving
		// "hello", then prepends P(B) giving "P(B)hello".
		if (!StringUtils.isNull(curPrefix) && !newPrefix.equals(curPrefix) && content.startsWith(curPrefix)) {
			content = content.substring(curPrefix.length());
		}
		// Tapping the same target again removes its prefix instead, yet cUName keeps the name;
		// doSend then sees the prefix missing and clears the target.
		if (content.startsWith(newPrefix)) {
			content = content.substring(newPrefix.length());
		}
		else {
			content = newPrefix + content;
		}
		cUName = cName;
		cUId = uId;
		if (qt_plate_input.getVisibility() != View.VISIBLE) {
			qt_plate_input.setVisibility(View.VISIBLE);
		}
		qt_edit_input_content.setText(content);
		qt_edit_input_content.requestFocus();
		qt_edit_input_content.setSelection(content.length());
		showKeyBoard(qt_edit_input_content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("qt_btn_input_send")) {
			doSend();
		}
	}
	private void doSend() {
		String content = qt_edit_input_content.getText().toString();
		String prefix = getPrefix(cUName);
		// A prefix deleted by hand means the user no longer replies to that person, so the target
		// is dropped before the length check.
		if (!StringUtils.isNull(prefix) && !content.startsWith(prefix)) {
			cUName = "";
			cUId = "";
		}
		prefix = getPrefix(cUName);
		// Text must be longer than the prefix; text that is only "P(B)" counts as empty.
		if (StringUtils.isNull(content) || content.length() <= prefix.length()) {
			ToastUtil.showToast(mContext, getStringId("qt_string_content_empty"));
			return;
		}
		// The box is cleared before the request goes out, so on failure the typed text is not put
		// back.
		qt_edit_input_content.setText("");
		if (prefix.length() > 0) {
			content = content.substring(prefix.length());
		}
		sendMessage(SHOW_PROGRESS);
		// Only the body and cuid are URL-encoded; cid is appended as it is.
		String params = "cid=" + cid + "&body=" + EncoderUtil.encode(content);//回复内容
		if (!StringUtils.isNull(cUId)) {//查看是否有回复某个评论
			params += "&cuid=" + EncoderUtil.encode(cUId);
		}
		else {
			params += "&cuid=0";
		}
		String desKey = "";
		try {
			// The whole parameter string is encrypted with Config.RANDOM_KEY; on an exception the
			// trace is printed and the request still goes out with whatever desKey holds.
			desKey = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCCommentAddUrl(), desKey) {
			
			@Override
			protected void onSuccess(Map map) {
				sendMessage(REMOVE_PROGRESS);
				if (null != map && map.get("msg") != null) {
					ToastUtil.showToast(QTCCComListActivity.this, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(QTCCComListActivity.this, ResourceUtil.getStringId(QTCCComListActivity.this, "qt_string_request_success"));
				}
				// SEND_SUCCESS makes the handler reload page 1 so the new reply appears.
				sendMessage(SEND_SUCCESS);
				if (null != qt_edit_input_content) {
					hideKeyboard(qt_edit_input_content);
				}
			}
			
			@Override
			protected void onFailure(Map map) {
				sendMessage(REMOVE_PROGRESS);
				if (null != map && map.get("msg") != null) {
					ToastUtil.showToast(QTCCComListActivity.this, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(QTCCComListActivity.this, ResourceUtil.getStringId(QTCCComListActivity.this, "qt_string_request_failure"));
				}
			}
		});
	}
	
	/**
	 * 获取回复评论时的前缀
	 */
	protected String getPrefix(String userName) {
		String prefix = "";
		if (!StringUtils.isNull(userName)) {
			// Prefix is the reply label, a colon, the name and a trailing space; an empty name
			// gives "", so prefix length checks work with no target.
			prefix = getString(getStringId("qt_string_reply")) + ":" + userName + " ";
		}
		return prefix;
	}
	@Override
	protected void onHandleMessage(Message msg) {
		// The base class handles its own codes first; the switch below sees only this screen's
		// codes.
		super.onHandleMessage(msg);
		switch (msg.what) {
		case SEND_SUCCESS:
			getListData(1);
			break;
		case MSG_PRAISE_SUCCESS:
			ispraise = "1";
			// The top bar is rebuilt so the praise button switches to the already-praised icon.
			onRefreshTopbar();
			break;
		case MSG_SHOW_INPUT:			
			// An incoming show during an animation is dropped; a bar that is already visible only
			// records the index, and otherwise it slides in and becomes visible when the slide
			// ends.
			if (isAnimating) {
				return;
			}
			final int firstVisibleItem = msg.arg1;
			if (null == qt_plate_input
					|| qt_plate_input.getVisibility() == View.VISIBLE) {
				oldFirstVisibleItem = firstVisibleItem;
				return;
			}
			Animation in = inAnimation();
			qt_plate_input.startAnimation(in);
			in.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (qt_plate_input.getVisibility() != View.VISIBLE) {
						qt_plate_input.setVisibility(View.VISIBLE);
					}
					oldFirstVisibleItem = firstVisibleItem;
					isAnimating = false;
					LogDebugger.info(TAG, "onScroll  qt_plate_input VISIBLE");
				}
			});
			break;
		case MSG_HIDE_INPUT:			
			if (isAnimating) {
				return;
			}
			// Mirror of the show case: a bar already gone records the index, otherwise it slides
			// out and is set GONE when the slide ends.
			final int firstVisibleItem1 = msg.arg1;
			if (null == qt_plate_input
					|| qt_plate_input.getVisibility() == View.GONE) {
				oldFirstVisibleItem = firstVisibleItem1;
				return;
			}
			Animation out = outAnimation();
			qt_plate_input.startAnimation(out);
			out.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (qt_plate_input.getVisibility() != View.GONE) {
						qt_plate_input.setVisibility(View.GONE);
					}
					oldFirstVisibleItem = firstVisibleItem1;
					isAnimating = false;
					LogDebugger.info(TAG, "onScroll  qt_plate_input GONE");
				}
			});		
			break;
		}
	}
	/**
	 * Slides from one own-height below up into place over 200 ms, accelerating.
	 */
	protected Animation inAnimation() {
		Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		inAnimation.setDuration(200);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		return inAnimation;
	}
	/**
	 * Reverse of inAnimation: slides down by one own-height over 200 ms.
	 */
	protected Animation outAnimation() {
		Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		outAnimation.setDuration(200);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		return outAnimation;
	}
	/**
	 * 获取评论列表
	 * @param page
	 */
	final void getListData(final int page) {
		// The loader shows only for an empty list, so paging does not cover existing rows.
		if (null == mObjects || mObjects.size() <= 0) {//数据为空时显示加载框
			sendMessage(SHOW_PROGRESS);
		}
		String params = "cid=" + cid + "&p=" + page;
		doAsync(new Request(RequestConstant.getCCCommentListUrl(), "post" ,params) {
			
			@Override
			protected void onSuccess(Map map) {
				String contentString = (String)map.get("data");
				if(!StringUtils.isNull(contentString)) {
					// Each response refreshes ispraise; mEntries is cleared and replaced only when
					// comments are present, otherwise it stays empty.
					ispraise = JsonUtils.getValue(contentString, "ispraise");
					String comments = JsonUtils.getValue(contentString, "comments");
					if (null != mEntries) {
						mEntries.clear();
					}
					if (!StringUtils.isNull(comments)){
						mEntries = (ArrayList) JsonUtils.bindDataList(comments, CommentListModel.class);
					}
				}
				// With no new rows and a list that is empty or already holds the placeholder, an
				// empty-id row is queued so getItemView shows the empty text.
				if ((null == mEntries || mEntries.size() <= 0) 
						&& (null == mObjects || mObjects.size() <= 0 || StringUtils.isNull(((CommentListModel)mObjects.get(0)).getId()))) {
					CommentListModel cm = new CommentListModel();
					cm.setId("");
					if (null == mEntries) {
						mEntries = new ArrayList(1);
					}
					mEntries.add(cm);
				}
				// Page 1 sends REFRESH, page 0 or less REFRESH_DOWN_SUCCESS, any higher page
				// REFRESH_UP_SUCCESS.
				if(page == 1){
					sendMessage(REFRESH);
				}else if(page <= 0){
					sendMessage(REFRESH_DOWN_SUCCESS);
				}else{
					sendMessage(REFRESH_UP_SUCCESS);
				}
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map map) {
				if (page > 1) {
					// 加载更多失败,页码退回
					curPage = page - 1;
				}
				super.onFailure(map);
			}
		});
	}
	
	@Override
	public void onPrepareData() {
		// First load always asks for page 1.
		getListData(1);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Rebuilds the top bar on each refresh so the praise button follows the latest ispraise.
		onRefreshTopbar();
	}
	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_comment")));
		Drawable praise = getDrawable(getDrawableId("qt_btn_praise"));
		// Praised shows a fixed icon whose tap only toasts; otherwise the button praises this post
		// through doPraise(cid).
		if ("1".equals(ispraise)) {
			setTopbarFunc(getDrawable(getDrawableId("qt_icon_praise_c")), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtil.showToast(mContext, getStringId("qt_string_ispraised"));
				}
			});
		}
		else {
			setTopbarFunc(praise, new OnClickListener() {

				@Override
				public void onClick(View v) {
					doPraise(cid);
				}
			});
		}
	}
	
	/**
	 * 点赞
	 * @param cId
	 */
	final void doPraise(String cId) {
		sendMessage(SHOW_PROGRESS);
		// Unlike doSend, these params are posted without encryption.
		final String params = "cid=" + cId;
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCPraiseUrl(), params) {
			
			@Override
			protected void onSuccess(Map map) {
				sendMessage(REMOVE_PROGRESS);
				if (null != map && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				// MSG_PRAISE_SUCCESS sets ispraise to "1" in the handler and rebuilds the top bar.
				sendMessage(MSG_PRAISE_SUCCESS);
			}
			
			@Override
			protected void onFailure(Map map) {
				sendMessage(REMOVE_PROGRESS);
				if (null != map && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}

}
