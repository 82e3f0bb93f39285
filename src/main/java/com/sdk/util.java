package com.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mm.sdk.platformtools.Util;

public class util {

	/**
	 * The active network's type plus one, or 0 when the device is offline.
	 */
	public static int netState() {
		ConnectivityManager cm = (ConnectivityManager) sns_bridge.m_Activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() + 1;
	}

	/**
	 * The bitmap as image bytes; null for no bitmap, such as a file that does not decode.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return bmp == null ? null : Util.bmpToByteArray(bmp, needRecycle);
	}
}
