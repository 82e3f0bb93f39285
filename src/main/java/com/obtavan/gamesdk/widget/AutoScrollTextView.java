package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that runs from the right edge to the left, one step per onDrawNextStep(), until
 * it has left the view. A text is taken only while none is running.
 */
public class AutoScrollTextView extends TextView {
	private final float step;
	private float x = Float.NaN; // the text's left edge; NaN until the first step has a width
	private boolean running;

	public AutoScrollTextView(Context context) {
		this(context, null);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		step = 1.5f * getResources().getDisplayMetrics().density;
	}

	public boolean setShowText(String text) {
		if (running || text == null || text.length() == 0) {
			return false;
		}
		setText(text);
		x = Float.NaN;
		running = true;
		invalidate();
		return true;
	}

	/** Moves the text one step; false once it has run out of the view (or none runs). */
	public boolean onDrawNextStep() {
		if (!running) {
			return false;
		}
		if (Float.isNaN(x)) {
			if (getWidth() > 0) {
				x = getWidth();
			}
		} else {
			x -= step;
			running = x + getPaint().measureText(getText().toString()) > 0;
		}
		invalidate();
		return running;
	}

	public void reset() {
		running = false;
		x = Float.NaN;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!Float.isNaN(x)) {
			TextPaint paint = getPaint();
			paint.setColor(getCurrentTextColor());
			canvas.drawText(getText().toString(), x, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
