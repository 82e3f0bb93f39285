/*
 * Abstract payment backend: each constructor call overwrites the static Instance, so the most
 * recently built backend receives all calls. Subclasses implement login, synPay and logout, and
 * onResult does nothing unless overridden.
 */
package com.pay.base;

import android.app.Activity;
import android.content.Intent;

public abstract class Pay_Connection {
	public static Pay_Connection Instance;
	public boolean loginForPay = false;
	public BuyInfo buyInfo;
	public Activity mainActivity;

	public Pay_Connection(Activity activity) {
		Instance = this;
		mainActivity = activity;
	}

	public abstract void login();

	public abstract void synPay(BuyInfo buyinfo);

	public abstract void logout();

	public void onResult(int requestCode, int resultCode, Intent data) {

	}
}
