/*
 * Builds a short decelerating slide-in for a view and starts it through the main looper, so a
 * caller on any thread can use it. Each constant stores where the view starts, as a fraction of
 * the view's own size. Every animation ends at the view's resting place.
 */
package com.JalriZo;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations, each named for the side the view comes in from
 *
 */
public enum AnimUtils {

	InFromTop(0f, -1f),
	InFromLeft(-1f, 0f),
	InFromRight(1f, 0f);

	private static final long DURATION_MILLIS = 300;

	/**
	 * Start offset as a fraction of the view's own width and height.
	 */
	private final float mFromX;
	private final float mFromY;

	private AnimUtils(float fromX, float fromY) {
		mFromX = fromX;
		mFromY = fromY;
	}


	/**
	 * May be called from any thread: the animation is started on the UI thread. It starts on the
	 * view's first frame, so a view not yet attached slides in when it is first drawn.
	 */
	public void animateView(final View view) {
		if (view == null) {
			return;
		}

		// Offsets are RELATIVE_TO_SELF, so InFromLeft starts one whole view width to the left
		// (mFromX -1) and slides to 0, wherever the view sits in its parent.
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, mFromX, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, mFromY, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION_MILLIS);
		animation.setInterpolator(new DecelerateInterpolator());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(animation);
			}
		});
	}

}
