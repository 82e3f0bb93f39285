package com.obtavan.gamesdk.widget.swiplistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways. A row holds a back view (its buttons, such as delete) under
 * a front view with the id qt_swipelist_frontview; dragging the front view to the left opens the
 * row, leaving offsetLeft pixels of it on screen and the back view's right part free to tap. One
 * row is open at a time; a tap on any front view while a row is open closes it.
 */
public class QTSwipeListView extends ListView {
	private final int frontId, touchSlop;
	private int offsetLeft;
	private QTBaseSwipeListViewListener listener;
	private int openedPosition = INVALID_POSITION;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private float downX, downY, startX;
	private boolean swiping;

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (openedPosition != INVALID_POSITION) {
				closeOpenedItems();
			} else if (position != INVALID_POSITION && listener != null) {
				listener.onClickFrontView(position - getHeaderViewsCount());
			}
		}
	};

	public QTSwipeListView(Context context) {
		this(context, null);
	}

	public QTSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontId = getResources().getIdentifier("qt_swipelist_frontview", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(QTBaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void closeOpenedItems() {
		if (openedPosition != INVALID_POSITION) {
			View row = getChildAt(openedPosition - getFirstVisiblePosition());
			int position = openedPosition;
			openedPosition = INVALID_POSITION;
			if (row != null && row.findViewById(frontId) != null) {
				settle(row.findViewById(frontId), position, false);
			}
		}
	}

	private float openDistance(View front) {
		return Math.max(0, front.getWidth() - offsetLeft);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled: each shown row is put back open or closed by its position.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(frontId);
			if (front != null && front != downFront) {
				front.setTranslationX(getFirstVisiblePosition() + i == openedPosition ? -openDistance(front) : 0);
				front.setOnClickListener(frontClick);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return follow(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return follow(ev) || super.onTouchEvent(ev);
	}

	/** Follows a gesture; true once it has become a sideways drag of a row. */
	private boolean follow(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			downFront = downPosition == INVALID_POSITION || row == null ? null : row.findViewById(frontId);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downFront == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			int position = downPosition - getHeaderViewsCount();
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (openedPosition != downPosition) {
					closeOpenedItems();
				}
				startX = downFront.getTranslationX();
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (listener != null) {
					if (startX == 0) {
						listener.onStartOpen(position, 0, false);
					} else {
						listener.onStartClose(position, false);
					}
				}
			}
			if (swiping) {
				float x = Math.max(-openDistance(downFront), Math.min(0, startX + dx));
				downFront.setTranslationX(x);
				if (listener != null) {
					listener.onMove(position, x);
				}
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View front = downFront;
			downFront = null;
			if (!swiping) {
				return false;
			}
			swiping = false;
			// Past half of the way it opens, else it falls back closed.
			boolean open = front.getTranslationX() < -openDistance(front) / 2;
			openedPosition = open ? downPosition : INVALID_POSITION;
			settle(front, downPosition, open);
			return true;
		}
		return false;
	}

	private void settle(View front, int position, final boolean open) {
		final int pos = position - getHeaderViewsCount();
		front.animate().translationX(open ? -openDistance(front) : 0).setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (listener == null) {
							return;
						}
						if (open) {
							listener.onOpened(pos, false);
						} else {
							listener.onClosed(pos, false);
						}
					}
				});
	}
}
