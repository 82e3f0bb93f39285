/*
 * Receives the result of a payment started by ShopPayCallback. On success it binds the JSON to a
 * QTPayModel and passes it to ObtaVan4GSUtils.paySuccess with the activity captured at
 * construction; on failure it shows a toast with the code and message.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.content.Context;

import com.obtavan.gamesdk.a.extend.QTPayModel;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ToastUtil;

class PayResultCallback implements QTPayCallback {
	/**
	 * The ShopPayCallback argument is not kept; only act is stored.
	 */
	PayResultCallback(ShopPayCallback shopPayCallback, Activity act) {
		this.act = act;
	}

	@Override
	public void onQTPayStart(Activity act, String pJsonStr) {
	}

	@Override
	public void onQTPaySuccess(Context mContext, String code, String message, String pJsonStr) {
		LogDebugger.info("onPaySuccess", "code " + code + " msg " + message + " pJsonStr " + pJsonStr);
		try {
			QTPayModel payModel = (QTPayModel) JsonUtils.bindData(pJsonStr, QTPayModel.class);
			if (payModel != null) {
				ObtaVan4GSUtils.paySuccess(act, payModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onQTPayFailed(Context mContext, String code, String message, String pJsonStr) {
		// 弹出提示文本
		ToastUtil.showToast(mContext, "onQTPayFailed code " + code + " msg " + message);
	}

	private final Activity act;
}
