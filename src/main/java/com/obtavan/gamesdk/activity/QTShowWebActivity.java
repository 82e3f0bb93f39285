/*
 * Shows a web page in a WebView and links it to the app's image viewer and to other apps. init
 * reads "url", "title" and "shareTxt" from the Intent, configures and loads the WebView, and
 * builds the top bar with an optional share button. On each page start MyWebViewClient injects a
 * script that makes every image clickable; a click calls showBigImages through the "obtavan"
 * bridge, which cleans the URL list and opens QTShowImgsActivity. MyWebChromeClient swaps the
 * WebView for a full-screen container while a custom view is shown, and the back key leaves that
 * state first.
 */
package com.obtavan.gamesdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.PhoneUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.net.URLDecoder;

@SuppressWarnings("deprecation")
public class QTShowWebActivity extends BaseActivity {

	WebView mWebView;
	/**
	 * Set by onShowCustomView and cleared by onHideCustomView; inCustomView treats non-null as the
	 * full-screen state.
	 */
	View mCustomView = null;
	CustomViewCallback mCustomViewCallback;//调用者提供的callback对象。  
	FrameLayout mFullscreenContainer;//存放全屏视频的容器。  
	/**
	 * Starts empty and is replaced by the Intent extra, then by StringUtils.getUrlWithSuffix. The
	 * share button builds its link from this final value.
	 */
	String url = "";
	private FrameLayout mContentView;
	MyWebChromeClient mMyWebChromeClient;
	MyWebViewClient mMyWebViewClient;
	
	private String title = "";
	
	/**
	 * This script is injected on page start and assigns window.onload, so a later assignment by
	 * the page itself would replace it. Its first 'small/' is stripped from every image src, and
	 * the URLs are joined with commas and no trailing comma. For example, "a/small/1.jpg" and
	 * "b/small/2.jpg" give "a/1.jpg,b/2.jpg". "obtavan" must match the bridge name registered in
	 * init.
	 */
	String insertJavaScript = "javascript:window.onload=function(){"
			+"var imgs = document.getElementsByTagName('img');"
			+"var imgUrls = '';"
			+"for(var i=0; i<imgs.length; i++) { "
				+"imgUrls += imgs[i].getAttribute('src').replace('small/','') + (i+1 == imgs.length ? '' : ','); "
				+"imgs[i].onclick = function() {"
					+"showBig(this);"
				+"};"
			+"}"
			+"function showBig(obj){"
				+"obtavan.showBigImages(obj.getAttribute('src').replace('small/',''),imgUrls);"
			+"};"
		+"}";

	/**
	 * A non-empty value makes onRefreshTopbar add the share button and becomes the shared text.
	 */
	String shareTxt = "";

	/**
	 * Reads this package's label from the PackageManager; the share button uses it as the share
	 * title.
	 */
	public String getApplicationName() {
		String applicationName = null;
	    PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try {
	         packageManager = getApplicationContext().getPackageManager();
	         applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        applicationInfo = null;
	    }
	    applicationName =(String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}
	
	// 退出全屏视频播放
	public void hideCustomView() {
		// Goes through the chrome client so that leaving full screen from the back key runs the
		// same teardown as when the WebView ends it.
		mMyWebChromeClient.onHideCustomView();
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			shareTxt = intent.getStringExtra("shareTxt");
			// Applied right after reading the extras, so both the first load and the share link
			// use the suffixed URL.
			url = StringUtils.getUrlWithSuffix(this, url);
		}

		mFullscreenContainer = (FrameLayout) rootView.findViewById(getId("qt_web_fullscreen"));
		mContentView = (FrameLayout) rootView.findViewById(getId("qt_web_custom"));
		mWebView = (WebView) rootView.findViewById(getId("qt_web_show_url"));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 设置可以支持脚本
		// 设置优先级为高
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		// Together with overview mode, a wide page is laid out at its own viewport width and
		// zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		// The bridge is registered only from API 17, where @JavascriptInterface exposes the
		// method. Below that, the script finds no obtavan object.
		if (PhoneUtils.getPhoneAndroidSDK() >= 17) {
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void showBigImages(String startUrl, String urls) {
					// Forwards both strings unchanged. Calls through a JavaScript bridge arrive on
					// a WebView thread, not the main thread.
					QTShowWebActivity.this.showBigImages(startUrl, urls);
				}
			}, "obtavan");
		}
		// Both clients keep a reference to this activity so their callbacks can reach its fields
		// and methods.
		mMyWebViewClient = new MyWebViewClient(this);
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);

		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示 
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);

		// Loading happens after both clients are set, so the first page start already triggers the
		// progress display and script injection.
		mWebView.loadUrl(url);
		onRefreshTopbar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already in place while the base class creates the
		// activity.
		isFullActivity = true;
		super.onCreate(savedInstanceState);

		if(PhoneUtils.getPhoneAndroidSDK() >= 14)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

	}

	@Override
	public void onDestroy() {
		try {
			if (mWebView != null) {
				// Teardown runs in order: load a blank page, remove child views, hide, destroy,
				// then detach from rootView. Clearing the field makes the null checks in onPause
				// and onStop skip the WebView. Any exception is printed, and super.onDestroy still
				// runs.
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if(rootView != null)
					rootView.removeView(mWebView);

				mWebView = null;
			}
		} catch (Exception ex) {
			 ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While a custom view is shown, Back only leaves full screen and the key is consumed;
		// otherwise the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && inCustomView()) {
			hideCustomView();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	class MyWebChromeClient extends WebChromeClient {
		final QTShowWebActivity activity;
		MyWebChromeClient(QTShowWebActivity activity){
			this.activity = activity;
		}
		@Override
		public void onCloseWindow(WebView window) {
			// A page's request to close its window finishes the whole activity.
			activity.finish();
		}

		//WebChromeClient类用于处理JavaScript对话（alert（），confirm（）等），获取页面加载进度，接收网页标题等。setWebChromeClient：设置子类的回调函数，用于处理弹出消息框、标题、进度条等。
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts become toasts and are cancelled at once, so the script resumes without a
			// dialog; returning true tells the WebView the alert is handled.
			if (message != null) {
				ToastUtil.showToast(
						activity, message);
			}
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Every exit resolves the result. OK confirms, so confirm() returns true in the page,
			// while the Cancel button and dismissing the dialog both cancel and return false.
			// Without the cancel listener, the page's script would stay blocked.
			AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext());
			b2.setTitle(ResourceUtil.getStringId(activity,"qt_string_pls_confirm"))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					})
					.setNeutralButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							result.cancel();
						}
					});
			b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			b2.show();
			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			activity.mWebView.setVisibility(View.GONE);// 若已有全屏视图，则立即结束本次请求
			if (activity.mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			try{
				// The view goes into the full-screen container, and the callback is kept so
				// onHideCustomView can report when the view is gone.
				activity.mFullscreenContainer.addView(view);
				activity.mCustomView = view;
				activity.mCustomViewCallback = callback;
				activity.mFullscreenContainer.setVisibility(View.VISIBLE);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		public void onHideCustomView() {
			if (activity.mCustomView == null)// 不是全屏播放状态
				return;
			// mCustomView is cleared before the callback runs, so inCustomView already reports
			// false; the WebView is shown again last.
			activity.mCustomView.setVisibility(View.GONE);
			try{
				activity.mFullscreenContainer.removeView(activity.mCustomView);
				activity.mCustomView =  null;
				activity.mFullscreenContainer.setVisibility(View.GONE);
				activity.mCustomViewCallback.onCustomViewHidden();
				activity.mWebView.setVisibility(View.VISIBLE);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

	}

	class MyWebViewClient extends WebViewClient {
		final QTShowWebActivity  activity;
		MyWebViewClient(QTShowWebActivity  activity){
			this.activity = activity;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This is paired with sendMessage(SHOW_PROGRESS) in onPageStarted.
			activity.sendMessage(REMOVE_PROGRESS);
		}

		// Called when a page starts loading.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted "+url);
			if(!StringUtils.isNull(url) && url.toLowerCase().endsWith(".apk")){
				activity.openBrowser(url);
			}else{
				activity.sendMessage(SHOW_PROGRESS);
				
				// Injecting at page start installs window.onload before the page finishes, so the
				// image handlers attach once every image is in the document.
				view.loadUrl(insertJavaScript);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String str = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>";
			// The failed page is replaced by an inline HTML notice centred in the view, loaded as
			// UTF-8.
			activity.mWebView.loadData(str, "text/html; charset=UTF-8",
					"UTF-8");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			handler.cancel();//拒绝无效的安全证书
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			//http/https采用本页面解析
			if(url.startsWith("http:") || url.startsWith("https:")){
				// Loading the URL here and returning true keeps navigation inside this WebView.
				view.loadUrl(url); 
			}else {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Splitting on "?body=" separates an SMS target from its text:
					// "sms:123?body=hi%20there" yields ACTION_SENDTO to "sms:123" with sms_body
					// "hi there". Every other scheme opens with ACTION_VIEW.
					String[] str = url.split("\\?body=");
					if(scheme.equalsIgnoreCase("sms") && str.length>1){
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(str[0]));
						intent.putExtra("sms_body", URLDecoder.decode(str[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// Any failure, such as having no app for the scheme, is swallowed and the
					// navigation is dropped.
					view.getContext().startActivity(intent);
				}catch (Exception e) {

				}
			}

			// Always true, so the WebView never navigates on its own.
			return true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			try {
				// Calls WebView.onPause by reflection; if the method is absent, getMethod throws
				// and the error is only printed.
				mWebView.getClass().getMethod("onPause")
				.invoke(mWebView, (Object[]) null);// api小于11自动忽略了 故可以用
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
		// The share button appears only when shareTxt is non-empty. A click shares the app name as
		// title, shareTxt as text and the URL run through StringUtils.getUrlWithShare.
		if(!StringUtils.isNull(shareTxt))
			setTopbarFunc(getDrawable(getDrawableId("qt_icon_share")), new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final String title = getApplicationName();

					final String rawUrl = StringUtils.getUrlWithShare(QTShowWebActivity.this, url);
					popSharePlate(title, shareTxt+"", "", null, rawUrl);

				}		
			});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The same reflective call as in onPause, here for onResume.
			mWebView.getClass().getMethod("onResume")
					.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
		    e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		if (mWebView != null) {
			// Stops any page still loading once the activity is no longer visible.
			mWebView.stopLoading();
		}
		super.onStop();
	}

	public void openBrowser(String str) {
		try {
			// start Activity
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(str));
			// Exceptions, such as having no app that can handle the URL, are printed and not
			// thrown.
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showBigImages(String startUrl, String urls){
		// Makes two passes over the comma-split list: the first counts non-empty entries to size
		// the array, and the second copies them and finds startUrl's index. For "a,,b,a" with
		// startUrl "a", the array is [a, b, a] and the index is 2, because a later match
		// overwrites an earlier one. With no match, the viewer opens at 0.
		if(StringUtils.isNull(urls)) return;
		String[] arrUrls =  urls.split(",");
		int wellUrls = 0;
		int indexBegin = 0;
		for (int i = 0, iLen = arrUrls.length; i < iLen; i++ ) {
			if(!StringUtils.isNull(arrUrls[i]))
				wellUrls++;
		}
		if(wellUrls <= 0) return;
		String[] newArrUrls =  new String[wellUrls];

		int count = 0;
		for (int i = 0, iLen = arrUrls.length; i < iLen; i++ ) {
			if(!StringUtils.isNull(arrUrls[i])){
				newArrUrls[count] = arrUrls[i];

				if(arrUrls[i].equals(startUrl))
					indexBegin = count;

				count++;
			}
		}

		// Only "imageUrls" and "imageindex" are passed, so QTShowImgsActivity gets no captions and
		// hides every footer. The launch goes through QTMainActivity's instance rather than this
		// activity.
		Intent intent = new Intent(mContext, QTShowImgsActivity.class);
		intent.putExtra("imageUrls", newArrUrls);
		intent.putExtra("imageindex", indexBegin);
		QTMainActivity.getInstance().startFullIntent(intent);
	}
}
