/*
 * Pay callback that PayClickListener hands to the shop. When a payment starts, it binds the JSON
 * to a QTPayModel, converts the amount to integer hundredths and derives a per-unit count and
 * label from the first ext entry. It then passes these to QT_UUPayUtils.qt_uupay with a
 * PayResultCallback. Success and failure here only show the message as a toast.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.content.Context;

import com.obtavan.gamesdk.a.extend.QTPayModel;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import org.json.JSONArray;

class ShopPayCallback implements QTPayCallback {
	ShopPayCallback(PayClickListener pcl) {

	}

	@Override
	public void onQTPayStart(Activity act, String pJsonStr) {
		try {
			LogDebugger.info(QTGSPayMIUtils.TAG, "uu村支付 onQTPayStart " + pJsonStr);
			// If com.blocks.thirdpay.AppConnect is absent, the catch below ends the call without
			// starting a payment.
			Class.forName("com.blocks.thirdpay.AppConnect");
			// The order id is the current time in milliseconds.
			String orderID = "" + System.currentTimeMillis();
			QTPayModel obj = (QTPayModel) JsonUtils.bindData(pJsonStr, QTPayModel.class);
			if (obj != null) {
				String subject = obj.getSubject();
				float money = StringUtils.str2Float(obj.getMoney(), 0);
				// Truncating cast to hundredths: money "6" gives 600.
				int payMoney = (int) (money * 100);
				// 解析ext加入游戏内货币
				String count = "";
				String unit = "";
				JSONArray ext = null;
				try {
					ext = new JSONArray(obj.getExt());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ext != null && ext.length() > 0) {
					try {
						String obv = ext.get(0).toString();
						String name = JsonUtils.getValue(obv, "name");
						int add = StringUtils.str2Int(JsonUtils.getValue(obv, "add"), 0);
						LogDebugger.info(QTGSPayMIUtils.TAG, "name " + name + " add " + add);
						// count is add divided by money, truncated, so add 600 for money 6 gives
						// "100". When add or money is 0, count and unit stay empty, and the name
						// "Jewels" picks one label while any other name picks the other.
						if (add > 0 && money > 0) {
							if ("Jewels".equals(name)) {
								unit = "钻石";
							} else {
								unit = "金币";
							}
							// 每元可得的数量
							count = "" + (int) (add / money);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				QT_UUPayUtils.qt_uupay(act, orderID, subject, String.valueOf(payMoney), pJsonStr, count, unit, new PayResultCallback(this, act));
			}
		} catch (ClassNotFoundException e) {
			// 未集成UU支付时不处理
		}
	}

	@Override
	public void onQTPaySuccess(Context mContext, String code, String message, String pJsonStr) {
		LogDebugger.info("onPaySuccess", "code " + code + " msg " + message + " pJsonStr " + pJsonStr);
		// Shows the toast through QTGSPayMIUtils.mContext rather than the mContext argument.
		ToastUtil.showToast(QTGSPayMIUtils.mContext, message);
	}

	@Override
	public void onQTPayFailed(Context mContext, String code, String message, String pJsonStr) {
		LogDebugger.info("onPayFailed", "code " + code + " msg " + message + " pJsonStr " + pJsonStr);
		ToastUtil.showToast(QTGSPayMIUtils.mContext, message);
	}
}
