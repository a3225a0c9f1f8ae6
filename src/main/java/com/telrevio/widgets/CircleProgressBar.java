/*
 * Draws a full grey ring with a blue arc over it, both with round caps. The arc's length comes
 * from a percentage that setProgressNotInUiThread clamps and stores. All sizes come from the
 * current view size at each draw.
 */
package com.telrevio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The goal ring: a grey ring with the part reached, 0 to 100 percent, drawn over it.
 */
public class CircleProgressBar extends View {

	private int mProgress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Sets the percentage from any thread; the ring is redrawn on the UI thread. */
	public void setProgressNotInUiThread(int progress) {
		// Values out of range are clamped: -5 gives 0 and 130 gives 100.
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 120 px view the stroke is 10 px. The oval is inset by a whole stroke, which leaves
		// room for the half stroke outside the path and for the round caps.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(24, 180, 237));
		// The arc starts at twelve o'clock; 50 sweeps 180 degrees over the grey ring.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
