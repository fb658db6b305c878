/*
 * Runs a continuous right-to-left ticker in a single-line TextView by driving the view's own
 * Scroller. startScroll installs a linear Scroller and starts one pass. Each pass moves the text
 * from just beyond the right edge to just past the left edge. computeScroll starts the next pass
 * when a pass finishes, so the loop runs as long as the view keeps drawing.
 */
package com.college.ScoreBoardUtils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A single line TextView that scrolls its text from right to left, over and over, as a ticker
 *
 */
public class NewScrollTextView extends TextView {

	/**
	 * Converted to pixels with the screen density, so at density 2 this is 120 px per second.
	 */
	private static final int SCROLL_DP_PER_SECOND = 60;

	private Scroller mScroller = null;


	public NewScrollTextView(Context context) {
		this(context, null);
	}


	public NewScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One line, no ellipsis and horizontal scrolling keep the text at its full width, which
		// the measurements below rely on.
		setSingleLine();
		setEllipsize(null);
		setHorizontallyScrolling(true);
	}


	/**
	 * Starts the ticker. While it runs, a call changes nothing; new text shows from the next pass.
	 */
	public void startScroll() {
		if (mScroller == null) {
			mScroller = new Scroller(getContext(), new LinearInterpolator());
			setScroller(mScroller);
		}

		// A new Scroller already reports itself finished, so the first call starts a pass at once.
		if (mScroller.isFinished()) {
			scrollFromRightEdge();
		}
	}


	/**
	 * One pass: the text starts just off the right edge and ends just past the left edge.
	 */
	private void scrollFromRightEdge() {
		int viewWidth = Math.max(0, getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
		int textLeft = 0;
		// Before the first layout, the width comes from the paint and the text is taken to start
		// at 0.
		int textWidth = (int) Math.ceil(getPaint().measureText(getText().toString()));
		// Once laid out, the layout knows where the line sits (it moves with the gravity).
		Layout layout = getLayout();
		if (layout != null && layout.getLineCount() > 0) {
			textLeft = (int) layout.getLineLeft(0);
			textWidth = (int) Math.ceil(layout.getLineWidth(0));
		}

		int distance = viewWidth + textWidth;
		// An empty text in a view of zero width has nothing to scroll, so no pass starts.
		if (distance <= 0) {
			return;
		}

		float pixelsPerSecond = SCROLL_DP_PER_SECOND * getResources().getDisplayMetrics().density;
		// The long multiply keeps large distances from overflowing, and the inner max prevents a
		// division by zero. For example, a 300 px view and 180 px of text at 120 px/s move 480 px
		// in 4000 ms.
		int duration = (int) Math.max(1, distance * 1000L / Math.max(1, (int) pixelsPerSecond));

		// Starting at textLeft minus viewWidth puts the text a full view width to the right.
		// Moving viewWidth plus textWidth ends with its right edge past the left edge.
		mScroller.startScroll(textLeft - viewWidth, 0, distance, 0, duration);
		invalidate();
	}


	@Override
	public void computeScroll() {
		// The base call advances the installed Scroller and applies its position while drawing.
		super.computeScroll();

		if (mScroller != null && mScroller.isFinished()) {
			scrollFromRightEdge();
		}
	}

}
