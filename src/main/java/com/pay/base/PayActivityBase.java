/*
 * Cocos2dx activity that owns the payment backend: onCreate asks Pay_Factory for a Pay_Connection,
 * and login_pay, synPay and logout post the matching backend call onto the UI thread, so callers
 * on other threads can use them; activity results go to the backend's onResult.
 */
package com.pay.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.pay.tocpp.tocpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PayActivityBase extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pay_Connection.Instance = Pay_Factory.factory(this);
		// A CommonEventListener registers itself when constructed, so only the first activity
		// created makes one; later ones just replace tocpp.mainActivity, which keeps each event
		// from being delivered twice.
		if (tocpp.mainActivity == null) {
			new CommonEventListener(this);
		}
		tocpp.mainActivity = this;
	}

	public void login_pay() {
		runOnUiThread(new Runnable() {
			public void run() {
				Pay_Connection.Instance.login();
			}
		});

	}

	public void synPay(final BuyInfo buyinfo) {
		runOnUiThread(new Runnable() {
			public void run() {
				Pay_Connection.Instance.synPay(buyinfo);
			}
		});

	}

	public void logout() {
		runOnUiThread(new Runnable() {
			public void run() {
				Pay_Connection.Instance.logout();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setCancelable(false);
		Pay_Connection.Instance.onResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
