/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * The x side of a LineChartView: places the points evenly across and draws their labels below the chart
 * and the x axis line.
 */
package com.db.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class XController {

	public enum LabelPosition {
		NONE, OUTSIDE
	}

	LabelPosition labelPosition = LabelPosition.OUTSIDE;
	boolean axis = true;

	/** Room the labels take under the chart. */
	float labelsHeight(Paint labelPaint) {
		return labelPosition == LabelPosition.NONE ? 0 : labelPaint.getFontSpacing();
	}

	/** x of point i of count between left and right, kept spacing away from both ends. */
	float pointX(int i, int count, float left, float right, float spacing) {
		if (count < 2) {
			return (left + right) / 2;
		}
		return left + spacing + i * (right - left - 2 * spacing) / (count - 1);
	}

	void draw(Canvas canvas, String[] labels, float left, float right, float bottom, float spacing,
			Paint axisPaint, Paint labelPaint) {
		if (axis) {
			canvas.drawLine(left, bottom, right, bottom, axisPaint);
		}
		if (labelPosition == LabelPosition.NONE) {
			return;
		}
		labelPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null && labels[i].length() > 0) {
				canvas.drawText(labels[i], pointX(i, labels.length, left, right, spacing),
						bottom - labelPaint.ascent(), labelPaint);
			}
		}
	}
}
