package com.obtavan.gamesdk.callback;

import java.util.Map;

/**
 * A request's result map: "code" ("0" when the server took it), "msg", and the answer's fields.
 */
public interface QT_RequestCallback {
	void callback(Map result);
}
