package com.obtavan.gamesdk.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the loaded image at a fixed height in pixels, its width following the image's aspect
 * ratio (CC pictures, banners).
 */
public class RectBitmapDisplayer implements BitmapDisplayer {
	private final int height;

	public RectBitmapDisplayer(int height) {
		this.height = height;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		int width = Math.max(1, bitmap.getWidth() * height / Math.max(1, bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		imageView.setImageBitmap(scaled);
		return scaled;
	}
}
