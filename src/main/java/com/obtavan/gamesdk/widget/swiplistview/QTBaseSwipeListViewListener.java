package com.obtavan.gamesdk.widget.swiplistview;

/**
 * What a QTSwipeListView tells about its rows; override the calls of interest. Positions count
 * rows of the adapter's data, header views left out.
 */
public class QTBaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onOpened(int position, boolean toRight) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}
}
