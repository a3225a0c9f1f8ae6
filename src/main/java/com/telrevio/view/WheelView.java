/*
 * Draws two lines across TosGallery, above and below the middle row. They are drawn after the
 * children so they lie over the rows. The line colour and width are set once in the constructor.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picker wheel: a TosGallery with lines above and below the selected row.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.rgb(24, 180, 237));
		// Two density-independent pixels thick.
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		if (selected != null) {
			int h = selected.getHeight();
			// The middle row's top, found with the same centring TosGallery.layoutRows uses at
			// zero offset, so the lines frame the row at rest.
			int top = (getHeight() - h) / 2;
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + h, getWidth(), top + h, mLinePaint);
		}
	}
}
