/*
 * Adapts the payment library's FeeCallBack to a QTPayCallback: an order success is passed on as
 * onQTPaySuccess with status "1", and an order error is logged and passed on as onQTPayFailed with
 * status "0". Both carry the stored activity and extInfo.
 */
package com.obtavan.gamesdk.a.extend.uupay;

import android.app.Activity;
import android.util.Log;

import com.blocks.thirdpay.FeeCallBack;
import com.obtavan.gamesdk.callback.QTPayCallback;

class MyFeeCallBack implements FeeCallBack {
	
	QTPayCallback mQTPayCallback;

	Activity _act;

	public MyFeeCallBack(Activity act,QTPayCallback mQTPayCallback,String extInfo) {

		this._act = act;
		this.mQTPayCallback = mQTPayCallback;
		this.extInfo = extInfo;
	}
	
	/**
	 * Field initializers run before the constructor body, so the constructor's extInfo argument
	 * overwrites this default.
	 */
	String extInfo = "";

	@Override
	public void onStart() {
	}

	@Override
	public void onOrderSuccess() {

		if(mQTPayCallback!=null)
		{
			mQTPayCallback.onQTPaySuccess(_act, "1", "支付成功",extInfo);
		}

	}

	@Override
	public void onOrderError(int errorcode, String message) {

		Log.d("onError", "错误类型:" + errorcode + " " + message);
		
		if(mQTPayCallback!=null)
		{
			mQTPayCallback.onQTPayFailed(_act, "0", "错误类型:" + errorcode + " " + message,extInfo);
		}
	}

	@Override
	public void onEnd() {

	}

}
