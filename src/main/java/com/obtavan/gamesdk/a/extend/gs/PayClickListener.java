/*
 * Click handler for the floating pay button: a click closes an open pay list or a running main
 * screen, and only when neither is showing does it open the shop with a ShopPayCallback.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.view.View;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.QTPayListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.callback.QTPayCallback;

class PayClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		QTPayCallback callback = new ShopPayCallback(this);
		if (QTPayListActivity.getInstance() != null) {
			QTPayListActivity.getInstance().finish();
		} else {
			if (QTMainActivity.getInstance() != null && !QTMainActivity.getInstance().isStop) {
				QTMainActivity.getInstance().finish();
			} else {
				ObtaVan.qt_openShop(QTGSPayMIUtils.mContext, callback, true);
			}
		}
	}
}
