/*
 * Base activity for the SDK's screens. It builds each page's layout from the class name, adds a
 * shared loading/error overlay, owns the top bar, and runs server calls off the main thread.
 * Background work reports back by posting message codes to mHandler, which updates the overlay on
 * the main looper, shows dialogs and passes unknown codes to onHandleMessage. The runningFlag and
 * destroyFlag fields, kept in step with the lifecycle callbacks, decide whether results are
 * delivered. Pages with isFullActivity draw their own top bar; other pages forward top-bar, back
 * and navigation calls to the QTMainActivity singleton. The dialog field holds whichever card, PK,
 * picker, share or alert dialog was shown last.
 */
package com.obtavan.gamesdk.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.activity.QTShowImgsActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsPageActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.displayer.RectBitmapDisplayer;
import com.obtavan.gamesdk.model.PKModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.HttpConnecter;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.share.ShareApi;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.DCodeUtils;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.RandomUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.QTSwitchButton;
import com.obtavan.gamesdk.widget.pickimg.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * Subclasses are expected to be named "<layout>Activity" so init can find their layout, to set
 * isFullActivity or isSingleActivity before onCreate runs, and to override onPrepareData,
 * onHandleMessage and the refresh hooks rather than replacing the lifecycle methods.
 */
public class BaseActivity extends Activity {

	// 用户卡片
	public View.OnClickListener mFaceClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The clicked view's tag must be a user id String; it is compared with the logged-in
			// user's id to choose between the own profile page and a fetched user card.
			String uid = (String) v.getTag();

			// Own id opens QTUserInfoActivity through QTMainActivity.startFullIntent; any other id
			// goes through doShowCard, which fetches the profile and shows it as a dialog.
			if (ObtaVan.getLoginInfo(BaseActivity.this).getUserid().equals(uid)) {
				Intent intent = new Intent(BaseActivity.this, QTUserInfoActivity.class);
				intent.putExtra("uid", uid);
				QTMainActivity.getInstance().startFullIntent(intent);
			}
			else {
				doShowCard(uid);
			}
		}
	};

	// 增加显示动态图的方法
	protected View.OnClickListener mShowImgClick = new View.OnClickListener() {

		public void onClick(View v) {
			// A null tag does nothing; a ShowImgModel tag or a plain URL String tag both open
			// QTShowImgsActivity with one-element arrays.
			Object obj = v.getTag();
			// 动态图片有描述
			if (obj != null) {
				// The model case also passes a description array and the model's own start index,
				// so QTShowImgsActivity receives "imageUrls", "imageindex" and "contents".
				if (obj instanceof ShowImgModel) {

					ShowImgModel showImgModel = (ShowImgModel) v.getTag();

					// 图片
					String imgs[] = new String[1]; // 图片
					imgs[0] = showImgModel.getImgs();

					// 描述
					String contents[] = new String[1]; // 描述
					contents[0] = showImgModel.getContents();

					// 初始索引
					int currentIndex = showImgModel.getIndex();

					Intent intent = new Intent(mContext, QTShowImgsActivity.class);
					intent.putExtra("imageUrls", imgs);
					intent.putExtra("imageindex", currentIndex);
					intent.putExtra("contents", contents);
					startActivity(intent);
				}
				else {
					// Any non-model tag is cast to String, so a tag of another type throws
					// ClassCastException here; the start index is fixed at 0 and no "contents"
					// extra is sent.
					String url = (String) v.getTag();

					String imgs[] = new String[1]; // 图片

					imgs[0] = url;

					Intent intent = new Intent(mContext, QTShowImgsActivity.class);
					intent.putExtra("imageUrls", imgs);
					intent.putExtra("imageindex", 0);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Message codes for mHandler. The switch handles all but PICK_IMG_SUCCESS and
	 * UPLOAD_IMG_SUCCESS, which reach subclasses only through onHandleMessage.
	 */
	public static final int SHOW_PROGRESS = 0; // 显示进度条并居中
	public static final int REFRESH = 1; // 刷新
	public static final int REMOVE_PROGRESS = 3; // 隐藏进度条
	public static final int NETWORK_ERROR = 4; // 网络异常或请求错误
	public static final int REFRESH_LIST = 5; // 刷新列表
	public static final int UPDATE_UI = 6;
	public static final int REFRESH_TOPBAR = 7;

	public static final int MSG_SHOW_CARD = 9;// 显示用户卡片
	public static final int PICK_IMG_SUCCESS = 10; // 返回图片地址
	public static final int UPLOAD_IMG_SUCCESS = 11; // 上传头像成功
	public static final int DATA_EMPTY = 12; // 空数据
	public static final int MSG_SHOW_PK = 20; // 显示PK对话框
	public static final int MSG_SHOW_PK_UPDATE = 21; // 刷新PK对话框

	/**
	 * Request codes for startActivityForResult, a separate numbering from the message codes, so
	 * FLAG_CHOOSE_IMG sharing 5 with REFRESH_LIST causes no clash.
	 */
	public static final int FLAG_CHOOSE_IMG = 5;// 从图库选择
	public static final int FLAG_CHOOSE_PHONE = 6;// 从拍照
	public static final int FLAG_MODIFY_FINISH = 7;// 修改结束

	public static final int DRAWABLE_ICON = 0;
	public static final int DRAWABLE_BG = 1;
	/**
	 * Evaluated per instance, so log lines carry the concrete subclass name.
	 */
	public String TAG = getClass().getSimpleName();

	/**
	 * Shared by every popup method; each replaces it, and the dismiss listeners read the field at
	 * click time, so they dismiss whichever dialog was stored most recently.
	 */
	public Dialog dialog;
	public Context mContext;

	public RelativeLayout rootView; // 根布局
	public LayoutInflater mLayoutInflater;
	/**
	 * Written by popPickPic just before launching the camera and read back in onActivityResult for
	 * FLAG_CHOOSE_PHONE to rebuild the photo path.
	 */
	public String localTempImageFileName = ""; // 拍摄图片

	// ObtaVan 图像缓存参数
	public DisplayImageOptions circularOptions; // 圆形
	public DisplayImageOptions rectOptions; // 方形

	protected DisplayImageOptions picHeightOptions; // 定高

	/**
	 * Static and filled once by the first activity's onCreate; init and getStringArray read it
	 * through every later instance.
	 */
	private static Resources mResources; // 资源
	/**
	 * One static pool of two threads for every instance, so at most two Request or
	 * doShowCard/doShowPK jobs run at once and the rest queue.
	 */
	private static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	private int mLayoutResId;
	private String mClassName;
	private static String mError = "Error";
	/**
	 * Counted up and down by Request.run on pool threads; REMOVE_PROGRESS only clamps it back to
	 * zero when it falls below.
	 */
	volatile int activeThreadNum = 0;

	/**
	 * startedFlag limits onPrepareData to the first onStart; runningFlag is true between
	 * onStart/onResume and onPause/onStop and gates Request callbacks; destroyFlag makes mHandler
	 * drop every message after onDestroy.
	 */
	protected boolean startedFlag = false;
	protected boolean runningFlag = true;
	protected boolean destroyFlag = false;
	public boolean updateSomeFlag = false;

	/**
	 * Must be set before onCreate reaches init, since it decides orientation, top-bar lookup and
	 * content sizing; isSingleActivity makes an init failure finish only this page instead of
	 * logging out.
	 */
	protected boolean isFullActivity = false;
	protected boolean isSingleActivity = false;

	// 可延时执行的请求
	public class Request implements Runnable {
		/**
		 * Runnable fetch whose result goes to the overridable onSuccess/onFailure/onError hooks;
		 * method must be exactly "get" or "post", otherwise no request is made and the run takes
		 * the error path.
		 */
		private String method = "get";
		private String uri;
		private String postStr = "";
		private boolean needCache = false;
		private boolean needProgress = true;
		private long delayMillis;

		/**
		 * Passes a null body, which getFullUri treats as no body when building the cache key.
		 */
		public Request(String uri) {
			this(uri, "get", null);
		}

		/**
		 * Uses an empty body rather than null; for a GET the body is ignored, but the cache key is
		 * the same either way.
		 */
		public Request(String uri, boolean needShowProgress) {
			this(uri, "get", "", needShowProgress);
		}

		public Request(String uri, String method, String postStr) {
			this(uri, method, postStr, 0, true, false);
		}

		public Request(String uri, String method, String postStr, boolean needProgress) {
			this(uri, method, postStr, 0, needProgress, false);
		}

		public Request(String uri, String method, String postStr, boolean needProgress, boolean needCache) {
			this(uri, method, postStr, 0, needProgress, needCache);
		}

		/**
		 * All shorter constructors end here with delay 0 and, unless given, progress shown and
		 * caching off.
		 */
		public Request(String uri, String method, String postStr, long delayMillis, boolean needProgress, boolean needCache) {
			this.uri = uri;
			this.method = method;
			this.postStr = postStr;

			this.delayMillis = delayMillis;
			this.needProgress = needProgress;
			this.needCache = needCache;
		}

		/**
		 * Does nothing at all if the page is not running when the job starts, so no progress, no
		 * callback and no counter change.
		 */
		public void run() {
			// 抓取数据
			if (BaseActivity.this.runningFlag) {

				// 显示操作进度
				if (needProgress) {
					// Posted with 100 ms delay so REMOVE_PROGRESS, which also removes pending
					// SHOW_PROGRESS messages, can cancel it for fast replies.
					BaseActivity.this.sendMessageDelayed(SHOW_PROGRESS, 100);
				}
				activeThreadNum++;
				// 延时
				if (delayMillis > 0) {
					// The delay runs on the pool thread after the progress message, so the overlay
					// shows during the wait; an interrupt just ends the sleep early.
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
					}
				}

				String responseData = null;
				Map<String, String> map = null;
				String cacheFile = "";
				// The cache key is uri plus body; a cached reply with code "0" is delivered to
				// onSuccess first, and the network call still follows, so onSuccess can run twice
				// for one request.
				if (needCache) {
					String fullUrl = BaseActivity.this.getFullUri(uri, postStr);
					cacheFile = Config.getUrlCacheFileName(mContext, fullUrl);
					responseData = FileUtil.readFile(cacheFile);
					if (!StringUtils.isNull(responseData)) {
						map = JsonUtils.bindDataToModel(responseData);
						if (map != null) {
							String code = map.get("code");
							// map.get("code") is dereferenced directly, so a cached or live reply
							// parsed without a "code" entry throws NullPointerException on the
							// pool thread.
							if (code.equals("0")) {
								onSuccess(map);
							}
						}
					}
				}

				// 执行请求并获得结果
				responseData = null;
				// Any exception from HttpConnecter is logged and leaves responseData null, which
				// lands in the error branch below.
				try {
					if (method.equals("get")) {
						// GET 请求
						responseData = HttpConnecter.get(uri);
					}
					else if (method.equals("post")) {
						// POST 请求
						responseData = HttpConnecter.post(uri, postStr);
					}
				} catch (Exception e) {
					LogDebugger.error(BaseActivity.this.TAG, e.toString());
				}

				// 接收到请求结果
				if (responseData != null && responseData.startsWith("{") && responseData.endsWith("}")) {
					// 绑定数据
					map = JsonUtils.bindDataToModel(responseData);

					// 解析数据成功
					if (map != null) {
						// Reached only for a reply that starts with "{" and ends with "}";
						// anything else, including null, goes to the final else.
						String code = map.get("code");

						// 返回成功
						if (code.equals("0")) {

							// 写入缓存
							if (needCache) {
								// Only successful replies are cached, overwriting the previous
								// file for the same uri and body.
								FileUtil.writerFile(cacheFile, responseData);
							}

							// 成功返回
							if (BaseActivity.this.runningFlag) {
								onSuccess(map);
							}

						}
						else {
							// 1001 为强制退出
							if ("1001".equals(code)) {
								// Code "1001" triggers ObtaVan.qt_errorLogout with the server
								// message, and onFailure then runs even when the page is no longer
								// running.
								ObtaVan.qt_errorLogout(BaseActivity.this, map.get("msg"));
								onFailure(map);
							}
							else {
								if (BaseActivity.this.runningFlag) {
									onFailure(map);
								}
							}
						}
					}
					else {
						onFailure(null);
					}

					// Hidden after 200 ms on every parsed reply, success or not; onFailure also
					// posts an immediate REMOVE_PROGRESS.
					if (needProgress) {
						// 隐藏
						BaseActivity.this.sendMessageDelayed(REMOVE_PROGRESS, 200);
					}
				}
				else {
					// For an unusable reply, a request that showed progress switches the overlay
					// to the network-error state, while a silent one only toasts through
					// onFailure.
					if (BaseActivity.this.runningFlag) {
						if (needProgress) {
							onError();
						}
						else {
							onFailure(null);
						}
					}
				}
				// The counter is decremented only on this path; the early return for a stopped
				// page never incremented it.
				activeThreadNum--;
			}
		}

		/**
		 * Posts NETWORK_ERROR after 200 ms, which shows the retry overlay; tapping it calls
		 * onPrepareData.
		 */
		protected void onError() {
			BaseActivity.this.sendMessageDelayed(NETWORK_ERROR, 200);
		}

		/**
		 * Default failure handling: hide progress, then toast the server "msg" or the generic
		 * failure string.
		 */
		protected void onFailure(Map<String, String> map) {
			// 隐藏
			BaseActivity.this.sendMessage(REMOVE_PROGRESS);
			if (map != null && map.get("msg") != null) {
				ToastUtil.showToast(BaseActivity.this.mContext, "" + map.get("msg"));
			}
			else {
				ToastUtil.showToast(BaseActivity.this.mContext, ResourceUtil.getStringId(BaseActivity.this.mContext, "qt_string_request_failure"));
			}
		}

		/**
		 * Empty by default; overrides receive the parsed reply map and run on the pool thread, so
		 * UI work there has to go through sendMessage.
		 */
		protected void onSuccess(Map<String, String> map) {

		}
	}

	// 获得相同包名资源的ID
	public int getId(String name) {
		// These helpers look resources up by name in this package through ResourceUtil, since the
		// SDK does not use generated R fields.
		return ResourceUtil.getId(this, name);
	}

	// 获得相同包名资源的layout ID
	public int getLayoutId(String name) {

		return ResourceUtil.getLayoutId(this, name);
	}

	// 获得相同包名资源的style ID
	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(this, name);
	}

	protected int getColorId(String name) {
		return ResourceUtil.getColorId(this, name);
	}

	// 获得字符串ID
	public int getStringId(String name) {
		return ResourceUtil.getStringId(this, name);
	}

	// 获得相同包名资源的drawable ID
	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(this, name);
	}

	public void callUpdateUI() {

		sendMessage(UPDATE_UI);

	}

	// dp 转换为像素
	public int convertDpToPixel(float dp) {
		// Scales by densityDpi/160 and truncates: 24 dp at 480 dpi gives 3.0 × 24 = 72 px, at 240
		// dpi 1.5 × 24 = 36 px.
		return (int) (getResources().getDisplayMetrics().densityDpi / 160.0f * dp);
	}

	protected void doAsync(Runnable request) {
		// Uses the shared two-thread pool, distinct from QTRequestExecutor.doAsync used by the
		// invite, hello, PK create and upload calls.
		mThreadPool.execute(request);
	}

	public void doBack() {

		// Full pages close themselves; other pages delegate back navigation to the QTMainActivity
		// singleton.
		if (isFullActivity) {
			finish();
		}
		else {
			QTMainActivity.getInstance().doBack();
		}
	}

	protected void doInviteFriend(String fid) {
		// An empty id stops here with a plain toast before anything is encrypted or sent.
		if (StringUtils.isNull(fid)) {
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}

		// The form body is 3DES-encrypted with Config.RANDOM_KEY; if encryption throws, the
		// request is still sent with an empty body.
		String postStr = "fid=" + fid;
		String postStrEn = "";
		try {
			postStrEn = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sendMessage(SHOW_PROGRESS);
		// Both callbacks hide the overlay and toast the server message when present, else a
		// success or failure string.
		QTPostRequest request = new QTPostRequest(RequestConstant.getFriendRequestUrl(), postStrEn) {
			protected void onSuccess(Map<String, String> map) {
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_invite_success"));
				}

				// 成功
				sendMessage(REMOVE_PROGRESS);

			}

			protected void onFailure(Map<String, String> map) {
				// 隐藏
				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		};
		QTRequestExecutor.doAsync(request);

	}

	/**
	 * Time of the last allowed doSayHello in milliseconds; MAX_HI_TIME is the 5000 ms minimum gap
	 * between them.
	 */
	long hitime = 0;
	final long MAX_HI_TIME = 5000;

	// 消息处理
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy every message, including delayed ones still in the queue, is ignored
			// so no view of a dead page is touched.
			if (destroyFlag) {
				return;
			}
			switch (msg.what) {
			case SHOW_PROGRESS:
				// The overlay views exist only after init; before that, or if init failed, the
				// progress codes are no-ops.
				if (mShowLayout != null) {
					mShowLayout.setVisibility(View.VISIBLE);
					mShowBar.setVisibility(View.VISIBLE);
					mShowImg.setVisibility(View.INVISIBLE);
					mShowText.setVisibility(View.INVISIBLE);
					mShowText.setText(getStringId("qt_string_wait"));
				}
				break;
			case REFRESH:
				onRefresh();
				break;
			case REMOVE_PROGRESS:
				if (mShowLayout != null) {
					// Removing queued SHOW_PROGRESS keeps a delayed show posted by Request.run
					// from reappearing after the hide.
					mHandler.removeMessages(SHOW_PROGRESS);
					mShowLayout.setVisibility(View.INVISIBLE);
					mShowBar.setVisibility(View.INVISIBLE);
				}
				// Only clamps a negative count to zero; it never forces a positive count down.
				if (activeThreadNum <= 0) {
					activeThreadNum = 0;
				}
				break;
			case NETWORK_ERROR:
				if (mShowLayout != null) {
					mShowLayout.setVisibility(View.VISIBLE);
					mShowBar.setVisibility(View.INVISIBLE);
					mShowImg.setVisibility(View.VISIBLE);
					mShowText.setVisibility(View.VISIBLE);
					mShowText.setText(getStringId("qt_string_wait_error"));
				}
				break;
			case REFRESH_LIST:
				onRefreshList();
				break;
			case UPDATE_UI:
				updateUI();
				break;
			case REFRESH_TOPBAR:
				onRefreshTopbar();
				break;
			// doShowCard posts the parsed user here so popUserCard builds its dialog on the main
			// looper.
			case MSG_SHOW_CARD: {
				UserModel bean = (UserModel) msg.obj;
				if (bean != null) {
					popUserCard(bean);
				}
				break;
			}
			case DATA_EMPTY:
				if (mShowLayout != null) {
					mShowLayout.setVisibility(View.VISIBLE);
					mShowBar.setVisibility(View.INVISIBLE);
					mShowImg.setVisibility(View.VISIBLE);
					mShowText.setVisibility(View.VISIBLE);
					mShowText.setText(getStringId("qt_string_data_empty"));
				}
				break;
			case MSG_SHOW_PK: {
				String ranks = (String) msg.obj;
				if (!StringUtils.isNull(ranks)) {
					popPKDialog(ranks);
				}
				break;
			}
			case MSG_SHOW_PK_UPDATE:
				// 处理tab选中状态
				if (pkTabViews != null && pkTabViews.size() > 1 && !StringUtils.isNull(pkRid)) {
					// Needs at least two tabs and a selected rid; each tab's PKModel tag is
					// compared with pkRid to give the selected one the highlighted background and
					// the rest the unclicked one.
					for (int i = 0; i < pkTabViews.size(); i++) {
						PKModel tag = (PKModel) pkTabViews.get(i).getTag();
						if (tag != null) {
							if (pkRid.equals(tag.getRid())) {
								pkTabViews.get(i).setBackgroundResource(getDrawableId("qt_rank_tab_bg"));
							}
							else {
								pkTabViews.get(i).setBackgroundResource(getDrawableId("qt_rank_tab_bg_unclick"));
							}
						}
					}
				}
				break;
			default:
				// Every code not listed above, including PICK_IMG_SUCCESS and UPLOAD_IMG_SUCCESS,
				// goes to the subclass hook.
				onHandleMessage(msg);
				break;
			}
		}
	};

	public void doSayHello(String fid) {
		// Throttle: with hitime at 10000, a call at 13000 is refused (3000 < 5000), one at 15000
		// passes and becomes the new hitime.
		long now = System.currentTimeMillis();
		if (now - hitime < MAX_HI_TIME) {
			ToastUtil.showToast(mContext, getStringId("qt_string_hi_often"));

			return;
		}
		// Stored before the id check, so even a call with an empty id starts a new 5 second
		// window.
		hitime = now;

		if (StringUtils.isNull(fid)) {
			ToastUtil.showToast(mContext, "fid == null");
			return;
		}

		// Sends an empty "body" field next to the friend id.
		String postStr = "fid=" + fid + "&body=";
		String postStrEn = "";
		try {
			postStrEn = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sendMessage(SHOW_PROGRESS);
		QTPostRequest request = new QTPostRequest(RequestConstant.getMsgSendUrl(), postStrEn) {
			protected void onSuccess(Map<String, String> map) {

				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, getStringId("qt_string_request_success"));
				}

				// 成功
				sendMessage(REMOVE_PROGRESS);

			}

			protected void onFailure(Map<String, String> map) {
				// 隐藏
				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		};
		QTRequestExecutor.doAsync(request);

	}

	/**
	 * 显示用户卡片
	 */
	protected void doShowCard(final String uid) {
		// The overlay is shown before encrypting; both callbacks post REMOVE_PROGRESS at their
		// end.
		sendMessage(SHOW_PROGRESS);
		String postStr = "uid=" + uid;
		String postStrEn = "";
		try {
			postStrEn = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Runs on the class's own pool rather than QTRequestExecutor.
		doAsync(new QTPostRequest(RequestConstant.getUserInfoUrl(), postStrEn) {
			protected void onSuccess(Map<String, String> map) {
				// The "data" field is itself 3DES-encrypted; a decryption failure leaves an empty
				// string for JsonUtils.bindData, and an empty "data" skips the card while still
				// hiding progress.
				String data = map.get("data");
				if (!StringUtils.isNull(data)) {
					String dataDecry = "";
					try {
						dataDecry = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
					}

					UserModel bean = (UserModel) JsonUtils.bindData(dataDecry, UserModel.class);
					sendMessage(MSG_SHOW_CARD, bean);
				}

				sendMessage(REMOVE_PROGRESS);
			}

			protected void onFailure(Map<String, String> map) {

				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});

	}

	/**
	 * Package-private and final; called from the PK dialog's submit button with the selected tab's
	 * data string as the "data" field.
	 */
	final void createPk(String rid) {
		sendMessage(SHOW_PROGRESS);
		String postStr = "data=" + rid;
		String postStrEn = "";

		try {
			postStrEn = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// On success the dialog is closed, QTMainActivity is closed if it exists, and this page
		// finishes, so callers must expect the whole screen stack to go.
		QTPostRequest request = new QTPostRequest(RequestConstant.getPkCreateUrl(), postStrEn) {
			protected void onSuccess(Map<String, String> map) {
				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				// 关闭
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (QTMainActivity.getInstance() != null) {
					QTMainActivity.getInstance().doClose();
				}

				finish();

			}

			protected void onFailure(Map<String, String> map) {
				// 隐藏
				sendMessage(REMOVE_PROGRESS);

				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}

			}
		};

		QTRequestExecutor.doAsync(request);

	}

	/**
	 * 请求PK数据并弹出PK对话框
	 */
	protected void doShowPK(String uid, String rid) {
		// An empty rid is still sent as "rid=" so the server gets both keys.
		sendMessage(SHOW_PROGRESS);
		String postStr = "uid=" + uid;
		if (!StringUtils.isNull(rid)) {
			postStr = postStr + "&rid=" + rid;
		}
		else {
			postStr = postStr + "&rid=";
		}
		String postStrEn = "";
		try {
			postStrEn = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The decrypted data is expected to hold a "ranks" JSON value; it is forwarded as
		// MSG_SHOW_PK, and an empty value makes the handler skip the dialog.
		doAsync(new QTPostRequest(RequestConstant.getPkselectUrl(), postStrEn) {
			protected void onSuccess(Map<String, String> map) {
				String data = map.get("data");
				if (!StringUtils.isNull(data)) {
					String dataDecry = "";
					try {
						dataDecry = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
					}

					String ranks = JsonUtils.getValue(dataDecry, "ranks");

					sendMessage(MSG_SHOW_PK, ranks);
				}

				sendMessage(REMOVE_PROGRESS);
			}

			protected void onFailure(Map<String, String> map) {

				if (map != null && map.get("msg") != null) {
					ToastUtil.showToast(mContext, "" + map.get("msg"));
				}
				else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
				sendMessage(REMOVE_PROGRESS);
			}
		});

	}

	// 拼接完整地址
	public String getFullUri(String uri, String postStr) {
		// Plain concatenation with no separator, so uri "base" and body "x=1" give "basex=1"; used
		// only as the cache key, a null body leaves the uri unchanged.
		String fullUri = uri;
		if (postStr != null) {
			fullUri = uri + postStr;
		}
		return fullUri;
	}

	// 拼接带参数的完整地址
	public String getFullUri(String uri, ArrayList<NameValuePair> paramsList) {
		// Builds a query string without URL encoding: pairs (a,1),(b,2) give "uri?a=1&b=2"; a null
		// or empty list returns the uri as is.
		String fullUri = uri;
		if (paramsList != null && paramsList.size() > 0) {
			fullUri = fullUri + "?";
			for (int i = 0; i < paramsList.size(); i++) {
				if (i != 0) {
					fullUri = fullUri + "&";
				}
				NameValuePair pair = paramsList.get(i);
				fullUri = fullUri + pair.getName() + "=" + pair.getValue();
			}
		}
		return fullUri;
	}

	protected String[] getStringArray(int id) {
		// Reads from the static mResources, so it fails if called before any instance has run
		// onCreate.
		return mResources.getStringArray(id);
	}

	protected void handleFuncClick() {
	}

	public void hideKeyboard(View view) {

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

	}

	@SuppressWarnings("hiding")
	protected void init() {
		/**
		 * 初始化代码需注意，子类继承时，需使用重写
		 */
		// 当前页的类名
		mClassName = getClass().getSimpleName();
		LogDebugger.info(TAG, "onCreateView " + mClassName);

		// 对应layout 的R资源ID（类名去掉末尾 "Activity"）
		int keylen = mClassName.length() - 8;
		// keylen strips the 8-character "Activity" suffix after lowercasing: "QTMainActivity" (14
		// chars) gives "qtmain"; a class name of 8 chars or fewer makes substring throw, which
		// onCreate catches.
		mLayoutResId = mResources.getIdentifier("" + mClassName.toLowerCase(Locale.ENGLISH).substring(0, keylen), "layout",
				getPackageName());

		// 布局加载器
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载根布局
		rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId, null, false);

		// 设置主布局
		setContentView(rootView);

		// 初始化进度条布局
		mShowLayout = (RelativeLayout) mLayoutInflater.inflate(getLayoutId("qt_showlayout"), rootView, false);
		mShowBar = (ProgressBar) mShowLayout.findViewById(getId("qt_show_bar"));
		mShowBar.setIndeterminateDrawable(getDrawable(getDrawableId("qt_progressbar_bg")));
		mShowImg = (ImageView) mShowLayout.findViewById(getId("qt_show_img"));
		mShowText = (TextView) mShowLayout.findViewById(getId("qt_show_txt"));
		// The overlay is centred in the root RelativeLayout and added last, so it draws above the
		// page content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mShowLayout.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mShowLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The bar is hidden only in the error and empty states, so a tap retries loading
				// there and is ignored while loading.
				if (mShowBar.getVisibility() == View.INVISIBLE) {
					onPrepareData();
				}

			}
		});

		mShowLayout.setVisibility(View.INVISIBLE);
		rootView.addView(mShowLayout, layoutParams);

		// Full pages carry their own top bar and content plate; the views are looked up by name
		// and may be null when a layout lacks them.
		if (isFullActivity) {
			setContentViewSize();

			// 主界面
			qt_main_topbar_img_icon = (ImageView) findViewById(getId("qt_main_topbar_img_icon")); // 图标
			qt_main_topbar_img_face = (ImageView) findViewById(getId("qt_main_topbar_img_face")); // 用户头像
			qt_main_topbar_img_back = (ImageView) findViewById(getId("qt_main_topbar_img_back")); // 返回
			qt_main_topbar_img_fun = (ImageView) findViewById(getId("qt_main_topbar_img_fun")); // fun
			qt_main_topbar_img_fun_setting = (ImageView) findViewById(getId("qt_main_topbar_img_fun_setting")); // setting
			qt_main_topbar_right_plate = findViewById(getId("qt_main_topbar_right_plate")); // 右侧
			qt_main_topbar_title = (TextView) findViewById(getId("qt_main_topbar_title")); // 标题
			qt_main_topbar_title2 = (TextView) findViewById(getId("qt_main_topbar_title2")); // 标题
			qt_main_topbar_title2_sub = (TextView) findViewById(getId("qt_main_topbar_title2_sub")); // 副标题
			qt_main_topbar_txt_fun = (TextView) findViewById(getId("qt_main_topbar_txt_fun")); // 右侧 文字
			qt_main_topbar_switch_fun = (QTSwitchButton) findViewById(getId("qt_main_topbar_switch_fun")); // 控制按钮

			// The back arrow finishes the page directly, bypassing doBack.
			if (qt_main_topbar_img_back != null) {
				qt_main_topbar_img_back.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	}

	// 全屏页面时重置顶栏
	private void resetTopbarBarUI() {
		// Restores the logo-only top bar; the null check covers only the icon, so the other
		// top-bar views must also exist in a full page's layout.
		if (isFullActivity) {
			if (qt_main_topbar_img_icon != null) {
				qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
				qt_main_topbar_img_icon.setImageResource(ResourceUtil.getDrawableId(this, "qt_main_logo"));
				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.GONE);
				qt_main_topbar_title.setVisibility(View.GONE);
				qt_main_topbar_title2.setVisibility(View.GONE);
				qt_main_topbar_title2_sub.setVisibility(View.GONE);
				qt_main_topbar_right_plate.setVisibility(View.GONE);
				qt_main_topbar_img_fun.setVisibility(View.GONE);
				qt_main_topbar_switch_fun.setVisibility(View.GONE);
			}
		}
		else {
			QTMainActivity.getInstance().resetTopbarBarUI();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery flow: resolve the picked image to a file path, then send it to CropImageActivity
		// with FLAG_MODIFY_FINISH.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) // 选择图片后的回调
		{
			LogDebugger.println("onActivityResult FLAG_CHOOSE_IMG");
			// 如果是直接从相册获取
			if (data != null) {
				Uri uri = data.getData();
				String path = "";
				// A URI with an authority is queried through the content resolver for the
				// MediaStore DATA column; one without is treated as a file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						ToastUtil.showToast(this, getStringId("qt_string_no_pic"));
						return;
					}
					// 光标移动至开头 获取图片路径
					try {
						// Only the first row is read; if the cursor is empty, getString on it
						// throws, while the finally still closes the cursor.
						cursor.moveToFirst();
						path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}
					LogDebugger.println("path=" + path);
				}
				else {
					// 是本地图片
					path = uri.getPath();
					LogDebugger.println("path=" + path);
				}

				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
			}
		}
		else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			// Rebuilds the camera output file from the name popPickPic stored, in the same
			// Config.FILE_PIC_SCREENSHOT directory.
			File file = new File(Config.FILE_PIC_SCREENSHOT, localTempImageFileName);
			// 图片url
			String url = file.getAbsolutePath();

			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", url);
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}

		else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) // 裁剪结束
		{
			if (data != null) {
				String path = data.getStringExtra("path");
				// The cropped path reaches subclasses as PICK_IMG_SUCCESS through onHandleMessage;
				// a cancelled step at any stage ends the chain silently.
				sendMessage(PICK_IMG_SUCCESS, path);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// mContext is this activity and is what inner callbacks use for toasts and intents.
		mContext = this;

		// 首次默认
		if (null == mResources) {
			// Only the first activity created fills the static field; later ones reuse it.
			mResources = this.getResources();
		}

		// 加载圆头像参数
		circularOptions = new DisplayImageOptions.Builder().showStubImage(getDrawableId("qt_default_avatar"))
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")).showImageOnFail(getDrawableId("qt_default_avatar")).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().resetViewBeforeLoading()
				.displayer(new CircularBitmapDisplayer()).build();

		// 加载方框图像
		rectOptions = new DisplayImageOptions.Builder().showStubImage(getDrawableId("qt_default_avatar"))
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")).showImageOnFail(getDrawableId("qt_default_avatar")).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().resetViewBeforeLoading().build();

		// 加载固定高度的图像
		int picH = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_pic_height"));
		// Same placeholder and caching as rectOptions, plus a RectBitmapDisplayer given the
		// qt_pic_height dimension in pixels.
		picHeightOptions = new DisplayImageOptions.Builder().showStubImage(getDrawableId("qt_default_avatar"))
				.showImageForEmptyUri(getDrawableId("qt_default_avatar")).showImageOnFail(getDrawableId("qt_default_avatar")).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().resetViewBeforeLoading()
				.displayer(new RectBitmapDisplayer(picH)).build();

		// 全屏页面设置屏幕方向
		if (isFullActivity) {

			// Orientation follows ObtaVan.QTScreenOrientation: "landscape" locks landscape, any
			// other value locks portrait.
			if (ObtaVan.QTScreenOrientation.equals("landscape")) {
				// 默认横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				// 默认竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// 初始化
		try {
			// Any exception from init, including a missing layout, is caught so the activity is
			// not left half-built.
			this.init();
		} catch (Exception e) {
			e.printStackTrace();
			// A normal page failure logs the user out with the exception text; a page flagged
			// isSingleActivity only closes itself.
			if (!isSingleActivity) {
				ObtaVan.qt_errorLogout(this, "" + e.toString());
			}
			else {
				finish();
			}
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Set after super.onDestroy; from here mHandler discards all pending messages.
		destroyFlag = true;
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		System.gc();
	}

	/**
	 * 处理消息时，需要在OnHandle中编写事件对应的代码
	 */
	protected void onHandleMessage(Message msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through doBack, so full pages close and hosted pages
		// defer to QTMainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Requests already running still finish, but their success and most failure callbacks are
		// skipped while this is false.
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
	}

	// 准备数据
	public void onPrepareData() {

	}

	protected void onRefresh() {

	}

	protected void onRefreshList() {

	}

	public void onRefreshTopbar() {

	}

	@Override
	public void onResume() {
		super.onResume();
		LogDebugger.info(TAG, "onResume " + mClassName + " updateSomeFlag " + updateSomeFlag);
		// Set again here as well as in onStart so a page resumed from pause delivers results once
		// more.
		runningFlag = true;
		// A pending partial update runs once; the base onUpdateSomeData clears the flag, so an
		// override that skips super keeps triggering it.
		if (updateSomeFlag) {
			onUpdateSomeData();
		}
		// Queued rather than called directly, so onRefreshTopbar runs after onResume returns.
		sendMessage(REFRESH_TOPBAR);
	}

	@Override
	public void onStart() {
		super.onStart();
		runningFlag = true;
		destroyFlag = false;

		// First start only: a page brought back from stop does not reload its data unless the
		// overlay is tapped or updateSomeFlag is set.
		if (!startedFlag) {
			onPrepareData();
		}

		startedFlag = true;
		LogDebugger.info(TAG, "onStart " + mClassName);
	}

	@Override
	public void onStop() {
		super.onStop();
		runningFlag = false;

		LogDebugger.info(TAG, "onStop " + mClassName);
	}

	// 增量更新
	public void onUpdateSomeData() {
		// Clearing the flag is what keeps onResume from repeating the update.
		updateSomeFlag = false;
	}

	public void popPickPic(final int result_img, final int result_phone) {

		// Gallery and camera request codes are passed in; the base onActivityResult handles only
		// FLAG_CHOOSE_IMG, FLAG_CHOOSE_PHONE and FLAG_MODIFY_FINISH, so callers pass those to keep
		// the crop chain.
		View view = View.inflate(this, getLayoutId("qt_dialog_select_pic"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The window is moved down by the screen height and sized to ObtaVan.layoutW wide; final
		// placement depends on the dialog style's gravity.
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;

		dialog.getWindow().setAttributes(params);

		Button qt_btn_pic1 = (Button) view.findViewById(getId("qt_btn_pic1"));
		qt_btn_pic1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, result_img);
			}
		});

		Button qt_btn_pic2 = (Button) view.findViewById(getId("qt_btn_pic2"));
		qt_btn_pic2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// 先验证手机是否有sdcard
				String status = Environment.getExternalStorageState();
				// Without mounted external storage the tap only closes the dialog, with no
				// message.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					try {
						// The millisecond timestamp gives each shot a new ".png" name, saved so
						// onActivityResult can find the file.
						localTempImageFileName = "";
						localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
						File filePath = Config.FILE_PIC_SCREENSHOT;

						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT tells the camera app to write to this file URI instead of
						// returning a thumbnail.
						Uri uri = Uri.fromFile(new File(filePath, localTempImageFileName));
						// 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, result_phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		Button qt_btn_pic_cancel = (Button) view.findViewById(getId("qt_btn_pic_cancel"));
		qt_btn_pic_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void popSharePlate(final String title, final String content, final String imgUrl, final Bitmap bm, final String url) {

		View view = View.inflate(this, getLayoutId("qt_dialog_select_share"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(view);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.y = ObtaVan.screenH;
		params.width = ObtaVan.layoutW;

		dialog.getWindow().setAttributes(params);

		Button qt_btn_share1 = (Button) view.findViewById(getId("qt_btn_share1"));
		qt_btn_share1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Both buttons call ShareApi.wxShare with the same content and differ only in the
				// final boolean; null title or content become the text "null" through
				// concatenation.
				new ShareApi(mContext).wxShare(title + "", content + "", imgUrl, bm, url, false);

				dialog.dismiss();
			}
		});

		Button qt_btn_share2 = (Button) view.findViewById(getId("qt_btn_share2"));
		qt_btn_share2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new ShareApi(mContext).wxShare(title + "", content + "", imgUrl, bm, url, true);

				dialog.dismiss();
			}
		});

		Button qt_btn_pic_cancel = (Button) view.findViewById(getId("qt_btn_pic_cancel"));
		qt_btn_pic_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * State of the open card and PK dialogs: which card image is shown, the selected PK tab's rid
	 * and data, and the tab views recoloured by MSG_SHOW_PK_UPDATE.
	 */
	boolean isCardShowFace = true;
	String pkRid = "";
	String pkData = "";
	ArrayList<View> pkTabViews = new ArrayList<View>(1);

	protected void showUCardImg(Boolean isCardShowFace) {
		View layout = null;
		// Works on whatever dialog is current; when it is not a user card the two views are not
		// found and nothing changes.
		if (dialog != null && dialog.getWindow().getDecorView() != null) {
			layout = dialog.getWindow().getDecorView();

			ImageView qt_card_img_face = (ImageView) layout.findViewById(getId("qt_card_img_face"));
			ImageView qt_card_img_dcode = (ImageView) layout.findViewById(getId("qt_card_img_dcode"));

			if (qt_card_img_face != null && qt_card_img_dcode != null) {
				// 显示头像
				if (isCardShowFace) {
					qt_card_img_face.setVisibility(View.VISIBLE);
					qt_card_img_dcode.setVisibility(View.INVISIBLE);
				}
				else {
					qt_card_img_face.setVisibility(View.INVISIBLE);
					qt_card_img_dcode.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 显示用户卡片
	 */
	public void popUserCard(final UserModel custom) {

		if (custom == null) {
			return;
		}

		// If any dialog is showing, this call only dismisses it and builds no card; the card
		// appears on a later call.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		else {

			View layout = View.inflate(this, getLayoutId("qt_dialog_usercard"), null);
			dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
			dialog.setContentView(layout);
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Width is a fraction of ObtaVan.layoutW: with 900 px, landscape gives 600 and
			// portrait 810.
			if (ObtaVan.QTScreenOrientation.equals("landscape")) {
				params.width = ObtaVan.layoutW * 2 / 3;
			}
			else {
				params.width = ObtaVan.layoutW * 9 / 10;
			}

			dialog.getWindow().setAttributes(params);

			ImageView qt_card_img_close = (ImageView) layout.findViewById(getId("qt_card_img_close"));
			ImageView qt_card_img_more = (ImageView) layout.findViewById(getId("qt_card_img_more"));
			ImageView qt_card_img_face = (ImageView) layout.findViewById(getId("qt_card_img_face"));
			ImageView qt_card_img_dcode = (ImageView) layout.findViewById(getId("qt_card_img_dcode"));
			TextView qt_card_txt_name = (TextView) layout.findViewById(getId("qt_card_txt_name"));
			TextView qt_card_txt_qtid = (TextView) layout.findViewById(getId("qt_card_txt_qtid"));
			LinearLayout qt_card_plate_tools = (LinearLayout) layout.findViewById(getId("qt_card_plate_tools"));
			ImageView qt_card_img_action1 = (ImageView) layout.findViewById(getId("qt_card_img_action1"));
			ImageView qt_card_img_action2 = (ImageView) layout.findViewById(getId("qt_card_img_action2"));
			ImageView qt_card_img_action3 = (ImageView) layout.findViewById(getId("qt_card_img_action3"));
			TextView qt_card_txt_tag1 = (TextView) layout.findViewById(getId("qt_card_txt_tag1"));
			TextView qt_card_txt_tag2 = (TextView) layout.findViewById(getId("qt_card_txt_tag2"));
			TextView qt_card_txt_tag3 = (TextView) layout.findViewById(getId("qt_card_txt_tag3"));
			TextView qt_card_txt_tag4 = (TextView) layout.findViewById(getId("qt_card_txt_tag4"));
			TextView qt_card_txt_tag5 = (TextView) layout.findViewById(getId("qt_card_txt_tag5"));
			TextView qt_card_txt_tag6 = (TextView) layout.findViewById(getId("qt_card_txt_tag6"));

			isCardShowFace = true;
			// The action bar is hidden on one's own card, so the hello, invite and PK actions
			// apply only to other users.
			if (ObtaVan.getLoginInfo(this).getUserid().equals(custom.getUserid())) {
				qt_card_plate_tools.setVisibility(View.GONE);
			}
			else {
				qt_card_plate_tools.setVisibility(View.VISIBLE);
			}
			// 好友打招呼，非好友邀请
			qt_card_img_action3.setTag(custom.getUserid());

			// is_friend "1" wires the third action to doSayHello; any other value, including null,
			// wires it to doInviteFriend.
			if ("1".equals(custom.getIs_friend())) {
				qt_card_img_action3.setImageResource(getDrawableId("qt_icon_card_action4"));
				qt_card_img_action3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String fid = (String) v.getTag();

						doSayHello(fid);

					}
				});
			}
			else {
				qt_card_img_action3.setImageResource(getDrawableId("qt_icon_card_action3"));
				qt_card_img_action3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String fid = (String) v.getTag();
						doInviteFriend(fid);
					}
				});
			}

			// 二维码尺寸
			int picSize = (int) mContext.getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_card_img_user_size"));

			// 显示标题和内容
			qt_card_txt_name.setText(custom.getNickname());
			if (StringUtils.isNull(custom.getPktxt())) {
				qt_card_txt_qtid.setText("QTID:" + custom.getUserid());
			}
			else {
				qt_card_txt_qtid.setText(custom.getPktxt());
			}

			ImageLoader.getInstance().displayImage(custom.getFace_url(), qt_card_img_face, circularOptions);

			try {
				// The QR code encodes RequestConstant.getUserUrl built from app id, market code
				// and user id, drawn at the qt_card_img_user_size dimension in both directions;
				// any failure leaves the code image empty.
				String clientId = ManifestUtil.getMarketCode(mContext);
				String appId = Config.getAPPID(mContext);

				String url = RequestConstant.getUserUrl(appId, clientId, custom.getUserid());
				Bitmap bMap = DCodeUtils.Create2DCode(url + "", picSize, picSize);
				qt_card_img_dcode.setImageBitmap(bMap);
			} catch (Exception e) {

				e.printStackTrace();
			}

			qt_card_img_more.setTag(custom.getUserid());

			qt_card_img_close.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// 查看资料
			qt_card_img_more.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String uid = (String) v.getTag();
					Intent intent = new Intent(mContext, QTUserInfoActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);

					dialog.dismiss();

				}
			});

			// 切换头像和二维码
			View.OnClickListener faceClick = new View.OnClickListener() {

				public void onClick(View v) {
					// Shared by both images so tapping either flips between avatar and QR code
					// through showUCardImg.
					isCardShowFace = !isCardShowFace;
					showUCardImg(isCardShowFace);
				}
			};
			qt_card_img_face.setOnClickListener(faceClick);

			qt_card_img_dcode.setOnClickListener(faceClick);

			qt_card_img_action2.setTag(custom.getUserid());
			qt_card_img_action2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String uid = (String) v.getTag();

					// Opens the PK request with an empty rid, letting the server supply the rank
					// list.
					doShowPK(uid, "");

				}
			});

			// 查看提问
			qt_card_img_action1.setTag(custom.getUserid());
			qt_card_img_action1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String uid = (String) v.getTag();
					Intent intent = new Intent(mContext, QTMyQusListActivity.class);
					intent.putExtra("uid", uid);

					startActivity(intent);
				}
			});

			// 标签赋值
			String jsonTags = custom.getTags();

			try {
				// Tags come as a JSON array string; a parse error or null stops tag filling and
				// leaves the rest of the card intact.
				JSONArray jsonArray = new JSONArray(jsonTags);

				int tagNumber = jsonArray.length();
				for (int i = 0; i < tagNumber; i++) {

					String tagName = jsonArray.getString(i);

					// An empty tag leaves its slot untouched, so slot i always matches array index
					// i rather than the count of shown tags.
					if (StringUtils.isNull(tagName)) {
						continue;
					}

					// 随机标签背景
					int num = RandomUtil.getRandomNum(6) + 1;

					// Array indexes 0 to 5 map to the six tag views; any further tags are ignored,
					// and each gets a background named qt_icon_tagbg plus getRandomNum(6) + 1.
					if (i == 0) {
						qt_card_txt_tag1.setVisibility(View.VISIBLE);
						qt_card_txt_tag1.setText(" " + tagName + " ");
						qt_card_txt_tag1.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
					else if (i == 1) {
						qt_card_txt_tag2.setVisibility(View.VISIBLE);
						qt_card_txt_tag2.setText(" " + tagName + " ");
						qt_card_txt_tag2.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
					else if (i == 2) {
						qt_card_txt_tag3.setVisibility(View.VISIBLE);
						qt_card_txt_tag3.setText(" " + tagName + " ");
						qt_card_txt_tag3.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
					else if (i == 3) {
						qt_card_txt_tag4.setVisibility(View.VISIBLE);
						qt_card_txt_tag4.setText(" " + tagName + " ");
						qt_card_txt_tag4.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
					else if (i == 4) {
						qt_card_txt_tag5.setVisibility(View.VISIBLE);
						qt_card_txt_tag5.setText(" " + tagName + " ");
						qt_card_txt_tag5.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
					else if (i == 5) {
						qt_card_txt_tag6.setVisibility(View.VISIBLE);
						qt_card_txt_tag6.setText(" " + tagName + " ");
						qt_card_txt_tag6.setBackgroundResource(getDrawableId("qt_icon_tagbg" + num));
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public void popPKDialog(String ranks) {
		if (StringUtils.isNull(ranks)) {
			return;
		}

		// Unlike popUserCard, an open dialog is closed and the PK dialog is still built.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		View layout = View.inflate(this, getLayoutId("qt_dialog_pk"), null);
		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(layout);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		int padding = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_login_margin_size"));
		// Sized to the content area plus the qt_login_margin_size padding on each side: layoutW
		// 800 and padding 20 give 840.
		params.width = ObtaVan.layoutW + padding * 2;

		params.height = padding * 2 + ObtaVan.layoutH;

		dialog.getWindow().setAttributes(params);

		ImageView qt_pk_close = (ImageView) layout.findViewById(getId("qt_pk_close"));
		Button btn = (Button) layout.findViewById(getId("qt_pk_btn"));

		TextView txt = (TextView) layout.findViewById(getId("qt_pk_txt_showtxt"));

		LinearLayout tabContainer = (LinearLayout) layout.findViewById(getId("qt_pk_plate_tab"));

		qt_pk_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// 提交PK
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Submits the selected tab's pkData, not the button's tag; nothing happens when no
				// tab set it.
				if (!StringUtils.isNull(pkData)) {
					createPk(pkData);
				}
			}
		});

		// 解析数据
		ArrayList<PKModel> pkList = (ArrayList<PKModel>) JsonUtils.bindDataList(ranks, PKModel.class);

		// Old tabs are removed from both the container and pkTabViews so the tab highlighting
		// handler sees only this dialog's views.
		tabContainer.removeAllViews();
		if (pkTabViews != null) {
			pkTabViews.clear();
		}

		if (pkTabViews == null) {
			pkTabViews = new ArrayList<View>(1);
		}

		// The first tab is preselected: its rid and data become pkRid and pkData and its rule text
		// fills the body; an empty or unparsable list leaves no tabs and no rule.
		if (pkList != null && pkList.size() > 0) {

			for (int i = 0; i < pkList.size(); i++) {

				// 定义实例
				View baseItem = mLayoutInflater.inflate(getLayoutId("qt_pk_tab"), null, false);

				// 左文字
				TextView txtTitle = (TextView) baseItem.findViewById(getId("qt_pk_tab_txt_title"));

				txtTitle.setText(pkList.get(i).getName());

				// Only the first tab starts highlighted; the rest use the unclicked background
				// until MSG_SHOW_PK_UPDATE recolours them.
				if (i == 0) {
					pkRid = pkList.get(i).getRid();
					pkData = pkList.get(i).getData();

					btn.setTag(pkList.get(i).getData());
					baseItem.setBackgroundResource(getDrawableId("qt_rank_tab_bg"));

				}
				else {
					baseItem.setBackgroundResource(getDrawableId("qt_rank_tab_bg_unclick"));
				}

				baseItem.setTag(pkList.get(i));
				// OnClick监听
				baseItem.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						PKModel tag = (PKModel) v.getTag();
						// A tap updates the shared selection, then finds the rule text and button
						// again through the current dialog's decor view.
						pkRid = tag.getRid();
						pkData = tag.getData();

						View layout = dialog.getWindow().getDecorView();

						TextView txt = (TextView) layout.findViewById(getId("qt_pk_txt_showtxt"));
						if (txt != null) {
							txt.setText(Html.fromHtml(tag.getRule()));
						}

						Button btn = (Button) layout.findViewById(getId("qt_pk_btn"));
						btn.setTag(tag.getData());

						// 处理tab颜色
						sendMessage(MSG_SHOW_PK_UPDATE);

					}
				});

				// 一定均分
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Weight 1 on every tab gives each an equal share of the container width.
				params1.weight = 1.0f;

				tabContainer.addView(baseItem, params1);

				pkTabViews.add(baseItem);
			}

			// 规则
			txt.setText(Html.fromHtml(pkList.get(0).getRule()));
		}
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	public void sendBroadcastUpdateUI() {
		// 发送广播
		Intent filterIntent = new Intent("qt_BROADCAST_UPDATE_UI");
		BroadcastUtil.sendBroadcast(mContext, filterIntent);
	}

	public final void sendMessage(int what) {
		// All sendMessage and sendMessageDelayed variants post to mHandler, so they are callable
		// from any thread and act on the main looper; obtainMessage reuses pooled Message objects.
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	public final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	public final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delayMillis);
	}

	protected final void sendMessageDelayed(int what, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}

	protected final void sendMessageDelayed(int what, Object obj, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMillis);
	}

	protected void setContentViewSize() {
		// Requires a qt_plate_content view whose parent is a RelativeLayout; it is sized to
		// ObtaVan.layoutW by layoutH and centred.
		qt_plate_content = (LinearLayout) findViewById(getId("qt_plate_content"));
		// 使用计算
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ObtaVan.layoutW, ObtaVan.layoutH);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		qt_plate_content.setLayoutParams(layoutParams);
	}

	public void setTopbarFunc() {
		// Full pages show their own settings icon, which opens the friends page through
		// QTMainActivity.startIntent; others delegate to QTMainActivity.
		if (isFullActivity) {
			if (qt_main_topbar_img_fun_setting != null) {
				qt_main_topbar_img_fun_setting.setVisibility(View.VISIBLE);

				qt_main_topbar_img_fun_setting.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Intent intent = new Intent(mContext, QTFriendsPageActivity.class);
						QTMainActivity.getInstance().startIntent("QTFriendsPageActivity", intent);

					}
				});

			}
		}
		else {
			QTMainActivity.getInstance().setTopbarFunc();
		}
	}

	/**
	 * The icon, text and switch setters are mutually exclusive for the right side: each shows one
	 * of image, text plate or switch and hides the other two.
	 */
	public void setTopbarFunc(Drawable icon, View.OnClickListener listener) {
		if (isFullActivity) {
			if (qt_main_topbar_img_icon != null) {
				qt_main_topbar_img_fun.setImageDrawable(icon);

				// 操作按钮事件
				qt_main_topbar_img_fun.setOnClickListener(listener);

				qt_main_topbar_right_plate.setVisibility(View.GONE);
				qt_main_topbar_img_fun.setVisibility(View.VISIBLE); // 图标
				qt_main_topbar_switch_fun.setVisibility(View.GONE); // 按钮

			}
		}
		else {
			QTMainActivity.getInstance().setTopbarFunc(icon, listener);
		}
	}

	public void setTopbarFunc(String word, View.OnClickListener listener) {
		if (isFullActivity) {

			// The icon view is used as the marker that the top bar was found; the other views are
			// assumed present when it is.
			if (qt_main_topbar_img_icon != null) {// 设置文字
				qt_main_topbar_txt_fun.setText(word);

				// 操作按钮事件
				qt_main_topbar_right_plate.setOnClickListener(listener);

				qt_main_topbar_right_plate.setVisibility(View.VISIBLE); // 文字
				qt_main_topbar_img_fun.setVisibility(View.GONE); // 图标
				qt_main_topbar_switch_fun.setVisibility(View.GONE); // 按钮
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarFunc(word, listener);
		}

	}

	public void setTopbarFunc(String words1, String words2, CompoundButton.OnCheckedChangeListener changeListener, boolean isChecked) {

		if (isFullActivity) {

			if (qt_main_topbar_img_icon != null) {// 设置文字
				// words1 Yes words2 NO
				qt_main_topbar_right_plate.setVisibility(View.GONE); // 文字
				qt_main_topbar_img_fun.setVisibility(View.GONE); // 图标
				// words1 and words2 are the on and off labels; setChecked runs before the listener
				// is attached, so setting isChecked here does not fire the new listener.
				qt_main_topbar_switch_fun.setVisibility(View.VISIBLE); // 按钮

				qt_main_topbar_switch_fun.setTextOnAndOff(words1, words2);
				qt_main_topbar_switch_fun.setChecked(isChecked);

				// 操作按钮事件
				qt_main_topbar_switch_fun.setOnCheckedChangeListener(changeListener);

			}
		}
		else {
			QTMainActivity.getInstance().setTopbarFunc(words1, words2, changeListener, isChecked);
		}

	}

	/**
	 * The icon is made INVISIBLE rather than GONE, so it keeps its space while the back arrow
	 * shows.
	 */
	public void setTopbarImgBack() {
		if (isFullActivity) {

			if (qt_main_topbar_img_icon != null) {
				qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.VISIBLE);
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarImgBack();
		}

	}

	public void setTopbarImgFace(String iconUrl) {
		if (isFullActivity) {
			if (qt_main_topbar_img_icon != null) {
				qt_main_topbar_img_icon.setVisibility(View.INVISIBLE);
				qt_main_topbar_img_face.setVisibility(View.VISIBLE);

				// 新的头像地址
				ImageLoader.getInstance().displayImage(iconUrl, qt_main_topbar_img_face, circularOptions);

				qt_main_topbar_img_back.setVisibility(View.GONE);
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarImgFace(iconUrl);
		}

	}

	public void setTopbarImgIcon(Drawable icon) {
		if (isFullActivity) {

			if (qt_main_topbar_img_icon != null) {
				qt_main_topbar_img_icon.setVisibility(View.VISIBLE);
				if (icon != null) {
					qt_main_topbar_img_icon.setImageDrawable(icon);
				}

				qt_main_topbar_img_face.setVisibility(View.GONE);
				qt_main_topbar_img_back.setVisibility(View.GONE);
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarImgIcon(icon);
		}

	}

	public void setTopbarTitle(String title) {
		if (isFullActivity) {

			if (qt_main_topbar_img_icon != null) {

				// 设置标题
				qt_main_topbar_title.setText(title);
				qt_main_topbar_title.setVisibility(View.VISIBLE);
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarTitle(title);
		}

	}

	public void setTopbarTitle2(String title, String sub) {
		if (isFullActivity) {

			if (qt_main_topbar_img_icon != null) {

				// 设置标题
				qt_main_topbar_title2.setText(title);
				qt_main_topbar_title2_sub.setText(sub);

				qt_main_topbar_title2.setVisibility(View.VISIBLE);
				qt_main_topbar_title2_sub.setVisibility(View.VISIBLE);
			}
		}
		else {
			QTMainActivity.getInstance().setTopbarTitle2(title, sub);
		}

	}

	public void setUpdateSome(boolean b) {
		updateSomeFlag = b;
	}

	public void showAlertDialog(String title, String message, View.OnClickListener okClick) {
		showAlertDialog(title, message, okClick, null);
	}

	/**
	 * actionItem1 is the cancel action and actionItem2 the OK action; each runs its callback, if
	 * given, before dismissing the dialog.
	 */
	public void showAlertDialog(String title, String message, final View.OnClickListener okClick, final View.OnClickListener cancelClick) {
		View layout = View.inflate(this, getLayoutId("qt_dialog_normal"), null);

		dialog = new Dialog(this, getStyleId("qt_style_dialog_normal"));
		dialog.setContentView(layout);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		if (ObtaVan.QTScreenOrientation.equals("landscape")) {
			params.width = ObtaVan.layoutW * 2 / 3;
		}
		else {
			params.width = ObtaVan.layoutW * 9 / 10;
		}

		// y is reset to 0 so this dialog is not shifted like the picker and share dialogs.
		params.y = 0;

		dialog.getWindow().setAttributes(params);

		TextView qt_dialog_title = (TextView) layout.findViewById(getId("qt_dialog_title"));
		TextView qt_dialog_msg = (TextView) layout.findViewById(getId("qt_dialog_msg"));

		qt_dialog_title.setText(title);
		qt_dialog_msg.setText(message);

		View actionItem1 = layout.findViewById(getId("qt_date_picker_action1"));
		View actionItem2 = layout.findViewById(getId("qt_date_picker_action2"));

		actionItem1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cancelClick != null) {
					cancelClick.onClick(v);
				}
				dialog.dismiss();
			}
		});

		actionItem2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (okClick != null) {
					okClick.onClick(v);
				}
				dialog.dismiss();
			}
		});

	}

	public void showKeyBoard(View view) {

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {

				imm.showSoftInput(view, 0);
			}
		}
	}

	protected LinearLayout qt_plate_content;
	// ==========================主界面=============================
	private TextView qt_main_topbar_title; // 标题
	/**
	 * Top-bar views are filled only by init for full pages; on other pages they stay null and the
	 * top-bar setters delegate instead.
	 */
	private TextView qt_main_topbar_title2; // 标题
	private TextView qt_main_topbar_title2_sub; // 标题副
	private TextView qt_main_topbar_txt_fun; // 右侧文字

	private ImageView qt_main_topbar_img_face; // 用户头像
	private ImageView qt_main_topbar_img_back; // 返回
	private ImageView qt_main_topbar_img_icon; // 图标
	private ImageView qt_main_topbar_img_fun; // 图片
	private ImageView qt_main_topbar_img_fun_setting; // 图片

	private QTSwitchButton qt_main_topbar_switch_fun; // 按钮

	private View qt_main_topbar_right_plate;// 右侧布局

	// ===============================================================

	ProgressBar mShowBar;
	/**
	 * Overlay views created in init; the handler's progress, error and empty cases check
	 * mShowLayout before touching them.
	 */
	ImageView mShowImg;
	RelativeLayout mShowLayout;

	TextView mShowText;

	/**
	 * The default UPDATE_UI action only refreshes the top bar; subclasses override it for fuller
	 * refreshes.
	 */
	public void updateUI() {
		onRefreshTopbar();
	}

	protected void uploadPic(String path) {
		File file = new File(path);
		// A missing file ends the call with no message and no request.
		if (file.exists()) {
			ArrayList<File> files = new ArrayList<File>(1);
			files.add(file);

			sendMessage(SHOW_PROGRESS);

			QTPostRequest request = new QTPostRequest(RequestConstant.getUploadFaceUrl(), files) {

				protected void onSuccess(Map<String, String> map) {

					// The "url" value from the reply data goes to subclasses as
					// UPLOAD_IMG_SUCCESS; the success toast shows even when no data came back.
					if (map != null && map.get("data") != null) {
						String data = map.get("data");
						String url = JsonUtils.getValue(data, "url");
						sendMessage(UPLOAD_IMG_SUCCESS, url);

					}
					sendMessage(REMOVE_PROGRESS);

					ToastUtil.showToast(mContext, getStringId("qt_string_upload_success"));

				}

				protected void onFailure(Map<String, String> map) {

					if (map != null && map.get("msg") != null) {
						ToastUtil.showToast(mContext, "" + map.get("msg"));
					}
					else {
						ToastUtil.showToast(mContext, getStringId("qt_string_upload_failure"));
					}

					sendMessage(REMOVE_PROGRESS);

				}
			};
			QTRequestExecutor.doAsync(request);
		}
	}
}
