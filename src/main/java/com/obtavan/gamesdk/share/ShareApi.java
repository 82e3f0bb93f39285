/*
 * Wraps the WeChat SDK handle for direct sharing. Each constructor ends in init, which creates and
 * registers the IWXAPI and caches three flags: app installed, API supported and timeline
 * supported. wxShare checks those flags in order, fills in a missing title and hands the work to
 * WebchatShareService.share. weixinAppKey, scheme and host are static, so the last instance to run
 * init sets them for every instance. handleAppIntent passes incoming intents to the SDK handle
 * once one exists.
 */
package com.obtavan.gamesdk.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obtavan.gamesdk.share.wechat.WebchatShareService;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 可以实现直接进行分享
 */
public class ShareApi {
	private Context mCtx;
	private IWXAPI mWxApi;
	public static String weixinAppKey = "YOUR_WX_APP_ID";
	private boolean mWxInstall;
	private boolean mWxApiSupport;
	private boolean mWxSupportTimeLine;
	public static String scheme,host;

	private static String TAG = "ShareApi";


	public ShareApi(Context ctx) {
		// The stored value under "qt_wx_appid" is looked up with the placeholder id as the
		// fallback, and init then writes it to the static field again.
		this.weixinAppKey = SPUtil.getSP(ctx,"qt_wx_appid","YOUR_WX_APP_ID");
		init(ctx, weixinAppKey, "", "");
	}

	public ShareApi(Context ctx, String wxAppKey) {
		init(ctx, wxAppKey, "", "");
	}

	public ShareApi(Context ctx, String wxAppKey, String scheme, String host) {
		init(ctx, wxAppKey, scheme, host);
	}

	public void handleAppIntent(Intent intent, IWXAPIEventHandler handler) {
		// Shows true or false for whether init created an SDK handle, which needs a non-empty app
		// key.
		ToastUtil.showToast(mCtx,"handleAppIntent"+(mWxApi!=null));
		if (mWxApi != null) {
			mWxApi.handleIntent(intent, handler);
		}
	}

	/**
	 * 初始化数据
	 *
	 * @param appKey
	 */
	public void init(Context ctx, String appKey, String scheme, String host) {
		mCtx = ctx;
		this.weixinAppKey = appKey;
		this.scheme = scheme;
		this.host = host;
		// With an empty key, mWxApi stays null and all three flags stay false, so wxShare stops at
		// the not-installed toast.
		if (!TextUtils.isEmpty(appKey)) {
			mWxApi = WXAPIFactory.createWXAPI(ctx, appKey, false);
			mWxApi.registerApp(appKey);
			mWxInstall = mWxApi.isWXAppInstalled();
			mWxApiSupport = mWxApi.isWXAppSupportAPI();
			// Timeline sharing counts as supported only when the reported SDK level is at least
			// the constant 0x21020001.
			mWxSupportTimeLine = mWxApi.getWXAppSupportAPI() >= 0x21020001;
			LogDebugger.info(TAG, "wx api install:" + mWxInstall);
			LogDebugger.info(TAG, "wx api support:" + mWxApiSupport);
			LogDebugger.info(TAG, "wx api timeline:" + mWxSupportTimeLine);
		}
	}

	/**
	 * 分享
	 *
	 * @param title
	 * @param description
	 * @param localUrl
	 * @param bitmap
	 * @param url
	 */
	public void wxShare(String title, String description, String localUrl, Bitmap bitmap, String url, boolean isTimeLine) {
		// The checks run from broadest to narrowest, and the first one that fails shows its string
		// resource and ends the share.
		if (!mWxInstall) {
			ToastUtil.showToast(mCtx,mCtx.getResources().getString(ResourceUtil.getStringId(mCtx, "qt_string_share_wx_notinstall")));
			return;
		}
		if (!mWxApiSupport) {
			ToastUtil.showToast(mCtx,mCtx.getResources().getString(ResourceUtil.getStringId(mCtx, "qt_string_share_wx_notapisupport")));
			return;
		}
		if (isTimeLine && !mWxSupportTimeLine) {
			ToastUtil.showToast(mCtx,mCtx.getResources().getString(ResourceUtil.getStringId(mCtx, "qt_string_share_wx_nottimelinesupport")));
			return;
		}
		// An empty title becomes the app's label. If that lookup throws, the title stays as it was
		// passed.
		if (TextUtils.isEmpty(title)) {
			try {
				title = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).applicationInfo.loadLabel(mCtx.getPackageManager()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The boolean that share returns is dropped, so callers cannot tell whether sendReq
		// succeeded.
		WebchatShareService.share(mCtx, mWxApi, title, description, localUrl, bitmap, url, isTimeLine);
	}

	/**
	 * 分享
	 *
	 * @param title
	 * @param description
	 * @param localUrl
	 * @param url
	 */
	public void wxShare(String title, String description, String localUrl, String url, boolean isTimeLine) {
		// Same as the full overload, with no bitmap, so the image can only come from localUrl.
		wxShare(title, description, localUrl, null, url, isTimeLine);
	}
}
