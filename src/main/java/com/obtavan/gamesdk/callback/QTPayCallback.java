package com.obtavan.gamesdk.callback;

import android.app.Activity;
import android.content.Context;

/**
 * A payment's progress: the chosen product's JSON at the start, then success or failure.
 */
public interface QTPayCallback {
	void onQTPayStart(Activity act, String pJsonStr);

	void onQTPaySuccess(Context ctx, String status, String msg, String pJsonStr);

	void onQTPayFailed(Context ctx, String status, String msg, String pJsonStr);
}
