/*
 * Posts an answer to the question whose id and title come as intent extras. BaseAskActivity
 * supplies the views under key "q_ans", the picture upload and the encrypted send, and this class
 * adds only the URL and the request fields.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.widget.TextView;

import com.obtavan.gamesdk.framework.BaseAskActivity;
import com.obtavan.gamesdk.network.RequestConstant;

/**
 * Answers question "qid", whose text "title" is shown above the answer (layout qtqusans).
 */
public class QTQusAnsActivity extends BaseAskActivity {
	private String qid = "";

	public QTQusAnsActivity() {
		super("q_ans", "qt_string_add_question", "qt_string_send_ans", "qt_string_content_empty");
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		qid = intent.getStringExtra("qid");
		((TextView) rootView.findViewById(getId("qt_txt_q_title"))).setText(intent.getStringExtra("title"));
	}

	@Override
	protected String getParams(String text) {
		// text arrives already URL-encoded, and picUrl stays "" unless a picture was uploaded,
		// which gives "pic1=".
		return "qid=" + qid + "&body=" + text + "&pic1=" + picUrl;
	}

	@Override
	protected String getUrl() {
		return RequestConstant.getAnsAddUrl();
	}
}
