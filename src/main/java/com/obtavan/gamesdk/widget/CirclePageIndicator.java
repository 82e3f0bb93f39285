package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of a ViewPager, centred in a row; the current page's dot is filled white. */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int current;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		current = view.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		float step = 4 * radius;
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xffffffff : 0x80808080);
			canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
