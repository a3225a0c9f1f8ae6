/*
 * Detects the end of a vertical scroll or fling by polling. startScrollerTask records the scroll y
 * and posts a check 100 ms later. The check reports y to the listener when it hasn't moved;
 * otherwise it records the new y and checks again. Callers must start the polling themselves,
 * since nothing here calls startScrollerTask.
 */
package com.telrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports where its scrolling stopped.
 */
public class ObservableVerticalScrollView extends ScrollView {

	public interface OnVerticalScrollStopListner {
		void onVerticalScrollChange(int y);
	}

	private static final int CHECK_DELAY = 100;
	private OnVerticalScrollStopListner mListener;
	private int mLastY;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			if (mLastY == getScrollY()) {
				if (mListener != null) {
					mListener.onVerticalScrollChange(mLastY);
				}
			} else {
				// Still moving: record the new position and check again after another CHECK_DELAY.
				startScrollerTask();
			}
		}
	};

	public ObservableVerticalScrollView(Context context) {
		super(context);
	}

	public ObservableVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnVerticalScrollStopListner(OnVerticalScrollStopListner listener) {
		mListener = listener;
	}

	/** Checks every CHECK_DELAY ms until the position stays put, then reports it. */
	public void startScrollerTask() {
		mLastY = getScrollY();
		// Removing any pending check first keeps only one check queued, so repeated starts report
		// only once.
		removeCallbacks(mScrollerTask);
		postDelayed(mScrollerTask, CHECK_DELAY);
	}
}
