/*
 * Tracks connectivity changes by checking whether any network the ConnectivityManager reports is
 * CONNECTED, and stores the result in a shared static flag. When a connection is found it asks for
 * a quick push restart through a delayed broadcast tagged with this app's package name.
 */
package com.obtavan.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.LogDebugger;

/** 监听网络的变化情况 的广播接收器 */
public class QTNetChangeReceiver extends BroadcastReceiver {
	/**
	 * Process-wide result of the latest onReceive; it starts false and each broadcast overwrites
	 * it, so it reflects only the most recent check.
	 */
	public static boolean isConnected = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (connectivity != null) {
			NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
			if (netInfo != null) {
				// Stops at the first CONNECTED entry; a null manager or a null or empty array
				// leaves connected false.
				for (int i = 0; i < netInfo.length && connected == false; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
					}
				}
			}
		}
		LogDebugger.info("GSNetChangeReceiver", "onReceive " + connected
				+ " isStop " + QTPushService.isStop);
		if (connected) {
			isConnected = true;
			Intent i = new Intent(
					QTPushConfig.PUSH_ACTION_QUICK_RESTART);
			i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE,
					context.getPackageName());
			// The restart request is sent with a delay argument of 2000 rather than at once;
			// nothing is broadcast when no network is connected.
			BroadcastUtil.sendBroadcastDelayed(context,
					i, 2000);
		} else {
			isConnected = false;
		}

	}

}
