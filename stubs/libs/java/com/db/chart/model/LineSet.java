/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * One line of a LineChartView: labelled points and how its line and dots look.
 */
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class LineSet {

	private final List<String> labels = new ArrayList<String>();
	private final List<Float> values = new ArrayList<Float>();
	private boolean dots;
	private int dotsColor = Color.BLACK;
	private float dotsRadius = 4;
	private float dotsStrokeThickness;
	private int dotsStrokeColor = Color.BLACK;
	private int lineColor = Color.BLACK;
	private float lineThickness = 1;

	/** Adds a point for each label, its value at the same index. */
	public void addPoints(String[] labels, float[] values) {
		if (labels.length != values.length) {
			throw new IllegalArgumentException("labels and values differ in number");
		}
		for (int i = 0; i < labels.length; i++) {
			this.labels.add(labels[i]);
			this.values.add(values[i]);
		}
	}

	public int size() {
		return values.size();
	}

	public String getLabel(int i) {
		return labels.get(i);
	}

	public float getValue(int i) {
		return values.get(i);
	}

	public LineSet setDots(boolean show) {
		dots = show;
		return this;
	}

	public boolean hasDots() {
		return dots;
	}

	public LineSet setDotsColor(int color) {
		dotsColor = color;
		return this;
	}

	public int getDotsColor() {
		return dotsColor;
	}

	public LineSet setDotsRadius(float radius) {
		dotsRadius = radius;
		return this;
	}

	public float getDotsRadius() {
		return dotsRadius;
	}

	public LineSet setDotsStrokeThickness(float thickness) {
		dotsStrokeThickness = thickness;
		return this;
	}

	public float getDotsStrokeThickness() {
		return dotsStrokeThickness;
	}

	public LineSet setDotsStrokeColor(int color) {
		dotsStrokeColor = color;
		return this;
	}

	public int getDotsStrokeColor() {
		return dotsStrokeColor;
	}

	public LineSet setLineColor(int color) {
		lineColor = color;
		return this;
	}

	public int getLineColor() {
		return lineColor;
	}

	public LineSet setLineThickness(float thickness) {
		lineThickness = thickness;
		return this;
	}

	public float getLineThickness() {
		return lineThickness;
	}
}
