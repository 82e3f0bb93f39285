/*
 * Main-thread handler for QTGSPayMIUtils: SHOW_PAY_UI moves state from -1 to 0 and shows the
 * button, while messages arriving with state at 0, and other codes, are ignored.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UIHandler extends Handler {
	UIHandler(Looper lper) {
		super(lper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case QTGSPayMIUtils.SHOW_PAY_UI:// 一秒后显示支付按钮
			// 未初始化(-1)时置为已初始化(0)
			if (QTGSPayMIUtils.STATE_DEFAULT == QTGSPayMIUtils.state) {
				QTGSPayMIUtils.state = QTGSPayMIUtils.STATE_INITED;
				QTGSPayMIUtils.addUI();
			}
			break;
		}
	}
}
