package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * The asker adds to his unsolved question "qid": the question "title" is shown, the description
 * "desc", picture "picUrl" and reward "point" can be replaced, the reward only raised (layout
 * qtqusask2).
 */
public class QTQusAsk2Activity extends QTQusAskActivity {
	private String qid = "";

	public QTQusAsk2Activity() {
		super("qt_string_add_ask_question", "qt_string_ask_send2");
	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		qid = intent.getStringExtra("qid");
		((TextView) rootView.findViewById(getId("qt_txt_q_title"))).setText(intent.getStringExtra("title"));
		mEditContent.setText(intent.getStringExtra("desc"));
		String pic = intent.getStringExtra("picUrl");
		if (!StringUtils.isNull(pic)) {
			picUrl = pic;
			ImageLoader.getInstance().displayImage(picUrl, mImgPic, rectOptions);
		}
		minPoint = StringUtils.str2Int(intent.getStringExtra("point"), 0);
		setPoint(minPoint);
	}

	@Override
	protected void initCategories() {
		qt_ask_categories_plate.setVisibility(View.GONE);
	}

	@Override
	protected String getParams(String text) {
		return "qid=" + qid + "&desc=" + text + "&pic1=" + picUrl + "&point=" + point;
	}

	@Override
	protected String getUrl() {
		return RequestConstant.getQTUpdateUrl();
	}
}
