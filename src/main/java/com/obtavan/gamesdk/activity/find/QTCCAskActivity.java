package com.obtavan.gamesdk.activity.find;

import com.obtavan.gamesdk.framework.BaseAskActivity;
import com.obtavan.gamesdk.network.RequestConstant;

/**
 * Writes a community post: text and an optional picture (layout qtccask).
 */
public class QTCCAskActivity extends BaseAskActivity {

	public QTCCAskActivity() {
		super("cc_ask", "qt_string_cc_ask", "qt_string_send", "qt_string_com_empty");
	}

	@Override
	protected String getParams(String text) {
		return "body=" + text + "&pic1=" + picUrl;
	}

	@Override
	protected String getUrl() {
		return RequestConstant.getCCAddUrl();
	}
}
