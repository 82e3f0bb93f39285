package com.obtavan.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.obtavan.gamesdk.a.extend.QTPayListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.push.QTNetChangeReceiver;
import com.obtavan.gamesdk.push.QTPushConfig;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ObjectMapper;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's entry points for the game. Callbacks are delivered on the main thread.
 */
public class ObtaVan {

	public static String QTScreenOrientation = "portrait";

	public static int screenW, screenH;

	/**
	 * The SNS content panel: the screen less the root margin on each side.
	 */
	public static int layoutW, layoutH;

	private static final String SP_LOGIN = "qt_login_info";
	private static final String SP_SDK_CONFIG = "qt_sdk_config";

	private static Context appContext;
	private static String gameArea = "";
	private static SdkConfigModel sdkConfig;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return appContext;
	}

	public static void registerGame(Activity activity, String gid, String orientation, boolean showLogin) {
		appContext = activity.getApplicationContext();
		Config.APPID = gid;
		QTScreenOrientation = orientation;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int small = Math.min(dm.widthPixels, dm.heightPixels);
		int large = Math.max(dm.widthPixels, dm.heightPixels);
		boolean landscape = "landscape".equals(orientation);
		screenW = landscape ? large : small;
		screenH = landscape ? small : large;
		int marginId = ResourceUtil.getDimenId(appContext, "qt_root_margin_size");
		int margin = marginId > 0 ? appContext.getResources().getDimensionPixelSize(marginId) : 0;
		layoutW = screenW - 2 * margin;
		layoutH = screenH - 2 * margin;
		ManifestUtil.init(appContext);
		ImageLoaderUtil.init(appContext);
		Config.getDeviceId(appContext);
		Config.TOKEN = getLoginInfo(appContext).getAutokey();
		QTPushConfig.init(appContext, null);
		appContext.registerReceiver(new QTNetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		QTMIService.isMIShow = true;
		appContext.startService(new Intent(appContext, QTMIService.class));
		post(RequestConstant.getSdkConfigUrl(), "", new QT_RequestCallback() {
			public void callback(Map result) {
				if (result != null && "0".equals(result.get("code"))) {
					SPUtil.setSP(appContext, SP_SDK_CONFIG, (String) result.get("data"));
					sdkConfig = null;
				}
			}
		});
	}

	/**
	 * The SDK config the server gave last, an empty one before.
	 */
	public static SdkConfigModel getSdkConfig(Context context) {
		if (sdkConfig == null) {
			sdkConfig = (SdkConfigModel) JsonUtils.bindData(SPUtil.getSP(context, SP_SDK_CONFIG, "{}"), SdkConfigModel.class);
		}
		return sdkConfig == null ? new SdkConfigModel() : sdkConfig;
	}

	public static void qt_setMIInitTab(String tab) {
		QTMIViewManager.initTab = tab;
	}

	/**
	 * Opens the SNS window on its first tab.
	 */
	public static void qt_openSNS(Context context) {
		qt_openSNS(context, null);
	}

	/**
	 * Opens the SNS window on tab "tabN". The context may be the application's.
	 */
	public static void qt_openSNS(Context context, String tab) {
		Intent intent = new Intent(context, QTMainActivity.class);
		intent.putExtra(QTMainActivity.EXTRA_TAB, tab);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Removes the floating icon, stops its service and closes the SNS window.
	 */
	public static void qt_closeSNS() {
		QTMIViewManager.setMIDestroy();
		QTMIViewManager.doRemoveMI();
		if (appContext != null) {
			appContext.stopService(new Intent(appContext, QTMIService.class));
		}
		if (QTMainActivity.getInstance() != null) {
			QTMainActivity.getInstance().doClose();
		}
	}

	/**
	 * Opens the shop; with gamePays a product is handed to callback.onQTPayStart for the game's own
	 * pay (the GameSalad button's UU pay), else the SDK pays it.
	 */
	public static void qt_openShop(Context context, QTPayCallback callback, boolean gamePays) {
		QTPayListActivity.setQTPayCallback(callback, !gamePays);
		Intent intent = new Intent(context, QTPayListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hides the floating icon while an SDK screen is open, and shows it again.
	 */
	public static void setMIShow(boolean show) {
		QTMIViewManager.setNeedShow(show);
	}

	/**
	 * Whether there is anything unread: new activities, community messages, friend requests or
	 * chat messages.
	 */
	public static boolean qt_isHavePushMsg(Context context) {
		return SPUtil.getSP(context, "KEY_NEW_ACT_NUM", 0) + SPUtil.getSP(context, "KEY_MSG_CC_NUM", 0)
				+ SPUtil.getSP(context, "KEY_MSG_ADD_FRIENDS", 0) + SPUtil.getSP(context, "qt_m_link_n", 0) > 0;
	}

	/**
	 * The stored login, an empty one when nobody is signed in.
	 */
	public static LoginInfoModel getLoginInfo(Context context) {
		LoginInfoModel info = (LoginInfoModel) JsonUtils.bindData(SPUtil.getSP(context, SP_LOGIN, "{}"), LoginInfoModel.class);
		return info == null ? new LoginInfoModel() : info;
	}

	/**
	 * Keeps the login; a new user's push topic replaces the last one's, which signing out drops.
	 */
	public static void setLoginInfo(Context context, LoginInfoModel info) {
		String lastUid = getLoginInfo(context).getUserid();
		SPUtil.setSP(context, SP_LOGIN, ObjectMapper.bindJson(info));
		Config.TOKEN = info.getAutokey();
		if (!info.getUserid().equals(lastUid)) {
			if (StringUtils.isNull(info.getUserid())) {
				QTPushConfig.deletePushTopic(context, QTPushConfig.getUserTopic(context, lastUid), context.getPackageName());
			} else {
				QTPushConfig.addPushTopic(context, QTPushConfig.getUserTopic(context, info.getUserid()), context.getPackageName());
			}
			QTPushConfig.BroadcastPushUpdateTopic(context);
		}
		// the icon's "not signed in" flag follows, redrawn on the main thread
		QTMIViewManager.setNeedShow(QTMIViewManager.needShow);
		mainHandler.post(new Runnable() {
			public void run() {
				QTMIViewManager.updatePosition();
			}
		});
	}

	public static boolean isLogined() {
		return appContext != null && !StringUtils.isNull(getLoginInfo(appContext).getAutokey());
	}

	public static void qt_loginView(Activity activity, LoginCallback callback) {
		new QTLoginDialog(activity, callback).show();
	}

	public static void qt_logout(Context context, QT_RequestCallback callback) {
		setLoginInfo(context, new LoginInfoModel());
		ToastUtil.showToast(context, ResourceUtil.getStringId(context, "qt_string_logout_success"));
		if (callback != null) {
			Map result = new HashMap();
			result.put("code", "0");
			deliver(callback, result);
		}
	}

	/**
	 * The server no longer knows the user's token: signs out, shows why and closes the SNS window.
	 * Called from worker threads.
	 */
	public static void qt_errorLogout(final Context context, final String msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				setLoginInfo(context, new LoginInfoModel());
				ToastUtil.showToast(context, msg);
				if (QTMainActivity.getInstance() != null) {
					QTMainActivity.getInstance().doClose();
				}
			}
		});
	}

	public static void qt_updateScore(Activity activity, QT_RequestCallback callback, String rid, String score) {
		qt_updateScore(activity, callback, new String[] { rid }, new String[] { score }, null);
	}

	public static void qt_updateScore(Activity activity, QT_RequestCallback callback, String[] rids, String[] scores) {
		qt_updateScore(activity, callback, rids, scores, null);
	}

	/**
	 * Sends one score per ranking id, with an extra value for each when extras is given.
	 */
	public static void qt_updateScore(Activity activity, QT_RequestCallback callback, String[] rids, String[] scores,
			String[] extras) {
		String body = "rid=" + join(rids) + "&score=" + join(scores) + "&ext=" + (extras == null ? "" : join(extras));
		post(RequestConstant.getScoreUrl(), des3(body), callback);
	}

	public static void qt_setGameArea(String area) {
		gameArea = area;
	}

	/**
	 * Saves the signed-in user's data for this game and area.
	 */
	public static void qt_GameSaveData(Activity activity, QT_RequestCallback callback, String data) {
		post(RequestConstant.getGameSaveUrl(), des3("area=" + gameArea + "&data=" + EncoderUtil.encode(data)), callback);
	}

	/**
	 * Loads it back: the result holds gid, uid, data and dtime (unix seconds).
	 */
	public static void qt_GameLoadData(Activity activity, QT_RequestCallback callback) {
		post(RequestConstant.getGameLoadUrl(), "area=" + gameArea, callback);
	}

	/**
	 * The shop's products: data holds {"notice", "products"}.
	 */
	public static void qt_getPayListMsg(Activity activity, QT_RequestCallback callback) {
		post(RequestConstant.getPayListUrl(), "", callback);
	}

	public static void qt_payProductByObtaVan(Activity activity, String productName, QTPayCallback callback) {
		pay(activity, "name=" + productName, callback);
	}

	public static void qt_payProductByObtaVan(Activity activity, String orderId, String productId, String money,
			String ext, QTPayCallback callback) {
		pay(activity, "oid=" + orderId + "&pid=" + productId + "&money=" + money + "&ext=" + EncoderUtil.encode(ext),
				callback);
	}

	/**
	 * Orders and pays; the callback gets the order's JSON.
	 */
	private static void pay(final Activity activity, String body, final QTPayCallback callback) {
		post(RequestConstant.getPayUrl(), body, new QT_RequestCallback() {
			public void callback(Map result) {
				if (result == null) {
					callback.onQTPayFailed(activity, "-1", "", "");
				} else if ("0".equals(result.get("code"))) {
					callback.onQTPaySuccess(activity, "0", (String) result.get("msg"), (String) result.get("data"));
				} else {
					callback.onQTPayFailed(activity, (String) result.get("code"), (String) result.get("msg"),
							(String) result.get("data"));
				}
			}
		});
	}

	static String des3(String plain) {
		try {
			return DESUtil.des3encrypt(plain, Config.RANDOM_KEY);
		} catch (Exception e) {
			return "";
		}
	}

	private static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Posts on a worker thread and hands the answer to the callback on the main thread: code, msg
	 * and data, plus data's own fields when it is a JSON object; null when the server could not be
	 * reached. An unknown token ("1001") signs the user out.
	 */
	static void post(String url, String body, final QT_RequestCallback callback) {
		QTRequestExecutor.doAsync(new QTPostRequest(url, body) {
			protected void onSuccess(Map<String, String> data) {
				deliver(callback, data);
			}

			protected void onFailure(Map<String, String> data) {
				if (data != null && "1001".equals(data.get("code"))) {
					qt_errorLogout(appContext, data.get("msg"));
				}
				deliver(callback, data);
			}
		});
	}

	private static void deliver(final QT_RequestCallback callback, Map data) {
		final Map result = data == null ? null : new HashMap(data);
		if (result != null) {
			putFields(result, (String) result.get("data"));
		}
		mainHandler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}

	/**
	 * Puts each field of the JSON object into the map as text; nothing when json is no object.
	 */
	static void putFields(Map map, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			for (Iterator it = obj.keys(); it.hasNext();) {
				String key = (String) it.next();
				map.put(key, obj.get(key).toString());
			}
		} catch (Exception e) {
		}
	}
}
