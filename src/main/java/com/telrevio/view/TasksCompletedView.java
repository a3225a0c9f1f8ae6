/*
 * Draws a round button: a filled circle whose colour tells ready from done, a progress ring around
 * it starting at twelve o'clock, and a line of text centred on it. Each setter stores its value
 * and calls postInvalidate, so it may be called from any thread. onDraw takes every size from the
 * view's current width and height.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The firmware update button: a filled circle with a text, ringed by the progress (0 to 100)
 * in the ring colour.
 */
public class TasksCompletedView extends View {

	private int mProgress;
	private int mRingColor = Color.rgb(24, 180, 237);
	private boolean mCircleColor = true;
	private String mText = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public TasksCompletedView(Context context) {
		super(context);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void setmRingColor(int ringColor) {
		mRingColor = ringColor;
		postInvalidate();
	}

	/** true fills the circle blue (ready), false fills it green (done). */
	public void setCircleColor(boolean ready) {
		mCircleColor = ready;
		postInvalidate();
	}

	public void setProgressText(String text) {
		// A null text is kept as "" so drawText never gets null.
		mText = text == null ? "" : text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// The ring is an eighth of the radius thick, and the fill below stops one stroke short of
		// the edge so the ring lies outside it. For a 200×200 view: radius 100, stroke 12.5, fill
		// radius 87.5.
		float stroke = radius / 8f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mCircleColor ? Color.rgb(20, 110, 160) : Color.rgb(40, 140, 60));
		canvas.drawCircle(cx, cy, radius - stroke, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		// A stroke is centred on its path, so the oval is inset by half a stroke to keep the ring
		// inside the view.
		mOval.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
		mPaint.setColor(mRingColor);
		// The sweep is proportional to progress: 25 gives 90 degrees clockwise from the top.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(radius / 4f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs are centred on cy.
		canvas.drawText(mText, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
