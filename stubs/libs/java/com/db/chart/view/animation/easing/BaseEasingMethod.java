/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * How a chart animation moves over its time: maps the time done (0 to 1) to the way done (0 to 1).
 */
package com.db.chart.view.animation.easing;

import android.animation.TimeInterpolator;

public abstract class BaseEasingMethod implements TimeInterpolator {

	@Override
	public abstract float getInterpolation(float time);
}
