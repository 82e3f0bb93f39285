/*
 * A LinearLayout that takes every touch away from its children and reports an exact tap to an
 * OnSingleTouchListener. A tap counts only when the lift position equals the press position
 * exactly. While a touch is down, the parent is asked not to intercept.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class QTLinearLayout extends LinearLayout {
	
	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public QTLinearLayout(Context context) {
		super(context);
	}

	public QTLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onInterceptTouchEvent (MotionEvent ev){
		// Always true, so child views never receive touch events; this layout's onTouchEvent
		// handles them all.
		return true;
	}
	
	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent  event){
		// curP is updated on every event, so at ACTION_UP it holds the lift position.
		curP.x = event.getX();
	    curP.y = event.getY();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downP.x = event.getX();
	            downP.y = event.getY();
	            // This stops a scrolling parent from taking the gesture during this touch.
	            getParent().requestDisallowInterceptTouchEvent(true);
	            // A single-touch listener needs the UP, so DOWN is kept for it even when not clickable.
				return super.onTouchEvent(event) || onSingleTouchListener != null;
			case MotionEvent.ACTION_MOVE:
	                getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				// Exact float equality means any movement, even a fraction of a pixel, cancels the
				// tap.
				if (downP.x == curP.x && downP.y == curP.y) {
	                onSingleTouch();
	                return true;
	            }
				break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

}
