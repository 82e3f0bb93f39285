/*
 * Cycles through this layout's children by sliding one pair vertically at a time: the shown child
 * moves up by the layout height while the next child rises from below into place. showNext builds
 * and starts the AnimatorSet from getAnimator. A shared listener makes both children visible when
 * the slide starts; when it ends, the listener hides the old child, clears both translations and
 * advances currentView. With one child or none, nothing is built or shown.
 */
package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 子模块，进行动画切换
 */
public class QTAnimRelativeLayout extends RelativeLayout {
	/**
	 * Replaced by each getAnimator call, which first cancels the set it replaces.
	 */
	public AnimatorSet animation = new AnimatorSet();
	private long DURATION_MOVE = 200;
	/**
	 * Index of the child currently shown. It is wrapped modulo the child count whenever it
	 * advances, and init resets it to 0.
	 */
	public int currentView = 0;
	
	Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
			setViewStartAnim();
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			setViewEndAnim();
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	};
	
	public QTAnimRelativeLayout(Context context) {
		super(context);
	}

	public QTAnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatorSet getAnimator() {
		animation.cancel();
		animation = new AnimatorSet();
		// The height is read when the set is built, so a layout not yet measured has height 0, and
		// the children then move no distance.
		float height = getHeight();
		
		int count = getChildCount();
		if(count > 1) {
			// The modulo wraps the pair. For example, with 3 children and currentView 2, child 2
			// slides out and child 0 slides in.
			int current = currentView % count;
			int next = (currentView + 1) % count;
			View currentV = getChildAt(current);
			View nextV = getChildAt(next);
			
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(currentV, "translationY", new float[] { 0f, -height });
			anim1.setInterpolator(new AccelerateInterpolator());
			anim1.setDuration(DURATION_MOVE);
			
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(nextV, "translationY", new float[] { height, 0f });
			anim2.setInterpolator(new AccelerateInterpolator());
			anim2.setDuration(DURATION_MOVE);
			
			animation.play(anim1).with(anim2);
			animation.addListener(mAnimatorListener);
			
			return animation;
			
		}
		
		// Null tells showNext there is nothing to animate with fewer than two children.
		return null;
	}

	public int getDisplayedChild() {
		return currentView;
	}

	void init() {
		currentView = 0;
	}

	protected void setViewEndAnim() { 
		int count = getChildCount();
		if(count > 1) {
			int current = currentView % count;
			int next = (currentView + 1) % count;
			View currentV = getChildAt(current);
			View nextV = getChildAt(next);
			
			// These are the same indices getAnimator used, since currentView has not advanced yet.
			if(currentV != null && nextV != null) {
				currentV.setVisibility(View.INVISIBLE);
				nextV.setVisibility(View.VISIBLE);
				ViewHelper.setTranslationY(currentV, 0f);
				ViewHelper.setTranslationY(nextV, 0f);
			}
			// currentView advances only here. showNext before the slide ends cancels it, which ends
			// it here first, so the new slide takes the next pair.
			currentView = (currentView + 1) % count;
		}
	}

	protected void setViewStartAnim() {
		int count = getChildCount();
		if(count > 1) {
			int current = currentView % count;
			int next = (currentView + 1) % count;
			View currentV = getChildAt(current);
			View nextV = getChildAt(next);
			
			if(currentV != null && nextV != null) {
				currentV.setVisibility(View.VISIBLE);
				nextV.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showNext() { 
		if(getChildCount() > 1) {
			// The field is public, so it may have been cleared from outside, and getAnimator calls
			// cancel on it.
			if(animation == null) {
				animation = new AnimatorSet();
			}
			
			AnimatorSet animatorSet = getAnimator();
			if(animatorSet != null) {
				animatorSet.start();
			}
		}
	}
}
