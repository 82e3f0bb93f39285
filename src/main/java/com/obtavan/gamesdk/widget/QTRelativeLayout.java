/*
 * A RelativeLayout that takes every touch from its children and treats an exact tap as a click. A
 * lift at exactly the press position calls the OnSingleTouchListener and then performClick. The
 * parent is asked not to intercept only while a move keeps the same Y as the press.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class QTRelativeLayout extends RelativeLayout {
	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;
	

	public QTRelativeLayout(Context context) {
		super(context);
	}

	public QTRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onInterceptTouchEvent (MotionEvent event){
		// Always true, so children receive no touch events.
		return true;
	}
	
	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent  event){
		// Kept current so ACTION_UP compares the lift point against downP.
		curP.x = event.getX();
	    curP.y = event.getY();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downP.x = event.getX();
	            downP.y = event.getY();
	            // A single-touch listener needs the UP, so DOWN is kept for it even when not clickable.
				return super.onTouchEvent(event) || onSingleTouchListener != null;
			case MotionEvent.ACTION_MOVE:
	            // Only a move at exactly the pressed Y, such as a purely horizontal drag, blocks
	            // parent interception; any vertical change leaves the parent free to take over.
	            if (downP.y == event.getY()) {
	                getParent().requestDisallowInterceptTouchEvent(true);
	            }
				break;
			case MotionEvent.ACTION_UP:
				// An exact tap calls the single-touch listener and performClick, so click listeners
				// fire too.
				if (downP.x == curP.x && downP.y == curP.y) {
	                onSingleTouch();
	                performClick();
	                return true;
	            }
				break;
		}
		// Moves, and lifts that are not exact taps, fall through to RelativeLayout's normal
		// handling.
		return super.onTouchEvent(event);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

}
