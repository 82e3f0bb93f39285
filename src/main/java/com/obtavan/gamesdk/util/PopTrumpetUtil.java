/*
 * Shows a scrolling text banner as an overlay window near the top of the screen while this app's
 * task is in front. The static show calls share one lazily built instance, which stores the text
 * and posts SHOW_TOAST to a main-looper handler. doShow then fills the view, adds the window and
 * starts a SHOW_SCROLL loop. That loop ends, and mDestroyer removes the window, when the text has
 * no next step or QTMIService.isInGame is false.
 */
package com.obtavan.gamesdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.widget.AutoScrollTextView;

import java.util.List;

public class PopTrumpetUtil {
	private static final int TOAST_TYPE_NORMAL = 0;

	public static final long LENGTH_SHORT = 2000;

	public static final long LENGTH_LONG = 3000;

	public static final long LENGTH_EXTRA_LONG = 5000;

	private static final String TAG = "PopTrumpetUtil";

	public PopTrumpetUtil(Context ctx, int type) {
		LogDebugger.info(TAG, "PopTrumpetUtil " + type);
		this.ctx = ctx;
		mWindowMgr = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// TYPE_PHONE puts the banner above other apps. FLAG_NOT_FOCUSABLE with
		// FLAG_NOT_TOUCH_MODAL leaves key focus and outside touches with the windows behind it.
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mParams.windowAnimations = android.R.style.Animation_Toast;
		// With screenW 1080 and screenH 1920, the banner is 720 px wide and sits 384 px below the
		// top.
		mParams.width = 2 * ObtaVan.screenW / 3;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.y = ObtaVan.screenH * 2 / 10;

		initViews(ctx, type);

	}

	private final int SHOW_TOAST = 0x384;

	private final int SHOW_SCROLL = 0x386;
	private static PopTrumpetUtil trumpet;

	/**
	 * The class lock makes concurrent first calls build only one instance, and the context of that
	 * first call is the one kept.
	 */
	private static PopTrumpetUtil getInstance(Context context) {
		synchronized (PopTrumpetUtil.class) {
			if (trumpet == null) {
				trumpet = new PopTrumpetUtil(context, TOAST_TYPE_NORMAL);
			}
			return trumpet;
		}
	}

	AutoScrollTextView mAutoScrollTextView;

	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				doShow(showText, duration * 10);
				break;
			case SHOW_SCROLL:
				if (mAutoScrollTextView != null) {
					// Each tick draws one step, and the next tick is queued 15 ms later only while
					// steps remain and the game flag holds.
					if (mAutoScrollTextView.onDrawNextStep()
							&& QTMIService.isInGame) {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(SHOW_SCROLL), 15);
					} else {
						mHandler.post(mDestroyer);
					}
				}
				break;
			}
		}
	};
	Runnable mDestroyer = new Runnable() {

		@Override
		public void run() {
			hide();
		}
	};
	private View mContentView;
	private WindowManager mWindowMgr;
	private WindowManager.LayoutParams mParams;
	long duration;
	CharSequence showText;

	final void hide() {
		LogDebugger.info(TAG, "hide ");
		try {
			if (mAutoScrollTextView != null) {
				mAutoScrollTextView.reset();
			}
			// removeView throws IllegalArgumentException when the view is not attached, for
			// example on a second hide, and that case is swallowed.
			mWindowMgr.removeView(mContentView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static void hideAllToast() {
		if (trumpet != null) {
			trumpet.hide();
		}
	}

	private void initViews(Context context, int type) {
		LogDebugger.info(TAG, "initViews " + type);

		mContentView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "qt_pop_trumpet_layout"),
				null);
		mAutoScrollTextView = ((AutoScrollTextView) mContentView
				.findViewById(ResourceUtil.getId(context,
						"qt_pop_trumpet_scrolltext")));
	}

	public static void showToast(Context context, CharSequence str,
			long duration) {

		getInstance(context).show(str, duration);
	}

	public static void showTrumpet(Context context, int textId) {
		showTrumpet(context, textId, LENGTH_SHORT);
	}

	public static void showTrumpet(Context context, int textId,
			long duration) {
		String string = context.getResources().getString(textId);
		getInstance(context).show(string, duration);
	}

	public static void showTrumpet(Context context, CharSequence string) {
		getInstance(context).show(string, LENGTH_SHORT);
	}

	Context ctx;

	/**
	 * Returns true only when the top activity of the front task belongs to this package. A null
	 * ctx or any exception gives false.
	 */
	protected boolean checkInGame() {
		if (ctx != null) {
			try {
				String pkgName = ctx.getPackageName();
				ActivityManager mgr = (ActivityManager) ctx
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningTaskInfo> runningTasks = mgr
						.getRunningTasks(1);
				if (!runningTasks.isEmpty()) {
					RunningTaskInfo top = runningTasks.get(0);
					if (pkgName.equals(top.topActivity.getPackageName())) {
						// In the game
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	public void doShow(CharSequence str, long duration) {
		if (checkInGame()) {
			if (mAutoScrollTextView.setShowText(str.toString())) {
				try {
					// Cancels a pending mDestroyer so it cannot remove the window about to be
					// added. SHOW_SCROLL is queued first, but this runs on the main looper, so it
					// is handled after addView returns.
					mHandler.removeCallbacks(mDestroyer);
					mHandler.sendMessage(mHandler.obtainMessage(SHOW_SCROLL));

					mWindowMgr.addView(mContentView, mParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// 不在游戏界面,不显示喇叭消息
			try {
				mHandler.post(mDestroyer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void show(CharSequence str, long duration) {
		// A second show before SHOW_TOAST is handled overwrites these fields, so both queued
		// messages use the latest text.
		this.showText = str;
		this.duration = duration;
		mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));

	}

}
