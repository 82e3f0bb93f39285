/*
 * Renders text as a QR code bitmap through zxing, with black modules on white.
 */
package com.obtavan.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes (zxing).
 */
public class DCodeUtils {

	/**
	 * Keeps zxing's default quiet-zone border.
	 */
	public static Bitmap Create2DCode(String text, int width, int height) throws Exception {
		return Create2DCode(text, width, height, false);
	}

	/**
	 * @param noMargin true draws the code without its white border
	 */
	public static Bitmap Create2DCode(String text, int width, int height, boolean noMargin) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// With UTF-8 set, Chinese text is encoded as such rather than in zxing's default charset.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		if (noMargin) {
			hints.put(EncodeHintType.MARGIN, 0);
		}
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		// The matrix can come out larger than the asked size when the code needs more modules, so
		// the bitmap takes the matrix's size rather than width and height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
