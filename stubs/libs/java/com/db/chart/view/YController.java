/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * The y side of a LineChartView: the value range and step, a value's height, the step labels (with their
 * metric) left of the chart, the horizontal grid lines at each step and the y axis line.
 */
package com.db.chart.view;

import java.text.DecimalFormat;

import android.graphics.Canvas;
import android.graphics.Paint;

public class YController {

	public enum LabelPosition {
		NONE, OUTSIDE
	}

	LabelPosition labelPosition = LabelPosition.OUTSIDE;
	boolean axis = true;
	float min, max, step;
	String metric = "";
	private final DecimalFormat format = new DecimalFormat("#.##");

	/** When no range was set: from 0 (or the lowest value) to the highest value, one step. */
	void fit(float low, float high) {
		if (max <= min) {
			min = Math.min(0, low);
			max = high > min ? high : min + 1;
			step = max - min;
		}
	}

	String label(float value) {
		return format.format(value) + metric;
	}

	int steps() {
		return step > 0 ? (int) Math.floor((max - min) / step + 1e-4) : 1;
	}

	float stepValue(int i) {
		return step > 0 ? min + i * step : (i == 0 ? min : max);
	}

	float labelsWidth(Paint labelPaint) {
		if (labelPosition == LabelPosition.NONE) {
			return 0;
		}
		float width = 0;
		for (int i = 0; i <= steps(); i++) {
			width = Math.max(width, labelPaint.measureText(label(stepValue(i))));
		}
		return width + labelPaint.getTextSize() / 2;
	}

	float pointY(float value, float top, float bottom) {
		return bottom - (value - min) / (max - min) * (bottom - top);
	}

	void draw(Canvas canvas, float left, float top, float right, float bottom, Paint gridPaint,
			Paint axisPaint, Paint labelPaint) {
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		float textMiddle = (labelPaint.ascent() + labelPaint.descent()) / 2;
		for (int i = 0; i <= steps(); i++) {
			float value = stepValue(i);
			float y = pointY(value, top, bottom);
			if (gridPaint != null) {
				canvas.drawLine(left, y, right, y, gridPaint);
			}
			if (labelPosition != LabelPosition.NONE) {
				canvas.drawText(label(value), left - labelPaint.getTextSize() / 4, y - textMiddle, labelPaint);
			}
		}
		if (axis) {
			canvas.drawLine(left, top, left, bottom, axisPaint);
		}
	}
}
