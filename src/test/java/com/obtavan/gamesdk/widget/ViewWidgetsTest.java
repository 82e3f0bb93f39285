/*
 * Drives three widgets directly: PicImageView's fitting and zoom through its image matrix,
 * QTLinearLayout's tap listener through touch events sent via a parent, and AutoScrollTextView's
 * steps until its text runs out.
 */
package com.obtavan.gamesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewWidgetsTest {

	/** PicViewGallery reads the picture's place on screen from getScale, getImageWidth and the matrix. */
	@Test
	public void aPictureFitsItsViewAndZoomsAboutAPointWithinTheLimits() {
		PicImageView view = new PicImageView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 400, 400);
		// A 200 x 100 picture in a 400 x 400 view fits at twice its size, 400 x 200.
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 200, 100);
		float[] m = new float[9];

		view.getImageMatrix().getValues(m);
		// The scale times the image width is the width shown on screen.
		assertEquals(400f, view.getScale() * view.getImageWidth(), 0.01f);
		assertEquals(100f, m[Matrix.MTRANS_Y], 0.01f); // 400 x 200, centred

		// Zooming by 2 about the view centre doubles the fitted picture to 800 x 400, so x moves
		// to 200 - 200 * 2 = -200 and y to 200 - 100 * 2 = 0.
		view.zoomTo(2f, 200, 200, true);
		view.getImageMatrix().getValues(m);
		assertEquals(800f, view.getScale() * view.getImageWidth(), 0.01f);
		assertEquals(-200f, m[Matrix.MTRANS_X], 0.01f);
		assertEquals(0f, m[Matrix.MTRANS_Y], 0.01f);

		view.zoomTo(10f, 200, 200, true);
		// A zoom past the limit stops at mMaxZoom.
		assertEquals(PicImageView.mMaxZoom, view.getScale(), 0.01f);
	}

	/** A tap on a layout that is not clickable reaches its single-touch listener. */
	@Test
	public void aTapReachesTheLayoutsSingleTouchListener() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		QTLinearLayout layout = new QTLinearLayout(RuntimeEnvironment.getApplication());
		parent.addView(layout);
		layout.layout(0, 0, 100, 100);
		boolean[] tapped = { false };
		// The flag is a one-element array because the lambda can change only the contents of a
		// captured variable.
		layout.setOnSingleTouchListener(() -> tapped[0] = true);
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// A down and an up at one point, 50 ms apart, make a tap.
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(tapped[0]);
	}

	/** The trumpet window is hidden once onDrawNextStep() says the text has run out. */
	@Test
	public void aScrollingTextRunsOutAndOnlyThenTakesTheNext() {
		AutoScrollTextView text = new AutoScrollTextView(RuntimeEnvironment.getApplication());
		assertTrue(text.setShowText("hello"));
		assertTrue(text.onDrawNextStep()); // not laid out yet: it waits
		text.layout(0, 0, 100, 20);
		// While "hello" is still running, a new text is refused.
		assertFalse(text.setShowText("next"));

		int steps = 0;
		while (text.onDrawNextStep()) {
			steps++;
		}

		// The count must lie between 100 / 1.5 (about 67) and 1000, so the text neither runs out
		// almost at once on the 100-pixel view nor keeps going.
		assertTrue(steps > 100 / 1.5f && steps < 1000);
		// Once the text has run out, a new one is taken.
		assertTrue(text.setShowText("next"));
	}
}
