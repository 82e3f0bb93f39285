package com.pay.tocpp;

import android.app.Activity;

import com.pay.base.OrderInfo;

/**
 * Hands pay and login events from Java to the engine's native side (the "game" library).
 */
public class tocpp {

	public static Activity mainActivity;

	public static void synPaySuccess(OrderInfo orderinfo) {
		nativeSynPaySuccess(orderinfo.getOrderNo(), orderinfo.getSerialNo());
	}

	public static void synPayFail() {
		nativeSynPayFail();
	}

	public static void loginSuccess() {
		nativeLoginSuccess();
	}

	public static void loginFail() {
		nativeLoginFail();
	}

	private static native void nativeSynPaySuccess(String orderNo, String serialNo);

	private static native void nativeSynPayFail();

	private static native void nativeLoginSuccess();

	private static native void nativeLoginFail();
}
