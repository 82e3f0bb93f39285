/*
 * Shows one user's profile card, fetched by the uid passed in the launching Intent, and offers
 * actions that depend on whether that user is the logged-in one. onCreate stores the target uid
 * and the logged-in id. onPrepareData requests the profile when none is loaded yet. Its success
 * callback decrypts and binds a UserModel, then posts REFRESH, so onRefresh fills the views and
 * posts REFRESH_TOPBAR for onRefreshTopbar. Each request sends a "key=value" string encrypted with
 * DESUtil under Config.RANDOM_KEY, and wraps the call in SHOW_PROGRESS / REMOVE_PROGRESS messages.
 */
package com.obtavan.gamesdk.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.RandomUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;

/**
 * 用户信息
 */
public class QTUserInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message code handled in onHandleMessage; a tap on the face image posts it to swap between
	 * the avatar and the generated 2D code.
	 */
	public static final int	SHOW_FACE_OR_DCODE	= 1000;
	private LinearLayout	qt_user_plate_tools;

	private ImageView		qt_user_img_face, qt_user_img_action1, qt_user_img_action2, qt_user_img_action3,
			qt_user_img_sex;
	private LinearLayout	qt_user_plate_sex, qt_user_plate_mine, qt_user_plate_mine_dcode;
	private TextView		qt_user_txt_age, qt_user_txt_constellation;
	
	private TextView 		qt_card_txt_tag1,qt_card_txt_tag2,qt_card_txt_tag3,qt_card_txt_tag4,qt_card_txt_tag5,qt_card_txt_tag6;
	

	private LinearLayout	qt_user_plate_content;
	private TextView		qt_user_txt_relation;

	private Button			qt_btn_logout;

	/**
	 * Profile of the user on screen; null until getUserInfo succeeds, and every refresh and action
	 * reads from it.
	 */
	UserModel				mUserModel;

	/**
	 * Filled in by onRefresh and read by onRefreshTopbar, so the top bar title is empty until a
	 * profile has loaded.
	 */
	private String			title			= "";

	/**
	 * Target user's id from the launching Intent's "uid" extra; used for the profile request, the
	 * question list and the PK action.
	 */
	private String			uid	= "";
	/**
	 * Logged-in user's id; comparing it with mUserModel.getUserid() picks the own-profile branch
	 * in onRefresh and onRefreshTopbar.
	 */
	private String			myUid			= "";
	/**
	 * True while the face view shows the avatar; SHOW_FACE_OR_DCODE flips it before choosing what
	 * to draw.
	 */
	boolean					isface			= true;

	@Override
	protected void init()
	{
		super.init();

		qt_user_plate_tools = (LinearLayout) rootView
				.findViewById(getId("qt_user_plate_tools"));

		qt_user_img_face = (ImageView) rootView.findViewById(getId("qt_user_img_face"));
		qt_user_img_action1 = (ImageView) rootView.findViewById(getId("qt_user_img_action1"));

		qt_user_img_action2 = (ImageView) rootView.findViewById(getId("qt_user_img_action2"));
		qt_user_img_action3 = (ImageView) rootView.findViewById(getId("qt_user_img_action3"));

		qt_user_plate_sex = (LinearLayout) rootView.findViewById(getId("qt_user_plate_sex"));
		qt_user_img_sex = (ImageView) rootView.findViewById(getId("qt_user_img_sex"));
		qt_user_txt_age = (TextView) rootView.findViewById(getId("qt_user_txt_age"));
		qt_user_txt_constellation = (TextView) rootView.findViewById(getId("qt_user_txt_constellation"));

		qt_user_plate_content = (LinearLayout) rootView.findViewById(getId("qt_user_plate_content"));
		qt_user_plate_mine = (LinearLayout) rootView.findViewById(getId("qt_user_plate_mine"));
		qt_user_plate_mine_dcode = (LinearLayout) rootView.findViewById(getId("qt_user_plate_mine_dcode"));

		qt_btn_logout = (Button) rootView.findViewById(getId("qt_btn_logout"));

		// action3 is not wired here; onRefresh gives it a listener once it knows whether the user
		// is a friend.
		qt_user_img_action1.setOnClickListener(this);
		qt_user_img_action2.setOnClickListener(this);
		qt_user_img_face.setOnClickListener(this);
		qt_user_plate_mine_dcode.setOnClickListener(this);

		qt_btn_logout.setOnClickListener(this);

		qt_user_txt_relation = (TextView) rootView.findViewById(getId("qt_user_txt_relation"));
		
		qt_card_txt_tag1 = (TextView) rootView.findViewById(getId("qt_card_txt_tag1"));
		qt_card_txt_tag2 = (TextView) rootView.findViewById(getId("qt_card_txt_tag2"));
		qt_card_txt_tag3 = (TextView) rootView.findViewById(getId("qt_card_txt_tag3"));
		qt_card_txt_tag4 = (TextView) rootView.findViewById(getId("qt_card_txt_tag4"));
		qt_card_txt_tag5 = (TextView) rootView.findViewById(getId("qt_card_txt_tag5"));
		qt_card_txt_tag6 = (TextView) rootView.findViewById(getId("qt_card_txt_tag6"));
		

	}

	/**
	 * Cached 2D code bitmap, built on the first switch away from the avatar and reused on later
	 * switches.
	 */
	private Bitmap	dcodeImg;

	@Override
	public void onClick(View v)
	{
		// View ids come from getId lookups by name, so the branches are an if/else chain rather
		// than a switch on constant ids.
		int v_id = v.getId();
		if (v_id == getId("qt_user_img_action1")) {
			Intent mIntent = new Intent(this, QTMyQusListActivity.class);
			mIntent.putExtra("uid", "" + uid);
			startActivity(mIntent);
		} else if (v_id == getId("qt_user_img_face")) {
			// The face toggle runs through the message handler instead of inline, so the work
			// happens in onHandleMessage.
			sendMessage(SHOW_FACE_OR_DCODE);
		} else if (v_id == getId("qt_user_img_action2")) {
			doShowPK(uid, "");
		} else if (v_id == getId("qt_user_plate_mine_dcode")) {
			Intent mIntent = new Intent(this, QTUserDcodeActivity.class);
			mIntent.putExtra("user", mUserModel);
			startActivity(mIntent);
		} else if (v_id == getId("qt_btn_logout")) {// 退出登陆
			// Logout also closes the main activity instance and then this screen, so the user
			// leaves the SDK pages entirely.
			ObtaVan.qt_logout(this, null);
			QTMainActivity.getInstance().doClose();
			finish();
		}
	}

	/**
	 * Removes the friend with id fid. On success it shows the server "msg" (or a generic success
	 * string) and finishes this screen, since the card no longer applies; on failure it stays open
	 * and shows the message.
	 */
	protected void doDeleteFriend(final String fid)
	{
		if (StringUtils.isNull(fid)) {
			ToastUtil.showToast(mContext, "fid == null");
		} else {
			// The plain body "fid=<id>" is encrypted; if encryption throws, data stays "" and the
			// request is still sent.
			String jsonString = "fid=" + fid;
			String data = "";
			try {
				data = DESUtil.des3encrypt(jsonString, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendMessage(SHOW_PROGRESS);
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendDeleteUrl(), data) {

				@Override
				protected void onSuccess(Map result)
				{
					if (result != null && result.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + result.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					sendMessage(REMOVE_PROGRESS);
					QTUserInfoActivity.this.finish();
				}

				@Override
				protected void onFailure(Map result)
				{
					sendMessage(REMOVE_PROGRESS);
					if (result != null && result.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + result.get("msg"));
					} else {
						ToastUtil.showToast(
								mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}

			});
		}
	}

	/**
	 * Sends a friend request to fid. Unlike doDeleteFriend, success leaves the screen open and
	 * only shows the server message or the invite-success string.
	 */
	@Override
	protected void doInviteFriend(final String fid)
	{
		if (StringUtils.isNull(fid)) {
			ToastUtil.showToast(mContext, "fid == null");
		} else {
			String jsonString = "fid=" + fid;
			String data = "";
			try {
				data = DESUtil.des3encrypt(jsonString, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendMessage(SHOW_PROGRESS);
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendRequestUrl(), data) {

				@Override
				protected void onSuccess(Map result)
				{
					if (result != null && result.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + result.get("msg"));
					} else {
						ToastUtil.showToast(mContext,
								ResourceUtil.getStringId(mContext, "qt_string_invite_success"));
					}
					sendMessage(REMOVE_PROGRESS);
				}

				@Override
				protected void onFailure(Map result)
				{
					sendMessage(REMOVE_PROGRESS);
					if (result != null && result.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + result.get("msg"));
					} else {
						ToastUtil.showToast(
								mContext,
								ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}

			});
		}
	}

	/**
	 * Reads the target uid from the Intent (it stays "" when there is no Intent) and the logged-in
	 * user id from ObtaVan's login info.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set ahead of super.onCreate so the flag is already in place while the base class sets
		// up.
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			uid = mIntent.getStringExtra("uid");
		}
		myUid = ObtaVan.getLoginInfo(mContext).getUserid();
	}

	/**
	 * Inflates a two-column row (label, value) for the profile content plate; the caller adds it
	 * with its own LayoutParams.
	 */
	public View getItemTextView(String key, String value)
	{
		View view = mLayoutInflater.inflate(getLayoutId("qt_txt_item_normal"), null, false);

		TextView key_txt = (TextView) view.findViewById(getId("qt_txt_item_1"));
		TextView value_txt = (TextView) view.findViewById(getId("qt_txt_item_2"));

		key_txt.setText(key);
		value_txt.setText(value);
		return view;
	}

	/**
	 * Three-column variant used for the rank row: label, place text and score text.
	 */
	public View getItemTextView(String key, String value, String value2)
	{
		View view = mLayoutInflater.inflate(getLayoutId("qt_txt_item_normal2"), null, false);

		TextView key_txt = (TextView) view.findViewById(getId("qt_txt_item_1"));
		TextView value_txt = (TextView) view.findViewById(getId("qt_txt_item_2"));
		TextView value_txt2 = (TextView) view.findViewById(getId("qt_txt_item_3"));

		key_txt.setText(key);
		value_txt.setText(value);
		value_txt2.setText(value2);
		return view;
	}

	/**
	 * Posts the encrypted "uid=<uid>" request; the callbacks decrypt the "data" field, bind it
	 * into mUserModel and trigger onRefresh through REFRESH.
	 */
	public void getUserInfo()
	{
		sendMessage(SHOW_PROGRESS);
		String data = "";
		String jsonString = "uid=" + uid;
		try {
			data = DESUtil.des3encrypt(jsonString, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doAsync(new QTPostRequest(RequestConstant.getUserInfoUrl(), data) {

			@Override
			protected void onSuccess(Map result)
			{
				// An empty "data" field skips the bind and the REFRESH, so the views keep their
				// previous state and only the progress is removed.
				String enstr = (String) result.get("data");
				if (!StringUtils.isNull(enstr)) {
					String destr = "";
					try {
						destr = DESUtil.des3decrypt(enstr, Config.RANDOM_KEY);
					} catch (Exception e) {
						// A decrypt failure is routed to the failure path with a null map, which
						// shows the generic failure toast and removes the progress; the return
						// stops REMOVE_PROGRESS from being sent twice.
						onFailure(null);
						return;
					}
					mUserModel = (UserModel) JsonUtils.bindData(destr, UserModel.class);
					sendMessage(REFRESH);
				}
				sendMessage(REMOVE_PROGRESS);
			}

			@Override
			protected void onFailure(Map result)
			{
				if (result != null && result.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + result.get("msg"));
				} else {
					ToastUtil.showToast(mContext,
							ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	/**
	 * Fetches only when no profile is loaded, so returning to a screen that already has a profile
	 * does not request it again.
	 */
	@Override
	public void onPrepareData()
	{
		if (mUserModel == null) {
			getUserInfo();
		}
	}

	/**
	 * Re-fetches only on one's own profile, which is the case where the settings screen could have
	 * changed it; updateSomeFlag is raised before that screen opens.
	 */
	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		if (mUserModel != null && myUid.equals(mUserModel.getUserid())) {
			getUserInfo();
		}
	}
	
	@Override
	public void onRefresh()
	{
		if (mUserModel != null) {
			LogDebugger.info(TAG, "" + mUserModel.getFace_url());
			title = getString(getStringId("qt_string_user_info_title"));
			ImageLoader.getInstance().displayImage(mUserModel.getFace_url(),
					qt_user_img_face, circularOptions);
			// Own profile: the relation label becomes a red "share card" action, and the friend
			// tools row is hidden.
			if (myUid.equals(mUserModel.getUserid())) {
				qt_user_txt_relation.setVisibility(View.VISIBLE);
				qt_user_txt_relation.setText(getString(getStringId("qt_string_share_card2wx")));
				qt_user_txt_relation.setTextColor(mContext.getResources().getColor(
						getColorId("qt_color_red")));
				qt_user_txt_relation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// The share link is built from the app id, the market code from the
						// manifest and the user id; the share text falls back to the nickname when
						// the profile's stxt is empty.
						String access = ManifestUtil.getMarketCode(mContext);
						String shareUrl = RequestConstant.getUserUrl(Config.getAPPID(mContext),
								access, mUserModel.getUserid());
						String content = mUserModel.getStxt();
						if (StringUtils.isNull(content)) {
							content = mUserModel.getNickname();
						}
						popSharePlate("" + mUserModel.getNickname(), content, "", null, shareUrl);
					}
				});
				qt_user_plate_tools.setVisibility(View.GONE);

			} else {
				// Other user: action3 carries the uid as its tag, and its click handler reads the
				// id back from the tag.
				qt_user_plate_tools.setVisibility(View.VISIBLE);
				qt_user_img_action3.setTag(uid);
				// is_friend "1" makes action3 a say-hello action; any other value, null included,
				// shows the stranger label and makes action3 send a friend invite.
				if ("1".equals(mUserModel.getIs_friend())) {
					qt_user_txt_relation.setVisibility(View.VISIBLE);
					qt_user_txt_relation.setText(getString(getStringId("qt_string_isfriended")));
					qt_user_img_action3.setImageResource(QTUserInfoActivity.this
							.getDrawableId("qt_icon_card_action4"));
					qt_user_img_action3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							String fid = (String) v.getTag();
							doSayHello(fid);
						}
					});
				} else {
					qt_user_txt_relation.setVisibility(View.VISIBLE);
					qt_user_txt_relation.setText(getString(getStringId("qt_string_isstranger")));
					qt_user_img_action3.setImageResource(QTUserInfoActivity.this
							.getDrawableId("qt_icon_card_action3"));
					qt_user_img_action3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							String fid = (String) v.getTag();
							doInviteFriend(fid);
						}
					});
				}

			}

			// Sex "0" picks the male art; any other value, including null or empty, picks the
			// female art.
			if ("0".equals(mUserModel.getSex())) {
				qt_user_plate_sex.setBackgroundResource(QTUserInfoActivity.this
						.getDrawableId("qt_icon_sex_bg_man"));
				qt_user_img_sex.setImageResource(QTUserInfoActivity.this
						.getDrawableId("qt_icon_sex_man"));
			} else {
				qt_user_plate_sex.setBackgroundResource(QTUserInfoActivity.this
						.getDrawableId("qt_icon_sex_bg_woman"));
				qt_user_img_sex.setImageResource(QTUserInfoActivity.this
						.getDrawableId("qt_icon_sex_woman"));
			}
			
			// Cleared first so a missing or invalid birthday leaves the age blank instead of
			// showing a stale value.
			qt_user_txt_age.setText("");
			// The birthday is parsed as a number of seconds, with 0 as the fallback; 0 or negative
			// skips both age and constellation.
			long birthday = StringUtils.str2Long(mUserModel.getBirthday(),0);
			if (birthday>0){
				Calendar calendar = Calendar.getInstance();
	      	    int nowyear = calendar.get(Calendar.YEAR);
	      	    // Month and day are packed as month*100+day to compare dates within a year, e.g. 5
	      	    // March gives 2*100+5 = 205, since Calendar months start at 0.
	      	    int nowday = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	      	    // The same Calendar is then reused for the birthday, after "now" has been read,
	      	    // converting seconds to milliseconds.
	      	    calendar.setTimeInMillis(birthday*1000);
	      	    
	      	    String constellation = DateFormatUtils.date2Constellation(calendar, mContext.getResources().getStringArray( ResourceUtil.getArrayId(mContext, "qt_arrays_constellation")));
	      	    qt_user_txt_constellation.setText(constellation);
	      	    // Year difference, reduced by one if this year's birthday has not arrived yet:
	      	    // today 205 and a birthday on 10 April (310) in 1990 with now 2020 gives 30, then
	      	    // 29.
	      	    int age = nowyear - calendar.get(Calendar.YEAR);
	      	    if (nowday < calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
	      	    	age--;
	      	    }
	      	    // A birthday in the future gives a negative age, which is not shown.
	      	    if (age>=0) {
	      	    	qt_user_txt_age.setText(String.valueOf(age));
				}
			}

			// Full-width rows for the items and a 1-pixel-high LayoutParams for the dividers
			// between them.
			LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);

			// Cleared before rebuilding so repeated refreshes do not stack duplicate rows.
			if (qt_user_plate_content != null) {
				qt_user_plate_content.removeAllViews();
			}

			String title_name = getString(getStringId("qt_string_user_info_name"));
			View item_name = getItemTextView(title_name, mUserModel.getNickname() + "("
					+ mUserModel.getUserid() + ")");
			qt_user_plate_content.addView(item_name, params_1);
			View divider_name = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(divider_name, params_2);

			String title_rank = getString(getStringId("qt_string_user_info_rank"));
			String rankString = mUserModel.getRank();

			// The rank field is itself a JSON string; place and score are read out of it by key.
			String place = JsonUtils.getValue(rankString, "place");
			String score = JsonUtils.getValue(rankString, "score");

			String value_rank1 = String.format(getString(getStringId("qt_string_user_info_rank1")),
					place);
			// A missing place or place "0" switches to the "not ranked" text instead of the
			// formatted place.
			if (StringUtils.isNull(place) || "0".equals(place)) {
				value_rank1 = getString(getStringId("qt_string_user_info_rank1_null"));
			}

			String value_rank2 = getString(getStringId("qt_string_tip_score")) + score;

			ArrayList<RankConfigModel> rankConfigModels = (ArrayList<RankConfigModel>) JsonUtils
					.bindDataList(ObtaVan.getSdkConfig(this).getConf3(), RankConfigModel.class);
			// When the SDK's conf3 holds at least two rank configs, the score label uses the
			// second entry's unit instead of the default score tip.
			if (rankConfigModels != null && rankConfigModels.size() > 1) {
				value_rank2 = rankConfigModels.get(1).getUnit() + ":" + score;
			}

			View item_rank = getItemTextView(title_rank, value_rank1, value_rank2);
			qt_user_plate_content.addView(item_rank, params_1);
			View divider_rank = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(divider_rank, params_2);

			// Own profile only
			if (myUid.equals(mUserModel.getUserid())) {
				qt_user_plate_mine.setVisibility(View.VISIBLE);
				String title_mine = getString(getStringId("qt_string_signal_mine"));
				View item_mine = getItemTextView(title_mine, mUserModel.getCode());
				qt_user_plate_content.addView(item_mine, params_1);
			} else {
				qt_user_plate_mine.setVisibility(View.GONE);
			}

			View divider_mine = mLayoutInflater.inflate(getLayoutId("qt_divider"), null, false);
			qt_user_plate_content.addView(divider_mine, params_2);
			
			//标签
			String tags = mUserModel.getTags();
			// All six tag views are hidden first, so only tags present in this profile end up
			// visible.
			for (TextView tagView : new TextView[] { qt_card_txt_tag1, qt_card_txt_tag2, qt_card_txt_tag3, qt_card_txt_tag4, qt_card_txt_tag5, qt_card_txt_tag6 }) {
				tagView.setVisibility(View.GONE);
			}
			try {
				// tags is parsed as a JSON array; a null or malformed value lands in the catch and
				// leaves every tag hidden.
				JSONArray array = new JSONArray(tags);
				int len = array.length();
				for (int i = 0; i < len; i++) {
					String tag = array.getString(i);
					// An empty tag is skipped but still uses up its index, so its slot stays
					// hidden; indices past 5 have no view and are ignored.
					if (StringUtils.isNull(tag)){
						continue;
					}
					// Each tag gets a background drawable named "qt_icon_tagbg" followed by one
					// more than RandomUtil.getRandomNum(6), chosen anew on every refresh.
					int ri = RandomUtil.getRandomNum(6)+1;
					
					if (i==0){
						qt_card_txt_tag1.setVisibility(View.VISIBLE);
						qt_card_txt_tag1.setText(" "+tag+" ");
						qt_card_txt_tag1.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}else if (i==1){
						qt_card_txt_tag2.setVisibility(View.VISIBLE);
						qt_card_txt_tag2.setText(" "+tag+" ");
						qt_card_txt_tag2.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}else if (i==2){
						qt_card_txt_tag3.setVisibility(View.VISIBLE);
						qt_card_txt_tag3.setText(" "+tag+" ");
						qt_card_txt_tag3.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}else if (i==3){
						qt_card_txt_tag4.setVisibility(View.VISIBLE);
						qt_card_txt_tag4.setText(" "+tag+" ");
						qt_card_txt_tag4.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}else if (i==4){
						qt_card_txt_tag5.setVisibility(View.VISIBLE);
						qt_card_txt_tag5.setText(" "+tag+" ");
						qt_card_txt_tag5.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}else if (i==5){
						qt_card_txt_tag6.setVisibility(View.VISIBLE);
						qt_card_txt_tag6.setText(" "+tag+" ");
						qt_card_txt_tag6.setBackgroundResource(getDrawableId("qt_icon_tagbg"+ri));
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posted last, after title has been set, so the top bar picks up the new title.
			sendMessage(REFRESH_TOPBAR);
		}
	}

	/**
	 * Builds the top bar: a back button and the title, plus a settings action on one's own profile
	 * or a remove-friend action when is_friend is "1"; strangers get no function button.
	 */
	@Override
	public void onRefreshTopbar()
	{
		setTopbarImgBack();
		setTopbarTitle(title);
		if (mUserModel != null) {
			if (myUid.equals(mUserModel.getUserid())) {
				setTopbarFunc(getString(getStringId("qt_string_user_setting")), new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// Raised before opening settings so onUpdateSomeData can reload the own
						// profile afterwards; the settings screen receives the current UserModel.
						updateSomeFlag = true;
						Intent mIntent = new Intent(QTUserInfoActivity.this,
								QTUserSettingActivity.class);
						mIntent.putExtra("user", mUserModel);
						QTMainActivity.getInstance().startFullIntent(mIntent);
					}
				});
			} else if ("1".equals(mUserModel.getIs_friend())) {
				setTopbarFunc(getString(getStringId("qt_string_menu_remove")), new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						String title = getString(getStringId("qt_string_pls_confirm"));
						String tip = String.format(
								getString(getStringId("qt_string_delete_friend_tip")),
								mUserModel.getNickname());
						// Deletion only runs from the confirm dialog's positive callback, with the
						// dialog text formatted using the friend's nickname.
						showAlertDialog(title, tip, new OnClickListener() {

							@Override
							public void onClick(View v)
							{
								doDeleteFriend(mUserModel.getUserid());
							}

						});
					}
				});
			}
		}

	}

	/**
	 * Handles SHOW_FACE_OR_DCODE only; other message codes fall through without action here.
	 */
	@Override
	protected void onHandleMessage(Message msg)
	{
		switch (msg.what) {
			case SHOW_FACE_OR_DCODE:
				if (mUserModel != null) {
					// Flipped before drawing, so the first tap (isface starting true) switches to
					// the 2D code.
					isface = !isface;
					if (isface) {
						ImageLoader.getInstance().displayImage(mUserModel.getFace_url(),
								qt_user_img_face, circularOptions);
					} else {
						// The bitmap is built once, sized to the face view's current width and
						// height, and encodes the same user link that the share action uses.
						if (dcodeImg == null) {
							try {
								String accessCode = ManifestUtil.getMarketCode(this);
								String dcodeUrl = "" + RequestConstant.getUserUrl(Config.getAPPID(this), accessCode, mUserModel.getUserid());
								dcodeImg = DCodeUtils.Create2DCode(dcodeUrl, qt_user_img_face.getWidth(),
										qt_user_img_face.getHeight());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// If creation failed, the view keeps the avatar even though isface is now
						// false; the next tap then redraws the avatar.
						if (dcodeImg != null) {
							qt_user_img_face.setImageBitmap(dcodeImg);
						}
					}
				}
				break;

		}
	}

}
