package com.obtavan.gamesdk.callback;

import java.util.Map;

/**
 * The sign-in result: code 0 with the signed-in user's fields, or another code with its message.
 */
public interface LoginCallback {
	void callback(int code, String message, Map userInfo);
}
