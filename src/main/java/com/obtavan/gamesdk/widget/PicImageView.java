package com.obtavan.gamesdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture of the image viewer (PicViewGallery) that can be zoomed and moved. At scale
 * SCALE_ORIGI the whole picture fits the view, centred; getScale() and zoomTo() count from there,
 * so getScale() * getImageWidth() is the picture's width on screen, and getImageMatrix() places it.
 */
public class PicImageView extends ImageView {
	public static float SCALE_ORIGI = 1.0f;
	public static float mMaxZoom = 3.0f;

	private final Matrix base = new Matrix(); // fits the picture into the view
	private final Matrix zoom = new Matrix(); // the user's zoom and moves on top of it
	private final Matrix display = new Matrix();
	private int imageWidth, imageHeight;

	public PicImageView(Context context) {
		this(context, null);
	}

	public PicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImageBitmap(Bitmap bm, int w, int h) {
		setImageBitmap(bm);
		imageWidth = w;
		imageHeight = h;
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoom != null) { // null while ImageView's constructor sets a drawable
			imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
			imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
			zoom.reset();
			fit();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	private float baseScale() {
		return imageWidth > 0 && imageHeight > 0 && getWidth() > 0
				? Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight) : 1f;
	}

	private void fit() {
		float s = baseScale();
		base.setScale(s, s);
		base.postTranslate((getWidth() - imageWidth * s) / 2, (getHeight() - imageHeight * s) / 2);
		apply();
	}

	private void apply() {
		display.set(base);
		display.postConcat(zoom);
		setImageMatrix(display);
	}

	public float getScale() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	public float getImageWidth() {
		return imageWidth * baseScale();
	}

	public float getImageHeight() {
		return imageHeight * baseScale();
	}

	/** Zooms about (cx, cy); limited keeps the scale between SCALE_ORIGI and mMaxZoom. */
	public void zoomTo(float scale, float cx, float cy, boolean limited) {
		if (limited) {
			scale = Math.max(SCALE_ORIGI, Math.min(mMaxZoom, scale));
		}
		float by = scale / getScale();
		zoom.postScale(by, by, cx, cy);
		// A side smaller than the view is centred; a larger one leaves no gap at its edges.
		RectF r = new RectF(0, 0, imageWidth, imageHeight);
		display.set(base);
		display.postConcat(zoom);
		display.mapRect(r);
		zoom.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		apply();
	}

	private static float shift(float from, float to, int size) {
		if (to - from < size) {
			return (size - to - from) / 2;
		}
		return from > 0 ? -from : to < size ? size - to : 0;
	}

	public void zoomTo(final float scale, final float cx, final float cy, float durationMs) {
		ValueAnimator anim = ValueAnimator.ofFloat(getScale(), scale).setDuration((long) durationMs);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				zoomTo((Float) a.getAnimatedValue(), cx, cy, false);
			}
		});
		anim.start();
	}

	public void postTranslate(float dx, float dy) {
		zoom.postTranslate(dx, dy);
		apply();
	}

	/** Moves the picture down by dy (up when negative) over durationMs. */
	public void postTranslateDur(float dy, float durationMs) {
		ValueAnimator anim = ValueAnimator.ofFloat(0, dy).setDuration((long) durationMs);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			float done;

			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float now = (Float) a.getAnimatedValue();
				postTranslate(0, now - done);
				done = now;
			}
		});
		anim.start();
	}
}
