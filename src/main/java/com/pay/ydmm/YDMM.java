/*
 * Adapts the billing service to the Pay_Connection contract. login initialises billing with this
 * object as listener, and synPay keeps the BuyInfo and starts an order. The two listener callbacks
 * turn the billing result code into Pay_Events login or pay outcomes. synPay must run before
 * onOrderFinish, since the success path reads the stored buyInfo's serial.
 */
package com.pay.ydmm;

import android.app.Activity;

import com.pay.base.BuyInfo;
import com.pay.base.OrderInfo;
import com.pay.base.Pay_Connection;
import com.pay.base.Pay_Events;

import mm.billing.Billing;

/**
 * Pay connection over the operator's billing service. Every result is reported through Pay_Events.
 */
public class YDMM extends Pay_Connection implements Billing.Listener {

	private final Billing billing;

	public YDMM(Activity activity) {
		super(activity);
		billing = new Billing(activity);
	}

	@Override
	public void login() {
		billing.init(this);
	}

	@Override
	public void synPay(BuyInfo buyinfo) {
		buyInfo = buyinfo;
		billing.order(buyinfo.getProductId(), buyinfo.getCount(), this);
	}

	@Override
	public void logout() {
		Pay_Events.onLogoutBegin();
		Pay_Events.onLogoutFinish();
	}

	@Override
	public void onInitFinish(int code) {
		if (code == Billing.OK) {
			Pay_Events.onLoginSuccess();
		} else {
			Pay_Events.onLoginFail();
		}
	}

	@Override
	public void onOrderFinish(int code, String orderNo) {
		if (code == Billing.OK) {
			Pay_Events.onSynPaySuccess(new OrderInfo(orderNo, buyInfo.getSerial()));
		} else {
			Pay_Events.onSynPayFail();
		}
	}
}
