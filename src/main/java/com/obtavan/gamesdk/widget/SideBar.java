package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside the friends list: "A" to "Z" and "#" from top to bottom. While a finger
 * is on it, the letter under the finger is shown in the given TextView and reported each time it
 * changes.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int chosen = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimension(getResources().getIdentifier(
				"qt_sidrbar_text_size", "dimen", context.getPackageName())));
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? 0xff3399ff : 0xff666666);
			canvas.drawText(LETTERS[i], (getWidth() - paint.measureText(LETTERS[i])) / 2,
					row * i + (row - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else {
			// A finger above or below the bar stays on the first or the last letter.
			int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
			if (index != chosen) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		return true;
	}
}
