/*
 * Chart stand-in: a small working replacement of the outside chart library (its 1.x API), written for this app.
 * Unit helpers.
 */
package com.db.chart;

import android.content.res.Resources;

public class Tools {

	private Tools() {
	}

	public static float fromDpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
