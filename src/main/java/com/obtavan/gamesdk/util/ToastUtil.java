/*
 * Shows short toasts on the main thread, from whatever thread asks.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: the toast is posted to the main looper.
 */
public class ToastUtil {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(final Context context, final String text) {
		if (context == null || StringUtils.isNull(text)) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				// The application context keeps the toast from holding an activity that may have
				// closed by the time the post runs.
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
