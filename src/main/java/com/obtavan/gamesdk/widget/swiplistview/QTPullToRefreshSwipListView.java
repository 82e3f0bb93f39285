/*
 * Swaps the inherited plain list for a QTSwipeListView, so rows slide sideways while
 * PullToRefreshListView's end checks and setters still work on it.
 */
package com.obtavan.gamesdk.widget.swiplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

/** A pull-to-refresh list whose rows swipe: its refreshable view is a QTSwipeListView. */
public class QTPullToRefreshSwipListView extends PullToRefreshListView {

	public QTPullToRefreshSwipListView(Context context) {
		super(context);
	}

	public QTPullToRefreshSwipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes reach the swipe list's own constructor unchanged.
		return new QTSwipeListView(context, attrs);
	}
}
