/*
 * Handles the response to ObtaVan.qt_updateScore: it checks the "code" entry but takes no action
 * either way.
 */
package com.obtavan.gamesdk.a.extend.gs;

import com.obtavan.gamesdk.callback.QT_RequestCallback;

import java.util.Map;

class ScoreCallback implements QT_RequestCallback {

	@Override
	public void callback(Map map) {
		if (map != null && map.get("code") != null) {
			if ("0".equals(map.get("code"))) {
				// 提交成功，无需处理
			}
		}
	}
}
