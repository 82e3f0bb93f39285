/*
 * Builds a home screen from one home-index request: a paged news banner, an activity list, a
 * question carousel and up to four tiles from the "cps" section. onPrepareData fetches and parses
 * the four JSON sections into the model lists and posts REFRESH. onRefresh turns those lists into
 * views and starts a self-repeating MSG_SCROLL loop that advances the banner and the activity
 * flipper in turn. Which activities have been read is kept in shared preferences as a string of
 * ids wrapped in "###"; the parser, the view builders and the click handlers all read and rewrite
 * it. onResume loads user info once, retries the home request when the banner is empty, and checks
 * the CC list for a newer first entry.
 */
package com.obtavan.gamesdk.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.activity.find.QTCCComListActivity;
import com.obtavan.gamesdk.activity.question.QTQusAnsListActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.framework.BaseActivity.Request;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.model.HomeActsModel;
import com.obtavan.gamesdk.model.HomeCpsModel;
import com.obtavan.gamesdk.model.HomeNewsModel;
import com.obtavan.gamesdk.model.HomeQtsModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.ChildViewPager;
import com.obtavan.gamesdk.widget.ChildViewPager.OnSingleTouchListener;
import com.obtavan.gamesdk.widget.CirclePageIndicator;
import com.obtavan.gamesdk.widget.QTAnimRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * onRefresh dereferences several view fields that init looks up, so init has to have run first;
 * the message handler, async request helper, inflater, image options and root view come from the
 * base class.
 */
public class QTHomePageActivity extends BaseActivity implements
		OnClickListener {
	private CirclePageIndicator qt_home_indicator;
	private LinearLayout qt_home_plate_acts;
	private LinearLayout qt_home_plate_cc1;
	private LinearLayout qt_home_plate_cc2;

	private RelativeLayout qt_home_plate_cc_sub1;
	private RelativeLayout qt_home_plate_cc_sub2;
	private RelativeLayout qt_home_plate_cc_sub3;
	private RelativeLayout qt_home_plate_cc_sub4;
	private QTAnimRelativeLayout qt_home_plate_anim_acts;
	private LinearLayout qt_home_plate_flipper_num;
	private QTAnimRelativeLayout qt_home_plate_anim_qus;
	private TextView qt_home_flipper_num;
	private RelativeLayout qt_home_plate_more;
	private TextView qt_home_txt_more;
	ChildViewPager qt_home_pager;
	private NewsPagerAdapter adapter;
	/**
	 * Model lists start empty and are replaced by each successful parse; a parse result may be
	 * null, so readers check for null as well as size.
	 */
	ArrayList<HomeNewsModel> mHomeNewsModels = new ArrayList<HomeNewsModel>(1);
	ArrayList<HomeQtsModel> mHomeQtsModels = new ArrayList<HomeQtsModel>(1);
	ArrayList<HomeActsModel> mHomeActsModels = new ArrayList<HomeActsModel>(1);
	ArrayList<HomeCpsModel> mHomeCpsModels = new ArrayList<HomeCpsModel>(1);

	/**
	 * MSG_SCROLL drives the timed carousel loop; MSG_SCROLL_QUTS steps the question flipper once
	 * per tap on the counter.
	 */
	protected final int MSG_SCROLL = 1000;
	protected final int MSG_SCROLL_QUTS = 1004;

	/**
	 * Delay in milliseconds between MSG_SCROLL ticks; because ticks alternate between the two
	 * carousels, each one moves every 4000 ms.
	 */
	private Long DELAYED_TIME = 2000l;
	/**
	 * Chooses which carousel the next MSG_SCROLL tick moves: false moves the activity flipper,
	 * true the news pager; each tick that gets past runningFlag flips it.
	 */
	private boolean scrollState = false;
	private long dtime = 500;
	/**
	 * Every inflated question and activity item view, in list order; the flippers receive them one
	 * at a time as they step, so these lists can hold more views than the flippers do.
	 */
	ArrayList QtsView = new ArrayList(1);
	ArrayList ActsView = new ArrayList(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPrepareData() {
		// Posts to the home index URL; only onSuccess is overridden, and nothing is rebuilt unless
		// the response carries a non-empty "data" string.
		doAsync(new Request(
				RequestConstant.getHomeIndexUrl(), "post", "") {
			@Override
			protected void onSuccess(Map cache) {
				String dataStr = (String) cache.get("data");
				if (!StringUtils.isNull(dataStr)) {
					// Each section is pulled out as a raw JSON string; an empty one is skipped
					// below and its list stays empty.
					String newsStr = JsonUtils.getValue(dataStr, "news");
					String actsStr = JsonUtils.getValue(dataStr, "acts");
					String ccsStr = JsonUtils.getValue(dataStr, "cps");
					String qtsStr = JsonUtils.getValue(dataStr, "qts");
					
					// Lists are cleared before the sections are bound, so a section absent from
					// this response ends up empty instead of keeping the previous load's items.
					initData();
					
					LogDebugger.info(TAG, "dataStr " + dataStr);

					if (!StringUtils.isNull(newsStr)) {
						mHomeNewsModels = (ArrayList<HomeNewsModel>) JsonUtils
								.bindDataList(newsStr, HomeNewsModel.class);
					}
					if (!StringUtils.isNull(actsStr)) {
						mHomeActsModels = (ArrayList<HomeActsModel>) JsonUtils
								.bindDataList(actsStr, HomeActsModel.class);
						
						if(mHomeActsModels != null && mHomeActsModels.size() > 0){
							// Recomputes the unread count and prunes the read-id string to ids
							// still listed. Example: stored "###3######7###" with acts 3 and 5
							// gives reActids "###3###" and KEY_NEW_ACT_NUM 1.
							String actIds = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");

							String reActids = "";
							int num = 0;
							int size = mHomeActsModels.size();
							for (int i = 0; i < size; i++) {
								HomeActsModel hao = mHomeActsModels
										.get(i);
								String actId = "###" + hao.getId() + "###";
								if (actIds.indexOf(actId) >= 0) {
									reActids += actId;
								}else{
									num++;
								}
							}
							SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", num);
							SPUtil.setSP(mContext, "KEY_ACT_READED_ID", reActids);
						}
					}
					if (!StringUtils.isNull(ccsStr)) {
						mHomeCpsModels = (ArrayList<HomeCpsModel>) JsonUtils
								.bindDataList(ccsStr, HomeCpsModel.class);
					}
					if (!StringUtils.isNull(qtsStr)) {
						mHomeQtsModels = (ArrayList<HomeQtsModel>) JsonUtils
								.bindDataList(qtsStr, HomeQtsModel.class);
					}
					LogDebugger.info(TAG, "mHomeNewsModels "
							+ (mHomeNewsModels == null));
					sendMessage(REFRESH);
				}
			}
		});
	}

	/**
	 * Makes each of the four lists non-null and empty; called from the request callback just
	 * before the new sections are parsed.
	 */
	final void initData() {
		if(mHomeNewsModels == null){
			mHomeNewsModels = new ArrayList<HomeNewsModel>(1);
		}
		mHomeNewsModels.clear();
		if(mHomeQtsModels == null){
			mHomeQtsModels = new ArrayList<HomeQtsModel>(1);
		}
		mHomeQtsModels.clear();
		if(mHomeActsModels == null){
			mHomeActsModels = new ArrayList<HomeActsModel>(1);
		}
		mHomeActsModels.clear();
		if(mHomeCpsModels == null){
			mHomeCpsModels = new ArrayList<HomeCpsModel>(1);
		}
		mHomeCpsModels.clear();
	}

	@Override
	protected void onRefresh() {
		LogDebugger.info("home onRefresh", "qt_home_pager " + (qt_home_pager == null));
		// When all four sections are empty, DATA_EMPTY is posted after 500 ms, yet the method
		// still goes on to rebuild the sections below.
		if ((mHomeNewsModels == null || mHomeNewsModels.size() <= 0)
				&& (mHomeQtsModels == null || mHomeQtsModels.size() <= 0)
				&& (mHomeActsModels == null || mHomeActsModels.size() <= 0)
				&& (mHomeCpsModels == null || mHomeCpsModels.size() <= 0)
				) {
			sendMessageDelayed(DATA_EMPTY, 500);
		}
		if (mHomeNewsModels != null && mHomeNewsModels.size() > 0) {
			// The adapter copies the news list when it is built; a later refresh hands it a copy of
			// the new list through setObjs.
			if (adapter == null) {
				adapter = new NewsPagerAdapter(this, mHomeNewsModels);
			} else {
				adapter.setObjs(new ArrayList(mHomeNewsModels));
			}
			adapter.notifyDataSetChanged();
			// The adapter is set again even when reused, so the pager and indicator are rebound to
			// its new page count.
			qt_home_pager.setAdapter(adapter);
			qt_home_indicator.setViewPager(qt_home_pager);
			qt_home_pager.setOnSingleTouchListener(new OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {

					// A tap opens the news item at the current page; the index is checked against
					// the current list, which a later load may have replaced.
					int curPos = qt_home_pager.getCurrentItem();
					if (mHomeNewsModels != null
							&& curPos < mHomeNewsModels.size()) {
						HomeNewsModel hnm = mHomeNewsModels.get(curPos);
						String url = RequestConstant.getWebNewsUrl(hnm.getId());
						Intent intent = new Intent(mContext,
								QTShowWebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "");
						String title = mHomeNewsModels.get(curPos).getTitle();
						// Share text is cut to its first 40 characters: a 55-character title keeps
						// characters 0 to 39.
						if (!StringUtils.isNull(title) && title.length() > 40) {
							title = title.substring(0, 40);
						}
						intent.putExtra("shareTxt", title);
						QTMainActivity.getInstance().startFullIntent(intent);
					}

				}
			});
			// Each MSG_SCROLL reschedules itself, so any pending tick is removed first; otherwise
			// every refresh would start another loop and the carousels would step faster.
			removeMessages(MSG_SCROLL);
			sendMessage(MSG_SCROLL);
		}

		// Portrait shows two activities at first; landscape ignores the count and loads all of
		// them into the flipper.
		addActsView(2);
		addQtsView();
		addCcsView();

		sendMessage(REMOVE_PROGRESS);

		// Runs after KEY_NEW_ACT_NUM has been stored by the parse, so the broadcast follows the
		// updated unread count.
		sendBroadcastUpdateUI();
	}

	/**
	 * Rebuilds the question carousel only when there are questions. The first view is attached to
	 * the flipper, and the rest wait in QtsView until MSG_SCROLL_QUTS adds them.
	 */
	private void addQtsView() {
		if (mHomeQtsModels != null && mHomeQtsModels.size() > 0) {
			int size = mHomeQtsModels.size();

			if (QtsView == null) {
				QtsView = new ArrayList(1);
			}
			QtsView.clear();
			qt_home_plate_anim_qus.removeAllViews();

			for (int i = 0; i < size; i++) {
				HomeQtsModel hqm = mHomeQtsModels.get(i);
				View view = mLayoutInflater.inflate(
						getLayoutId("qt_flipper_item_question"), null, false);

				ImageView qt_img_q_user_face = (ImageView) view
						.findViewById(getId("qt_img_q_user_face"));
				TextView qt_txt_q_numclick = (TextView) view
						.findViewById(getId("qt_txt_q_numclick"));
				TextView qt_txt_q_name = (TextView) view
						.findViewById(getId("qt_txt_q_name"));
				TextView qt_txt_q_title = (TextView) view
						.findViewById(getId("qt_txt_q_title"));

				ImageLoader.getInstance().displayImage(hqm.getFace_url(),
						qt_img_q_user_face, circularOptions);
				// The face image carries the user id as its tag for mFaceClick, which is not
				// declared in this class.
				qt_img_q_user_face.setTag("" + hqm.getUid());
				qt_img_q_user_face.setOnClickListener(mFaceClick);

				qt_txt_q_numclick.setText(hqm.getNumclick());
				qt_txt_q_name.setText(hqm.getNickname() + "(" + hqm.getUid()
						+ ")");
				qt_txt_q_title.setText(hqm.getBody());

				// The question id is stored as the row's tag and read back as a String in the
				// click handler.
				view.setTag(hqm.getId());

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String qid = (String) v.getTag();

						Intent intent = new Intent(mContext,
								QTQusAnsListActivity.class);
						intent.putExtra("qid", qid);
						String className = QTQusAnsListActivity.class.getName();
						QTMainActivity.getInstance().startIntent(className,
								intent);
					}
				});

				if (i == 0) {
					qt_home_plate_anim_qus.addView(view);
				}
				QtsView.add(view);
			}

			// Format arguments are the current index and then the total, e.g. "1" and "4" for four
			// questions.
			String sizeTxt = "" + QtsView.size();
			String curTxt = "1";

			String tipMsg = String.format(
					getString(getStringId("qt_string_tip_num")), curTxt,
					sizeTxt);
			qt_home_flipper_num.setText(Html.fromHtml(tipMsg));

		}
	}

	public void addCcsView() {
		// All four slots are emptied first, so a load with fewer items leaves no old tile behind.
		qt_home_plate_cc_sub1.removeAllViews();
		qt_home_plate_cc_sub2.removeAllViews();
		qt_home_plate_cc_sub3.removeAllViews();
		qt_home_plate_cc_sub4.removeAllViews();
		// In portrait the second row of tiles is hidden when there are at most two items.
		if (mHomeCpsModels != null && mHomeCpsModels.size() > 0) {
			int size = mHomeCpsModels.size();

			if (size <= 2 && ObtaVan.QTScreenOrientation.equals("portrait")) {
				if (qt_home_plate_cc2 != null) {
					qt_home_plate_cc2.setVisibility(View.GONE);
				}
			}

			// Items past index 3 are inflated and bound but attached to no slot, so at most four
			// tiles show.
			for (int i = 0; i < size; i++) {
				HomeCpsModel hcpm = mHomeCpsModels.get(i);
				View view = mLayoutInflater.inflate(
						getLayoutId("qt_flipper_item_cc"), null, false);

				ImageView qt_img_q_cc_bg = (ImageView) view
						.findViewById(getId("qt_img_q_cc_bg"));

				LinearLayout qt_plate_cc_type0 = (LinearLayout) view
						.findViewById(getId("qt_plate_cc_type0"));
				TextView qt_txt_cc_title = (TextView) view
						.findViewById(getId("qt_txt_cc_title"));
				TextView qt_txt_cc_pop = (TextView) view
						.findViewById(getId("qt_txt_cc_pop"));
				LinearLayout qt_plate_cc_type1 = (LinearLayout) view
						.findViewById(getId("qt_plate_cc_type1"));
				TextView qt_txt_cc_numcomment = (TextView) view
						.findViewById(getId("qt_txt_cc_numcomment"));
				TextView qt_txt_cc_numpraise = (TextView) view
						.findViewById(getId("qt_txt_cc_numpraise"));

				ImageLoader.getInstance().displayImage(hcpm.getPic1_url(),
						qt_img_q_cc_bg, rectOptions);
				// Both branches show the type0 plate and hide type1; they differ only in the pop
				// label, which is visible for type "0".
				if ("0".equals(hcpm.getType())) {
					qt_plate_cc_type0.setVisibility(View.VISIBLE);
					qt_plate_cc_type1.setVisibility(View.GONE);

					qt_txt_cc_title.setText(hcpm.getContent());
					qt_txt_cc_pop.setVisibility(View.VISIBLE);
				} else {
					qt_plate_cc_type0.setVisibility(View.VISIBLE);
					qt_plate_cc_type1.setVisibility(View.GONE);
					qt_txt_cc_title.setText(hcpm.getContent());
					qt_txt_cc_pop.setVisibility(View.GONE);
				}

				if (i == 0) {
					qt_home_plate_cc_sub1.removeAllViews();
					qt_home_plate_cc_sub1.addView(view);
				} else if (i == 1) {
					qt_home_plate_cc_sub2.removeAllViews();
					qt_home_plate_cc_sub2.addView(view);
				} else if (i == 2) {
					qt_home_plate_cc_sub3.removeAllViews();
					qt_home_plate_cc_sub3.addView(view);
				} else if (i == 3) {
					qt_home_plate_cc_sub4.removeAllViews();
					qt_home_plate_cc_sub4.addView(view);
				}

				// The model itself is the tag, so the click handler reads the tapped item rather
				// than the loop variable.
				view.setTag(hcpm);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeCpsModel hcpm = (HomeCpsModel) v.getTag();
						// Type "0" opens the "link" value from the ext JSON in the web view and
						// does nothing when it is empty; any other type opens the comment list
						// with author fields and the comment count taken from ext.
						if("0".equals(hcpm.getType())){
							String exStr = hcpm.getExt();

							String url = JsonUtils.getValue(exStr, "link");

							if (!StringUtils.isNull(url)) {
								Intent intent = new Intent(mContext,
										QTShowWebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "" + hcpm.getContent());
								QTMainActivity.getInstance().startFullIntent(intent);
							}
						}else{
							String exStr = hcpm.getExt();
							
							String uid = JsonUtils.getValue(exStr, "uid");
									String uname = JsonUtils.getValue(exStr, "uname");
									String uface = JsonUtils.getValue(exStr, "uface");
									String numpraise = JsonUtils.getValue(exStr, "numpraise");
									String numcomment = JsonUtils.getValue(exStr, "numcomment");
									String dtime = JsonUtils.getValue(exStr, "dtime");
									
									Intent intent = new Intent(mContext, QTCCComListActivity.class);
									intent.putExtra("cid", hcpm.getId());
									intent.putExtra("face_url", uface);
									intent.putExtra("uid", uid);
									intent.putExtra("nickname", uname);
									intent.putExtra("body", hcpm.getContent());
									intent.putExtra("pic1", hcpm.getPic1_url());
									intent.putExtra("dtime", dtime);

									intent.putExtra("numcomment", numcomment);

									QTMainActivity.getInstance().startFullIntent(intent);
						}
					}
				});

			}
		}
	}

	
	/**
	 * True until the end of the first onResume, which is the only one that requests user info;
	 * later resumes may reload the home data instead.
	 */
	private boolean isFirst = true;
	@Override
	public void onResume() {
		super.onResume();

		// After the first resume, the home request is repeated when there is no news or the pager
		// holds no page views.
		if(!isFirst && (mHomeNewsModels == null || mHomeNewsModels.size() <= 0 || qt_home_pager.getChildCount() <= 0)){
			onPrepareData();
		}
		
		if(isFirst){
			LoginInfoModel lm = ObtaVan.getLoginInfo(this);
			String userFace = lm.getUserface();
			
			QTPostRequest request = new QTPostRequest(RequestConstant.getUserInfoUrl(), "") {
				@Override
				protected void onSuccess(Map cache) {
			        String dataStr = (String) cache.get("data");
			        if(!StringUtils.isNull(dataStr)){
			        	try {
							// If decryption throws, the stack trace is printed and the raw string
							// is parsed as it is.
							dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						 String face_url = JsonUtils.getValue(dataStr, "face_url");
					     String sex = JsonUtils.getValue(dataStr, "sex");  
					     String nickname = JsonUtils.getValue(dataStr, "nickname");
					     String sign = JsonUtils.getValue(dataStr, "sign");
			       
					     // Nickname and face URL are saved into the stored login info, and then
					     // the top bar is redrawn from it.
					     LoginInfoModel lm = ObtaVan.getLoginInfo(QTHomePageActivity.this.mContext);
					     lm.setUsername(nickname);
					     lm.setUserface(face_url);
					     ObtaVan.setLoginInfo(QTHomePageActivity.this.mContext, lm);
					     
					     sendMessage(REFRESH_TOPBAR);
			        }
			      }

				@Override
			      protected void onFailure(Map cache) {
			    	  // Shows the server's "msg" when present, otherwise a generic failure string.
			    	  if(cache != null && cache.get("msg") != null){
			    		  ToastUtil.showToast(QTHomePageActivity.this.mContext, "" + cache.get("msg"));
			    	  }else{
			    		  ToastUtil.showToast(QTHomePageActivity.this.mContext, ResourceUtil.getStringId(QTHomePageActivity.this.mContext, "qt_string_request_failure"));
			    	  }
			      }
			};
			
			QTRequestExecutor.doAsync(request);
		}
		
		
		//检测CC是否有最新信息。有，通知更新界面
		int ccNum = SPUtil.getSP(this, "KEY_MSG_CC_NUM", 0);
		String ccId = SPUtil.getSP(this, "KEY_MSG_CC_ID", "");
		String ccFace = SPUtil.getSP(this, "KEY_MSG_CC_USER_FACE", "");
		// The CC list is fetched only when no unseen CC entry is stored, that is, when the count
		// is at most 0 or the id or face is empty.
		if(ccNum <= 0 || StringUtils.isNull(ccId) || StringUtils.isNull(ccFace)){
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCListActionUrl(), "p=&pact=&pfrom=") {
				
				@Override
				protected void onSuccess(Map cache) {
					String dataStr = (String) cache.get("data");
					if (!StringUtils.isNull(dataStr)) {
						ArrayList ccList = (ArrayList)JsonUtils.bindDataList(dataStr, CCListModel.class);
						if(ccList != null && ccList.size() > 0){
							CCListModel model = (CCListModel)ccList.get(0);
							String lastCCID = SPUtil.getSP(mContext, "KEY_MSG_CC_ID", "");
							
							// Only a first entry with a new id sets the count to 1 and stores its
							// id and face, so at most one unseen entry is flagged.
							if(!model.getId().equals(lastCCID)){
								SPUtil.setSP(mContext, "KEY_MSG_CC_NUM", 1);
								SPUtil.setSP(mContext, "KEY_MSG_CC_ID", model.getId());
								SPUtil.setSP(mContext, "KEY_MSG_CC_USER_FACE", model.getFace_url());
								sendBroadcastUpdateUI();
							}
						}
					}
				}
			});
		}
		
		isFirst = false;
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void init() {
		super.init();

		// Views are looked up in rootView by resource name through getId; some users below check
		// these fields for null.
		qt_home_pager = (ChildViewPager) rootView
				.findViewById(getId("qt_home_pager"));
		qt_home_indicator = (CirclePageIndicator) rootView
				.findViewById(getId("qt_home_indicator"));
		qt_home_flipper_num = (TextView) rootView
				.findViewById(getId("qt_home_flipper_num"));
		qt_home_plate_more = (RelativeLayout) rootView
				.findViewById(getId("qt_home_plate_more"));
		qt_home_txt_more = (TextView) rootView
				.findViewById(getId("qt_home_txt_more"));

		qt_home_plate_flipper_num = (LinearLayout) rootView
				.findViewById(getId("qt_home_plate_flipper_num"));

		qt_home_plate_acts = (LinearLayout) rootView
				.findViewById(getId("qt_home_plate_acts"));

		qt_home_plate_cc1 = (LinearLayout) rootView
				.findViewById(getId("qt_home_plate_cc1"));
		qt_home_plate_cc2 = (LinearLayout) rootView
				.findViewById(getId("qt_home_plate_cc2"));

		qt_home_plate_cc_sub1 = (RelativeLayout) rootView
				.findViewById(getId("qt_home_plate_cc_sub1"));
		qt_home_plate_cc_sub2 = (RelativeLayout) rootView
				.findViewById(getId("qt_home_plate_cc_sub2"));
		qt_home_plate_cc_sub3 = (RelativeLayout) rootView
				.findViewById(getId("qt_home_plate_cc_sub3"));
		qt_home_plate_cc_sub4 = (RelativeLayout) rootView
				.findViewById(getId("qt_home_plate_cc_sub4"));

		if (qt_home_plate_flipper_num != null) {
			// Tapping the counter steps the question flipper once and updates the counter text.
			qt_home_plate_flipper_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMessage(MSG_SCROLL_QUTS);
				}
			});
		}
		qt_home_plate_anim_qus = (QTAnimRelativeLayout) rootView
				.findViewById(getId("qt_home_plate_anim_qus"));

		qt_home_plate_anim_acts = (QTAnimRelativeLayout) rootView
				.findViewById(getId("qt_home_plate_anim_acts"));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefreshTopbar() {
		// runningFlag comes from the base class; when it is false the top bar is left as it is.
		if (runningFlag) {
			LoginInfoModel lm = ObtaVan.getLoginInfo(mContext);

			setTopbarImgFace("" + lm.getUserface());

			setTopbarFunc();

			// The title shows name and id as "label:value" pairs taken from the stored login info.
			String qtid = getString(getStringId("qt_string_name"));
			String id = getString(getStringId("qt_string_QTID"));
			setTopbarTitle2(qtid + ":" + lm.getUsername(), id + ":"
					+ lm.getUserid());
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_SCROLL: {
			// The tick is rescheduled first, so the loop keeps running every DELAYED_TIME even
			// while runningFlag is false or one of the early returns below is taken.
			sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);

			if (runningFlag) {

				if (scrollState) {
					if (qt_home_pager == null)
						return;

					// scrollState is flipped before the adapter checks, so a tick that finds no
					// pages still hands the next tick to the activity flipper.
					scrollState = !scrollState;

					if (qt_home_pager.getAdapter() == null) {
						return;
					}

					if (qt_home_pager.getAdapter().getCount() <= 0) {
						return;
					}

					final int curPos = qt_home_pager.getCurrentItem();
					final int pageCount = qt_home_pager.getAdapter().getCount();
					if (pageCount > 0) {
						// Wraps to the first page: with 3 pages, page 2 goes to (2+1)%3 = 0.
						qt_home_pager.setCurrentItem((curPos + 1) % pageCount,
								true);
					}

				} else {
					if (qt_home_plate_anim_acts != null && ActsView != null) {
						int size = ActsView.size();
						int count = qt_home_plate_anim_acts.getChildCount();
						int curPos = qt_home_plate_anim_acts.getDisplayedChild();
						// Views are attached one per step: with 4 stored views and 1 attached,
						// this adds ActsView[1] before showNext.
						if (size > count) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							qt_home_plate_anim_acts.addView(
									(View) ActsView.get(count), params);
						}
						qt_home_plate_anim_acts.showNext();
					}

					scrollState = !scrollState;
				}

			}
			break;
		}
		case MSG_SCROLL_QUTS: {
			if (qt_home_plate_anim_qus != null && QtsView != null
					&& QtsView.size() > 0) {
				int size = QtsView.size();

				int count = qt_home_plate_anim_qus.getChildCount();

				int curPos = qt_home_plate_anim_qus.getDisplayedChild();
				// Same lazy attach as the activity flipper: the stored view at index count is
				// added before stepping.
				if (size > count) {
					qt_home_plate_anim_qus.addView((View) QtsView.get(count));
				}
				qt_home_plate_anim_qus.showNext();

				// 设置页码
				String curTxt = "" + ((curPos + 1) % size + 1);
				// The counter shows the position after curPos, wrapping to 1: with 3 questions and
				// curPos 2, it gets "1" and "3".
				String sizeTxt = "" + (size);

				String tipMsg = String.format(
						getString(getStringId("qt_string_tip_num")), curTxt,
						sizeTxt);
				qt_home_flipper_num.setText(Html.fromHtml(tipMsg));

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * count limits the portrait rows, and landscape builds every activity into the flipper. In
	 * both layouts a row shows its date when its id is in the read-id string and the "new" marker
	 * otherwise.
	 */
	public void addActsView(int count) {

		String actIds = SPUtil.getSP(this, "KEY_ACT_READED_ID", "");

		// Layout depends on the global orientation string: "landscape" uses the flipper, and any
		// other value uses the portrait list.
		if (ObtaVan.QTScreenOrientation.equals("landscape")) {
			if (qt_home_plate_anim_acts == null)
				return;
			int size = mHomeActsModels == null ? 0 : mHomeActsModels.size();

			if (ActsView == null) {
				ActsView = new ArrayList(1);
			}
			ActsView.clear();
			qt_home_plate_anim_acts.removeAllViews();

			for (int i = 0; i < size; i++) {
				HomeActsModel hao = mHomeActsModels.get(i);
				View view = mLayoutInflater.inflate(
						getLayoutId("qt_flipper_item_act"), null, false);

				TextView qt_txt_q_act_title = (TextView) view
						.findViewById(getId("qt_txt_q_act_title"));
				qt_txt_q_act_title.setText("" + hao.getTitle());
				TextView qt_txt_q_act_time = (TextView) view
						.findViewById(getId("qt_txt_q_act_time"));
				
				// Ids are wrapped in "###" so that id 1 cannot match inside id 12: "###1###" is
				// not a substring of "###12###".
				String actId = "###" + hao.getId() + "###";
				if(actIds.indexOf(actId) >= 0){
					qt_txt_q_act_time.setText(hao.getDate());
				}else{
					qt_txt_q_act_time
					.setText(Html.fromHtml(getString(getStringId("qt_string_new"))));
				}

				view.setTag(hao);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeActsModel hao = (HomeActsModel) v.getTag();
						if (hao != null) {
							String actid = hao.getId();
							
							String reActids = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");
							
							String actId = "###" + actid + "###";
							// A first tap appends the id and lowers KEY_NEW_ACT_NUM by one, never
							// below 0; repeated taps leave both unchanged.
							if(reActids.indexOf(actId) < 0){
								reActids += actId;
								SPUtil.setSP(mContext, "KEY_ACT_READED_ID", reActids);
								
								int num = SPUtil.getSP(mContext, "KEY_NEW_ACT_NUM", 0);
								num--;
								if(num < 0){
									num = 0;
								}
								
								SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", num);
							}
							
							// The tapped row switches from the new marker to the date right away,
							// without rebuilding the list.
							TextView qt_txt_q_act_time = (TextView) v
									.findViewById(getId("qt_txt_q_act_time"));
							qt_txt_q_act_time.setText(hao.getDate());
							
							sendBroadcastUpdateUI();
							
							String url = RequestConstant.getWebNewsUrl(actid);
							Intent intent = new Intent(mContext,
									QTShowWebActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", "");
							String title = hao.getTitle();
							if (!StringUtils.isNull(title) && title.length() > 40) {
								title = title.substring(0, 40);
							}
							intent.putExtra("shareTxt", title);
							QTMainActivity.getInstance().startFullIntent(intent);
						}
					}
				});

				// Only the first view is attached now; MSG_SCROLL ticks attach the rest from
				// ActsView.
				if (i == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					qt_home_plate_anim_acts.addView(view, params);
				}
				ActsView.add(view);
			}

		}

		else {
			if (qt_home_plate_acts == null)
				return;

			int size = mHomeActsModels == null ? 0 : mHomeActsModels.size();
			// count is clipped to the list size: asking for 99 with 5 items shows 5.
			if (size < count) {
				count = size;
			}
			qt_home_plate_acts.removeAllViews();
			for (int i = 0; i < count; i++) {
				HomeActsModel hao = mHomeActsModels.get(i);
				View view = mLayoutInflater.inflate(
						getLayoutId("qt_flipper_item_act"), null, false);
				TextView qt_txt_q_act_title = (TextView) view
						.findViewById(getId("qt_txt_q_act_title"));
				qt_txt_q_act_title.setText("" + hao.getTitle());
				TextView qt_txt_q_act_time = (TextView) view
						.findViewById(getId("qt_txt_q_act_time"));
				
				String actId = "###" + hao.getId() + "###";
				if(actIds.indexOf(actId) >= 0){
					qt_txt_q_act_time.setText(hao.getDate());
				}else{
					qt_txt_q_act_time
					.setText(Html.fromHtml(getString(getStringId("qt_string_new"))));
				}
				
				
				view.setTag(hao);

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeActsModel hao = (HomeActsModel) v.getTag();
						if (hao != null) {
							String actid = hao.getId();
							
							String reActids = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");

							String actId = "###" + actid + "###";
							// Same read bookkeeping as the landscape handler: append once and
							// decrement the unread count with a floor of 0.
							if(reActids.indexOf(actId) < 0){
								reActids += actId;
								SPUtil.setSP(mContext, "KEY_ACT_READED_ID", reActids);
								
								int num = SPUtil.getSP(mContext, "KEY_NEW_ACT_NUM", 0);
								num--;
								if(num < 0){
									num = 0;
								}
								
								SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", num);
							}
							
							TextView qt_txt_q_act_time = (TextView) v
									.findViewById(getId("qt_txt_q_act_time"));
							qt_txt_q_act_time.setText(hao.getDate());
							
							sendBroadcastUpdateUI();
							
							String url = RequestConstant.getWebNewsUrl(actid);
							Intent intent = new Intent(mContext,
									QTShowWebActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", "");
							String title = hao.getTitle();
							if (!StringUtils.isNull(title) && title.length() > 40) {
								title = title.substring(0, 40);
							}
							intent.putExtra("shareTxt", title);
							QTMainActivity.getInstance().startFullIntent(intent);
						}
					}
				});

				qt_home_plate_acts.addView(view);
			}
			// The toggle appears only for more than two items. With 5 items, count 2 shows "more",
			// whose tap rebuilds with 99; count then equals size, so it shows "less", which
			// rebuilds with 2.
			if (size <= 2) {
				qt_home_plate_more.setVisibility(View.GONE);
			} else {
				if (count < size) {
					// 可展开
					if (qt_home_plate_more != null) {
						qt_home_plate_more.setVisibility(View.VISIBLE);
						qt_home_txt_more
								.setText(getString(getStringId("qt_string_click_more")));
						qt_home_plate_more
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										addActsView(99);
									}
								});
					}
				} else {
					// 可 收缩
					if (qt_home_plate_more != null) {
						qt_home_plate_more.setVisibility(View.VISIBLE);
						qt_home_txt_more
								.setText(getString(getStringId("qt_string_click_less")));
						qt_home_plate_more
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										addActsView(2);
									}
								});
					}
				}
			}
		}
	}

	/**
	 * Static nested adapter holding an explicit activity reference, which it uses for the
	 * inflater, resource ids and image options.
	 */
	static class NewsPagerAdapter extends PagerAdapter {

		final QTHomePageActivity activity;
		/**
		 * Starts as this adapter's own copy of the constructor's list; setObjs replaces it with
		 * the given list as is.
		 */
		private List objs = new ArrayList(1);

		NewsPagerAdapter(QTHomePageActivity activity, List objs) {
			super();
			this.activity = activity;
			// A null or empty list leaves objs empty, so getCount returns 0.
			if (objs != null && objs.size() > 0) {
				int size = objs.size();
				for (int i = 0; i < size; i++) {
					this.objs.add(objs.get(i));
				}
			}
		}

		public void setObjs(List objs) {
			this.objs = objs;
		}

		@Override
		public int getCount() {
			return objs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = activity.mLayoutInflater.inflate(
					activity.getLayoutId("qt_viewpager_item_news"), container,
					false);
			ImageView qt_img_news = (ImageView) view
					.findViewById(activity.getId("qt_img_news"));
			// The view is added to the pager only for a valid position, but it is returned in both
			// cases.
			if (objs != null && position < objs.size()) {
				HomeNewsModel hnm = (HomeNewsModel) objs.get(position);
				ImageLoader.getInstance().displayImage(hnm.getPic1_url(),
						qt_img_news, activity.rectOptions);
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by the view that instantiateItem returned as the page's key
			// object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * No pager state is saved or restored: saveState returns null and restoreState ignores its
		 * input.
		 */
		@Override
		public void restoreState(Parcelable mParcelable, ClassLoader mClassLoader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
