/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * A line chart: each LineSet's labelled points joined by a line, with dots, over a grid of horizontal lines
 * at each y step; x labels below, y labels on the left. show() brings the points in with an Animation.
 */
package com.db.chart.view;

import java.util.ArrayList;
import java.util.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.animation.Animation;

/**
 * In this stub the chart extends View directly and draws everything itself in onDraw; in the chart
 * library, LineChartView extends that library's ChartView base class.
 */
public class LineChartView extends View {

	private final List<LineSet> data = new ArrayList<LineSet>();
	private final XController xController = new XController();
	private final YController yController = new YController();
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Paint gridPaint;
	private float borderSpacing;
	private Animation animation;
	private ValueAnimator animator;
	private float time = 1;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(Tools.fromDpToPx(1));
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(Tools.fromDpToPx(10));
	}

	/** Drops the data and stops a running animation. */
	public void reset() {
		if (animator != null) {
			animator.cancel();
		}
		data.clear();
		time = 1;
		invalidate();
	}

	public void addData(LineSet set) {
		data.add(set);
		invalidate();
	}

	/** Space between the chart's sides and its first and last points. */
	public LineChartView setBorderSpacing(float spacing) {
		borderSpacing = spacing;
		return this;
	}

	public LineChartView setHorizontalGrid(Paint paint) {
		gridPaint = paint;
		return this;
	}

	public LineChartView setXAxis(boolean show) {
		xController.axis = show;
		return this;
	}

	public LineChartView setXLabels(XController.LabelPosition position) {
		xController.labelPosition = position;
		return this;
	}

	public LineChartView setYAxis(boolean show) {
		yController.axis = show;
		return this;
	}

	public LineChartView setYLabels(YController.LabelPosition position) {
		yController.labelPosition = position;
		return this;
	}

	/** The y range and the step between grid lines and labels. */
	public LineChartView setAxisBorderValues(float min, float max, float step) {
		yController.min = min;
		yController.max = max;
		yController.step = step;
		return this;
	}

	/** Text put after each y label. */
	public LineChartView setLabelsMetric(String metric) {
		yController.metric = metric;
		return this;
	}

	/** Draws the data, animated when animation is not null. */
	public void show(Animation anim) {
		animation = anim;
		if (animator != null) {
			animator.cancel();
		}
		if (anim == null) {
			time = 1;
			invalidate();
			return;
		}
		time = 0;
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(Animation.DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				time = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		final Runnable end = anim.getEndAction();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				time = 1;
				invalidate();
				if (end != null) {
					end.run();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty()) {
			return;
		}
		float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
		for (LineSet set : data) {
			for (int i = 0; i < set.size(); i++) {
				low = Math.min(low, set.getValue(i));
				high = Math.max(high, set.getValue(i));
			}
		}
		yController.fit(low, high);
		float top = getPaddingTop() + labelPaint.getTextSize() / 2;
		float bottom = getHeight() - getPaddingBottom() - xController.labelsHeight(labelPaint);
		float left = getPaddingLeft() + yController.labelsWidth(labelPaint);
		float right = getWidth() - getPaddingRight();
		yController.draw(canvas, left, top, right, bottom, gridPaint, axisPaint, labelPaint);
		LineSet first = data.get(0);
		String[] labels = new String[first.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = first.getLabel(i);
		}
		xController.draw(canvas, labels, left, right, bottom, borderSpacing, axisPaint, labelPaint);
		for (LineSet set : data) {
			drawSet(canvas, set, left, top, right, bottom);
		}
	}

	private void drawSet(Canvas canvas, LineSet set, float left, float top, float right, float bottom) {
		int n = set.size();
		float[] xs = new float[n], ys = new float[n];
		for (int i = 0; i < n; i++) {
			float x = xController.pointX(i, n, left, right, borderSpacing);
			float y = yController.pointY(set.getValue(i), top, bottom);
			if (animation != null && time < 1) {
				float p = animation.getPointProgress(i, n, time);
				float x0 = animation.getStartX() < 0 ? x : left + animation.getStartX() * (right - left);
				float y0 = animation.getStartY() < 0 ? y : bottom - animation.getStartY() * (bottom - top);
				x = x0 + (x - x0) * p;
				y = y0 + (y - y0) * p;
			}
			xs[i] = x;
			ys[i] = y;
		}
		int alpha = animation != null && time < 1 ? animation.getAlpha(time) : 255;
		path.reset();
		for (int i = 0; i < n; i++) {
			if (i == 0) {
				path.moveTo(xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		setColor(set.getLineColor(), alpha);
		paint.setStrokeWidth(set.getLineThickness());
		canvas.drawPath(path, paint);
		if (!set.hasDots()) {
			return;
		}
		for (int i = 0; i < n; i++) {
			paint.setStyle(Paint.Style.FILL);
			setColor(set.getDotsColor(), alpha);
			canvas.drawCircle(xs[i], ys[i], set.getDotsRadius(), paint);
			if (set.getDotsStrokeThickness() > 0) {
				paint.setStyle(Paint.Style.STROKE);
				setColor(set.getDotsStrokeColor(), alpha);
				paint.setStrokeWidth(set.getDotsStrokeThickness());
				canvas.drawCircle(xs[i], ys[i], set.getDotsRadius(), paint);
			}
		}
	}

	private void setColor(int color, int alpha) {
		paint.setColor(color);
		paint.setAlpha(Color.alpha(color) * alpha / 255);
	}
}
