package com.obtavan.gamesdk.util;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	/**
	 * A number from 0 to n-1.
	 */
	public static int getRandomNum(int n) {
		return random.nextInt(n);
	}
}
