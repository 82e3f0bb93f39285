package com.obtavan.gamesdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Rows that shake while a choice is to be made on them.
 */
public class ShakeAnimationUtil {

	private static boolean shakeFlag = false;
	private static Animation shake;

	/**
	 * false stops every row that shakes.
	 */
	public static void setShakeFlag(boolean flag) {
		shakeFlag = flag;
		if (!flag && shake != null) {
			shake.cancel();
			shake = null;
		}
	}

	public static void shakeAnimation(View view) {
		if (!shakeFlag) {
			return;
		}
		if (shake == null) {
			shake = new RotateAnimation(-1.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			shake.setDuration(100);
			shake.setRepeatCount(Animation.INFINITE);
			shake.setRepeatMode(Animation.REVERSE);
		}
		view.startAnimation(shake);
	}
}
