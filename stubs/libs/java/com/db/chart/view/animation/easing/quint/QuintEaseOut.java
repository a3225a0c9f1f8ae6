/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * Quintic ease-out: fast at first, slowing to a stop.
 */
package com.db.chart.view.animation.easing.quint;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class QuintEaseOut extends BaseEasingMethod {

	@Override
	public float getInterpolation(float time) {
		float rest = 1 - time;
		return 1 - rest * rest * rest * rest * rest;
	}
}
