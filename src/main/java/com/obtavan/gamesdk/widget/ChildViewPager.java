package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager inside a scrolling page: once a drag goes more sideways than up or down the parent
 * may no longer take it, and a tap (the finger lifted where it went down) is reported as
 * onSingleTouch().
 */
public class ChildViewPager extends ViewPager {
	private final PointF down = new PointF();
	private final int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - down.x), dy = Math.abs(ev.getY() - down.y);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down.set(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dx > dy && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dx <= touchSlop && dy <= touchSlop && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
