/*
 * Reads device facts: the API level, model and release strings from Build, and a carrier category
 * matched from the prefix of the SIM subscriber id.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtils {
	public static final String IMSI_UNKNOWN = "IMSI_UNKNOWN";
	public static final String IMSI_MOBILE = "IMSI_MOBILE";
	public static final String IMSI_UNICOM = "IMSI_UNICOM";
	public static final String IMSI_TELECOM = "IMSI_TELECOM";

	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string, and if it does not parse, 0 is returned.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getIMSI(Context ctx) {
		String ret = IMSI_UNKNOWN;
		if (ctx == null) {
			return ret;
		}

		try {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id or a SecurityException from a missing permission lands in the catch and
			// leaves IMSI_UNKNOWN, as does an unmatched prefix.
			String imsi = telephonyManager.getSubscriberId();

			if (imsi.startsWith("46000") || imsi.startsWith("46002"))
			{
				ret = IMSI_MOBILE;
			} else if (imsi.startsWith("46001")) {
				ret = IMSI_UNICOM;
			} else if (imsi.startsWith("46003")) {
				ret = IMSI_TELECOM;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
