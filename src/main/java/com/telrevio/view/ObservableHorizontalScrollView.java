/*
 * Detects the end of a scroll or fling by polling. startScrollerTask records the scroll x and
 * posts a check 100 ms later. The check reports x to the listener when it hasn't moved; otherwise
 * it records the new x and checks again. Nothing here starts the polling, so callers call
 * startScrollerTask themselves.
 */
package com.telrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports where its scrolling stopped.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollStopListner {
		void onScrollChange(int x);
	}

	private static final int CHECK_DELAY = 100;
	private OnScrollStopListner mListener;
	private int mLastX;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			if (mLastX == getScrollX()) {
				if (mListener != null) {
					mListener.onScrollChange(mLastX);
				}
			} else {
				// Still moving: record the new position and check again after another CHECK_DELAY.
				startScrollerTask();
			}
		}
	};

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		mListener = listener;
	}

	/** Checks every CHECK_DELAY ms until the position stays put, then reports it. */
	public void startScrollerTask() {
		mLastX = getScrollX();
		// Removing any pending check first keeps only one check queued, so repeated starts report
		// only once.
		removeCallbacks(mScrollerTask);
		postDelayed(mScrollerTask, CHECK_DELAY);
	}
}
