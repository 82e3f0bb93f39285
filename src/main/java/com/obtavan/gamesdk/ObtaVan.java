package com.obtavan.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;

/**
 * The SDK's entry points for the game.
 */
public class ObtaVan {

	public static String QTScreenOrientation = "portrait";

	private static Context appContext;
	private static String gameId;

	public static void registerGame(Activity activity, String gid, String orientation, boolean showLogin) {
		appContext = activity.getApplicationContext();
		gameId = gid;
		QTScreenOrientation = orientation;
	}

	public static void qt_setMIInitTab(String tab) {
	}

	public static void qt_openSNS(Context context, String tab) {
	}

	public static boolean isLogined() {
		return false;
	}

	public static void qt_loginView(Activity activity, LoginCallback callback) {
	}

	public static void qt_updateScore(Activity activity, QT_RequestCallback callback, String rid, String score) {
	}
}
