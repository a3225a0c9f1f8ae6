/*
 * Lays out a vertical column of adapter rows around a selected position and moves it by touch.
 * mSelected and mOffset together are the scroll state. moveBy adds pixels to mOffset and trades
 * each half row passed for a change of mSelected. layoutRows then rebuilds the children from that
 * state, reusing old row views through mRecycled. On release, mScrollStep runs a fling or a snap
 * frame by frame through the Scroller, and the end listener is told once the offset has settled at
 * zero.
 */
package com.telrevio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical gallery of adapter rows: the row in the middle is the selected one. A drag or a fling
 * moves the rows; when they come to rest the nearest row is snapped to the middle, selected and
 * reported to the OnEndFlingListener.
 */
public class TosGallery extends AdapterView<Adapter> {

	/** Called when the rows have come to rest after a drag or a fling. */
	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * The number of rows shown at rest. The measured height is this many row heights unless the
	 * parent fixes it, and layoutRows places one extra row past each edge.
	 */
	private static final int VISIBLE_ROWS = 5;

	private Adapter mAdapter;
	private int mSelected;
	/** Pixel offset of the rows from their rest position, down is positive. */
	private int mOffset;
	/**
	 * When true, positions wrap from the last row to the first and back. When false, the selection
	 * stops at both ends.
	 */
	private boolean mScrollCycle;
	private float mUnselectedAlpha = 1f;
	private OnEndFlingListener mEndFlingListener;
	private final ArrayList<View> mRecycled = new ArrayList<View>();
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * mLastY is the touch Y of the previous event and mLastScrollerY is the Scroller's Y at the
	 * previous frame, so each step moves the rows only by the difference.
	 */
	private float mLastY;
	private int mLastScrollerY;
	private final int mMinFling;
	private View mSelectedView;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the selection inside the new row count; with no rows it becomes 0.
			mSelected = Math.max(0, Math.min(mSelected, getCount() - 1));
			requestLayout();
		}
	};

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// One animation frame: it applies how far the Scroller moved since the last frame and
			// reposts itself while the Scroller runs, then snaps any leftover offset. The listener
			// is only told when a run ends with the offset exactly zero, which after a snap
			// happens on that snap's last frame.
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			moveBy(y - mLastScrollerY);
			mLastScrollerY = y;
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mOffset != 0) {
				snap();
			} else if (mEndFlingListener != null) {
				mEndFlingListener.onEndFling(TosGallery.this);
			}
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		// ViewGroups skip their own drawing by default; this turns that off.
		setWillNotDraw(false);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches from the old adapter so its changes stop reaching this view. Old row views are
		// dropped because they came from the old adapter, and the state resets to the first row
		// with no offset.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mRecycled.clear();
		mSelected = 0;
		mOffset = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	/** A position past either end wraps round when the wheel cycles and is clamped otherwise. */
	@Override
	public void setSelection(int position) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// With 12 rows and cycling on, -1 becomes 11 and 13 becomes 1. Without cycling, -1 becomes
		// 0 and 13 becomes 11.
		mSelected = mScrollCycle ? ((position % count) + count) % count : Math.max(0, Math.min(position, count - 1));
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelected;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mEndFlingListener = listener;
	}

	private int getRowHeight() {
		// Every row is taken to be as tall as the selected row. Measuring it takes a view from
		// obtainRow, so the view is put back into mRecycled for the next obtainRow to reuse.
		if (getCount() == 0) {
			return 0;
		}
		View row = obtainRow(mSelected);
		measureRow(row);
		mRecycled.add(row);
		return row.getMeasuredHeight();
	}

	private View obtainRow(int position) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		return mAdapter.getView(position, convert, this);
	}

	private void measureRow(View row) {
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		// Before the first measure the width is 0, so the screen width is used instead.
		int w = getMeasuredWidth() > 0 ? getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
		// Negative layout sizes (MATCH_PARENT, WRAP_CONTENT) give the full width and an unbounded
		// height; fixed sizes are measured exactly.
		int wSpec = (lp == null || lp.width < 0) ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		int hSpec = (lp == null || lp.height < 0) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		row.measure(wSpec, hSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Sets a provisional size first so that measureRow, called through getRowHeight, sees this
		// view's width.
		setMeasuredDimension(width, width);
		// Rows of 40 px give 200 px. An EXACTLY spec replaces this value and an AT_MOST spec caps
		// it.
		int height = getRowHeight() * VISIBLE_ROWS;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
	}

	private void layoutRows() {
		// Every child goes back to mRecycled before the rows are rebuilt, so obtainRow can hand
		// them to the adapter again.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getCount();
		int rowHeight = getRowHeight();
		if (count == 0 || rowHeight == 0) {
			return;
		}
		// The top of the selected row: centred, then shifted by the drag offset.
		int top = (getHeight() - rowHeight) / 2 + mOffset;
		// half is 3, so seven rows from -3 to 3 are placed. With 40 px rows in a 200 px view and
		// no offset, the two outer rows lie just outside the view at -40 and 200, and they come
		// into view as soon as the rows move.
		int half = VISIBLE_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int position = mSelected + i;
			if (mScrollCycle) {
				// Folds the position into 0..count-1, negative positions included.
				position = ((position % count) + count) % count;
			} else if (position < 0 || position >= count) {
				continue;
			}
			View row = obtainRow(position);
			// Rows without layout params get full width and wrapped height. The last argument
			// stops addViewInLayout from requesting another layout.
			addViewInLayout(row, -1, row.getLayoutParams() == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : row.getLayoutParams(), true);
			measureRow(row);
			int y = top + i * rowHeight;
			row.layout(0, y, getWidth(), y + rowHeight);
			// Only the middle row is fully opaque.
			row.setAlpha(i == 0 ? 1f : mUnselectedAlpha);
			if (i == 0) {
				mSelectedView = row;
			}
		}
		invalidate();
	}

	/** Moves the rows by dy pixels, moving the selection a row for each row height passed. */
	private void moveBy(int dy) {
		int rowHeight = getRowHeight();
		if (rowHeight == 0) {
			return;
		}
		mOffset += dy;
		int count = getCount();
		// Dragging down past half a row selects the previous row and takes one row height off the
		// offset: with 40 px rows, an offset of 25 becomes -15 and the selection moves up one.
		// Without cycling this stops at row 0.
		while (mOffset > rowHeight / 2 && (mScrollCycle || mSelected > 0)) {
			mOffset -= rowHeight;
			// This wraps only when cycling, because otherwise the loop runs only while mSelected
			// is above 0.
			mSelected = mSelected == 0 ? count - 1 : mSelected - 1;
		}
		while (mOffset < -rowHeight / 2 && (mScrollCycle || mSelected < count - 1)) {
			mOffset += rowHeight;
			// The modulo wraps only when cycling; otherwise mSelected is below count - 1 here.
			mSelected = (mSelected + 1) % count;
		}
		if (!mScrollCycle) {
			// At either end the rows can be pulled at most half a row past the end row.
			mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
		}
		layoutRows();
	}

	private void snap() {
		// Animates the offset back to zero over 200 ms. The Scroller starts at 0, so
		// mLastScrollerY is reset to match it.
		mScroller.startScroll(0, 0, 0, -mOffset, 200);
		mLastScrollerY = 0;
		postOnAnimation(mScrollStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or snap so the finger takes over the rows.
			mScroller.forceFinished(true);
			removeCallbacks(mScrollStep);
			mLastY = event.getY();
			// Keeps a scrolling parent from taking the gesture away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy((int) (event.getY() - mLastY));
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mLastScrollerY = 0;
			if (Math.abs(velocity) > mMinFling) {
				// The fling starts from 0 with wide bounds so the Scroller does not stop it at an
				// edge; moveBy's own limits apply instead.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
				postOnAnimation(mScrollStep);
			} else {
				snap();
			}
			break;
		}
		// Every event is consumed while the view is enabled and has rows, so the MOVE and UP
		// events that follow a DOWN reach this view.
		return true;
	}
}
