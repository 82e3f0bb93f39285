/*
 * Cuts the centre square out of the bitmap and draws it as a disc, leaving the corners
 * transparent. The side length is the bitmap's shorter side.
 */
package com.obtavan.gamesdk.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the loaded image as a circle (avatars): the centre square of the bitmap, cut round.
 */
public class CircularBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// The shader is shifted by half of the excess, so a 200x100 bitmap gives size 100 and a
		// shift of (-50, 0), which shows columns 50 to 149.
		m.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		// Only the pixels inside the circle get the shader's colours.
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		imageView.setImageBitmap(round);
		return round;
	}
}
