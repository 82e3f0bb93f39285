/*
 * Bridges Pay_Events login and synchronous-pay callbacks to tocpp: the constructor registers the
 * instance with both listener lists, and each callback forwards to the matching tocpp static
 * method, passing the OrderInfo through on success.
 */
package com.pay.base;

import android.app.Activity;

import com.pay.tocpp.tocpp;

public class CommonEventListener implements
		Pay_Events.LoginListener, Pay_Events.SynPayListener {

	private Activity mainActivity;

	public CommonEventListener(Activity mainActivity_) {
		mainActivity = mainActivity_;
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}

	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) {
		tocpp.synPaySuccess(orderinfo);

	}

	@Override
	public void onSynPayFail() {
		tocpp.synPayFail();
	}


	@Override
	public void onLoginSucceed() {
		tocpp.loginSuccess();
	}

	@Override
	public void onLoginFail() {
		tocpp.loginFail();
	}

}
