/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * How a LineChartView brings its points in: each point moves from the start point to its place along the
 * easing; with an overlap below 1 the points start one after another (in the given order), and a start
 * alpha fades the lines and dots in. The end action runs when all points are in place.
 */
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class Animation {

	public static final long DURATION = 1000;

	private int alpha = -1;
	private BaseEasingMethod easing;
	private float overlapFactor = 1;
	private int[] order;
	private float startX = -1;
	private float startY;
	private Runnable endAction;

	/** The alpha (0 to 255) lines and dots start from; -1 draws them opaque throughout. */
	public Animation setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** null moves evenly. */
	public Animation setEasing(BaseEasingMethod easing) {
		this.easing = easing;
		return this;
	}

	/**
	 * factor 1 moves all points at once, 0 one after another; order lists the point indices in the order they
	 * start (null: left to right).
	 */
	public Animation setOverlap(float factor, int[] order) {
		this.overlapFactor = Math.max(0, Math.min(1, factor));
		this.order = order;
		return this;
	}

	/**
	 * Where points start, as fractions of the chart's width (from the left) and height (from the bottom);
	 * a negative fraction starts each point at its own x (or y).
	 */
	public Animation setStartPoint(float x, float y) {
		startX = x;
		startY = y;
		return this;
	}

	public Animation setEndAction(Runnable action) {
		endAction = action;
		return this;
	}

	public Runnable getEndAction() {
		return endAction;
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	/** How far point index (of count) has come at time (0 to 1 of the animation), eased. */
	public float getPointProgress(int index, int count, float time) {
		int rank = index;
		if (order != null) {
			for (int i = 0; i < order.length; i++) {
				if (order[i] == index) {
					rank = i;
				}
			}
		}
		float span = 1 / (1 + (count - 1) * (1 - overlapFactor));
		float t = Math.max(0, Math.min(1, (time - rank * (1 - overlapFactor) * span) / span));
		return easing == null ? t : easing.getInterpolation(t);
	}

	/** The alpha lines and dots have at time (0 to 1). */
	public int getAlpha(float time) {
		return alpha < 0 ? 255 : (int) (alpha + (255 - alpha) * time);
	}
}
