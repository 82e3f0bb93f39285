/*
 * Holds the thumbnail bound in pixels, which BitmapUtils.makeThumb uses for both width and height.
 */
package com.obtavan.gamesdk.share;

public class ShareConfig {
	public static int THUMB_SIZE = 120;
}
