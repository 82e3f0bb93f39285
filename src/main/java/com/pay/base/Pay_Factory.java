/*
 * Chooses the payment backend: factory(Activity) asks getProvidersName for a source string, and
 * factory(Activity, String) maps it to a Pay_Connection whose constructor also sets
 * Pay_Connection.Instance.
 */
package com.pay.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.pay.ydmm.YDMM;

public class Pay_Factory {

	public static String PAY_SOURCE_UNKNOWN = "unknown";
	public static String PAY_SOURCE_GFAN = "gfan";
	public static String PAY_SOURCE_ND91 = "nd91";
	public static String PAY_SOURCE_ALIX = "alix";
	public static String PAY_SOURCE_GOOGLEPLAY = "googleplay";
	public static String PAY_SOURCE_YEEPAY = "yeepay";
	public static String PAY_SOURCE_MM = "mm";
	public static String PAY_SOURCE_WO = "wo";

	public String getNativePhoneNumber(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	/**
	 * Returns the fixed value "wo" whatever the activity.
	 */
	public static String getProvidersName(Activity activity) {
		String ProvidersName;
		ProvidersName = "wo";
		return ProvidersName;
	}

	public static Pay_Connection factory(Activity activity) {
		return factory(activity, getProvidersName(activity));
	}

	/**
	 * Each branch constructs a YDMM, so "mm", "wo" and "gfan" all yield one; equals is called on
	 * the constant, so a null source reaches the else branch instead of throwing.
	 */
	public static Pay_Connection factory(Activity activity, String source) {
		if (PAY_SOURCE_MM.equals(source)) {
			return new YDMM(activity);
		} else if (PAY_SOURCE_WO.equals(source)) {
			return new YDMM(activity);
		} else {
			return new YDMM(activity);
		}
	}
}
