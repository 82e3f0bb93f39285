package com.obtavan.gamesdk.a.extend;

import android.os.Bundle;
import android.view.View;

import com.gamesalad.common.GSPlayerActivity;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.framework.BaseActivity;

/**
 * The exit screen of a GameSalad game (layout qtout): qt_gsout_action1 leaves the game,
 * qt_gsout_action2 and qt_gsout_close go back to it.
 */
public class QTOutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		isSingleActivity = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		rootView.findViewById(getId("qt_gsout_action1")).setOnClickListener(this);
		rootView.findViewById(getId("qt_gsout_action2")).setOnClickListener(this);
		rootView.findViewById(getId("qt_gsout_close")).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == getId("qt_gsout_action1")) {
			// 退出游戏：标记退出并关闭游戏界面
			ObtaVan4GSUtils.destroy();
			if (GSPlayerActivity.a != null) {
				GSPlayerActivity.a.finish();
			}
		}
		finish();
	}
}
