package com.obtavan.gamesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;
import com.obtavan.gamesdk.widget.swiplistview.QTBaseSwipeListViewListener;
import com.obtavan.gamesdk.widget.swiplistview.QTSwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
	private Activity activity;
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Three rows of 100 px; each row's front view carries the id qt_swipelist_frontview. */
	private final BaseAdapter rows = new BaseAdapter() {
		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout row = new FrameLayout(activity);
			row.addView(new TextView(activity)); // the back view
			TextView front = new TextView(activity);
			front.setId(activity.getResources().getIdentifier("qt_swipelist_frontview", "id", activity.getPackageName()));
			row.addView(front, new FrameLayout.LayoutParams(-1, 100));
			return row;
		}
	};

	private void show(View view) {
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 + (x1 - x0) * i / 9, y0 + (y1 - y0) * i / 9, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aPullPastTheHeaderRefreshesOnlyInAnAllowedDirection() {
		PullToRefreshListView pull = new PullToRefreshListView(activity);
		pull.setAdapter(rows);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				log.append("down ");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				log.append("up ");
			}
		});
		show(pull);

		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		drag(pull, 50, 50, 50, 350);
		assertEquals("", log.toString());
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		drag(pull, 50, 50, 50, 350);
		drag(pull, 50, 350, 50, 50); // still refreshing: ignored
		pull.onRefreshComplete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(pull, 50, 350, 50, 50);

		assertEquals("down up ", log.toString());
		// The footer stays in view until onRefreshComplete.
		assertEquals((int) (48 * activity.getResources().getDisplayMetrics().density), pull.getScrollY());
	}

	@Test
	public void aRowSwipesOpenAndATapClosesItBeforeItClicks() {
		QTSwipeListView list = new QTSwipeListView(activity);
		list.setAdapter(rows);
		list.setSwipeListViewListener(new QTBaseSwipeListViewListener() {
			public void onOpened(int position, boolean toRight) {
				log.append("opened").append(position).append(' ');
			}

			public void onClosed(int position, boolean fromRight) {
				log.append("closed").append(position).append(' ');
			}

			public void onClickFrontView(int position) {
				log.append("click").append(position).append(' ');
			}
		});
		show(list);
		int width = list.getWidth();
		list.setOffsetLeft(width - 80);
		View front = list.getChildAt(1).findViewById(activity.getResources().getIdentifier(
				"qt_swipelist_frontview", "id", activity.getPackageName()));

		drag(list, width - 10, 150, width - 200, 150);
		assertEquals(-80f, front.getTranslationX(), 0.01f);
		drag(list, 10, 150, 10, 150);
		assertEquals(0f, front.getTranslationX(), 0.01f);
		drag(list, 10, 150, 10, 150);

		assertEquals("opened1 closed1 click1 ", log.toString());
	}

	@Test
	public void theSideBarReportsEachNewLetterUnderTheFinger() {
		SideBar bar = new SideBar(activity);
		TextView dialog = new TextView(activity);
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				log.append(s);
			}
		});
		bar.layout(0, 0, 20, 270); // 27 letters of 10 px

		long t = SystemClock.uptimeMillis();
		int[] ys = { 1, 8, 255, 265, 400 }; // A, still A, Z, #, below the bar: still #
		for (int i = 0; i < ys.length; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 10, 400, 0));

		assertEquals("AZ#", log.toString());
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
