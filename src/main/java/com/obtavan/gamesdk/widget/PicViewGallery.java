/*
 * A Gallery of image pages whose selected page can be pinch-zoomed, double-tap zoomed and panned,
 * with swipes turning the page. Each handler looks up the selected view's first child, and acts
 * only when that child is a PicImageView, which it stores in the shared imageView field. Pinch
 * zoom runs in a touch listener that returns false, so the Gallery's own touch handling still gets
 * each event. onScroll pans a zoomed image until one of its sides reaches the screen edge, and
 * only then lets the Gallery scroll. On finger lift, onTouchEvent slides the image back to fill
 * vertical gaps. The screen size comes from static fields of QTShowImgsActivity.
 */
package com.obtavan.gamesdk.widget;

import static com.obtavan.gamesdk.activity.QTShowImgsActivity.viewScreenHeight;
import static com.obtavan.gamesdk.activity.QTShowImgsActivity.viewScreenWidth;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

public class PicViewGallery extends Gallery {
	/**
	 * Set through setSingleTapConfirmed; it may stay null, and single taps are then ignored.
	 */
	SingleTapConfirmed mSingleTapConfirmed;
	private GestureDetector gestureScanner;
	/**
	 * Holds the PicImageView from the page that was selected at the last touch handler to run.
	 */
	PicImageView imageView;

	public PicViewGallery(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public PicViewGallery(Context context) {

		super(context);
		init();
	}

	public PicViewGallery(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	// 初始化
	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		// Single and double taps are found here, because onTouchEvent passes every event to this
		// detector first.
		gestureScanner = new GestureDetector(new MySimpleGesture());

		setOnTouchListener(new OnTouchListener() {
			// baseValue is the finger gap when the pinch began and originalScale is the image
			// scale at ACTION_DOWN; both persist across calls within one gesture.
			float originalScale, baseValue;
			public boolean onTouch(View view, MotionEvent event) {
				// The cast assumes each Gallery page is a ViewGroup that wraps the image.
				ViewGroup childView = (ViewGroup) getSelectedView();
				View view2 = childView.getChildAt(0);
				if (view2 instanceof PicImageView) {
					imageView = (PicImageView) view2;

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// A zero baseValue means no pinch has begun yet, so the next two-finger
						// move records its gap as the base.
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
							if (baseValue == 0) {
								baseValue = value;
							} else {
								// For example, with a base gap of 200 px and a current gap of 300
								// px, the scale is 1.5, so zoom goes to 1.5 times the scale taken
								// at ACTION_DOWN, centred on the first finger.
								float scale = value / baseValue;
								imageView.zoomTo(originalScale * scale,
										event.getX(0), event.getY(0), true);
							}
						}
					}
				}
				// Returning false leaves the event unconsumed, so the Gallery's own onTouchEvent
				// still handles it.
				return false;
			}
		});
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger ended to the right of where it started.
		return e2.getX() > e1.getX();
	}



	/**
	 * Moves one item only when the finger ends at least 30 px left or right of where it started.
	 * Any shorter fling is consumed without moving.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int k_move_dist = 30;
		int kEvent;
		if (Math.abs((int) (e1.getX() - e2.getX())) >= k_move_dist) {
			if (isScrollingLeft(e1, e2)) {
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			// The page turn reuses the Gallery's own D-pad key handling and passes no KeyEvent.
			onKeyDown(kEvent, null);
		}
		return true;
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		ViewGroup childView = (ViewGroup) getSelectedView();
		View view = childView.getChildAt(0);
		if (view instanceof PicImageView) {
			imageView = (PicImageView) view;
			float[] values = new float[9];
			imageView.getImageMatrix().getValues(values);
			float currentW = imageView.getScale() * imageView.getImageWidth();
			float currentH = imageView.getScale() * imageView.getImageHeight();
			// When the scaled image fits the screen in both directions, nothing can be panned, so
			// the drag scrolls the Gallery.
			if ((int) currentW <= viewScreenWidth
					&& (int) currentH <= viewScreenHeight) {
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				// Index 2 of an Android Matrix value array is the X translation, which here is the
				// image's left edge. For example, with a 1080 px screen, an image scaled to 2000
				// px and X at -500, the right edge sits at 1500.
				float currentX = values[2];
				float currentBX = currentW + currentX;
				Rect rect = new Rect();
				imageView.getGlobalVisibleRect(rect);
				// A positive distanceX means the finger moves left. The Gallery scrolls if the
				// page is already shifted off its left edge, or if the image's right edge has come
				// inside the screen. Otherwise the image pans. In the 1500 px example it pans.
				if (distanceX > 0) {
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (currentBX < viewScreenWidth) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}
				} else if (distanceX < 0) {
					// A leftward content move mirrors the case above: the Gallery scrolls once the
					// page's right side, or the image's left edge, shows inside the screen.
					if (rect.right < viewScreenWidth    ) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (currentX > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						imageView.postTranslate(-distanceX, -distanceY);
					}
				}
			}

		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Returns false in every case.
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees the event before the Gallery does, so taps are noticed.
		gestureScanner.onTouchEvent(event);
		ViewGroup childView;
		View view;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			childView = (ViewGroup) getSelectedView();
			view = childView.getChildAt(0);
			if (view instanceof PicImageView) {
				imageView = (PicImageView) view;
				float currentW = imageView.getScale() * imageView.getImageWidth();
				float currentH = imageView.getScale() * imageView.getImageHeight();
				if ((int) currentW <= viewScreenWidth
						&& (int) currentH <= viewScreenHeight)
					break;
				float[] values = new float[9];
				imageView.getImageMatrix().getValues(values);

				// Index 5 is the Y translation, so currentY is the image top and currentBY is its
				// bottom.
				float currentY = values[5];
				float currentBY = values[5] + currentH;
				// For an image shorter than the screen, a top edge below the screen top and a
				// bottom edge beyond the screen cause a shift by screen height minus bottom. A
				// bottom above the screen and a top above zero cause a shift by -currentY. The
				// value 200 is passed as the duration.
				if (currentH < viewScreenHeight)// 图片小于屏幕
				{
					if (currentY > 0 && currentBY > viewScreenHeight) {
						imageView.postTranslateDur(viewScreenHeight - currentBY, 200);
					}
					if (currentBY < viewScreenHeight && currentY < 0)
						imageView.postTranslateDur(-currentY, 200);
					break;
				}

				// For an image taller than the screen, a gap at the top moves it up by currentY,
				// and a gap at the bottom moves it down until its bottom meets the screen bottom.
				if (currentY > 0 && currentBY > viewScreenHeight)// 拖动过头
					imageView.postTranslateDur(-currentY, 200);
				if (currentBY < viewScreenHeight && currentY < 0)
					imageView.postTranslateDur(viewScreenHeight - currentBY,
							200);
			}
			break;
		}
		// The Gallery always receives the event as well, including ACTION_UP after any slide-back.
		return super.onTouchEvent(event);
	}

	public void setSingleTapConfirmed(SingleTapConfirmed simpleConfirmed) {
		mSingleTapConfirmed = simpleConfirmed;
	}

	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mSingleTapConfirmed != null)
				mSingleTapConfirmed.onSingleTapConfirmed(e);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ViewGroup childView = (ViewGroup) getSelectedView();
			View view = childView.getChildAt(0);
			if (view instanceof PicImageView) {
				imageView = (PicImageView) view;
				// Double tap toggles between the scales: if zoomed past SCALE_ORIGI it returns to
				// SCALE_ORIGI, otherwise it zooms to mMaxZoom, both centred on the screen middle.
				if (imageView.getScale() > PicImageView.SCALE_ORIGI)
					imageView.zoomTo(PicImageView.SCALE_ORIGI, viewScreenWidth / 2,
							viewScreenHeight / 2, 200);
				else
					imageView.zoomTo(PicImageView.mMaxZoom, viewScreenWidth / 2,
							viewScreenHeight / 2, 200);
			}
			return true;
		}

	}

	public interface SingleTapConfirmed {
		abstract boolean onSingleTapConfirmed(MotionEvent e);
	}

}
