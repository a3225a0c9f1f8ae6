/*
 * Supplies TosGallery wheels with fixed rows of text. Each row is a centred, black 20dp TextView,
 * 40dp tall, and a recycled view passed back by TosGallery is reused.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevio.view.TosGallery;

/**
 * Rows of text for the dialogs' wheels.
 */
class TextWheelAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mTexts;

	TextWheelAdapter(Context context, String[] texts) {
		mContext = context;
		mTexts = texts;
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public String getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			// A fixed height makes TosGallery.measureRow measure each row exactly, so every row is
			// 40dp and getRowHeight holds for all of them.
			textView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (40 * mContext.getResources().getDisplayMetrics().density)));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			textView.setTextColor(Color.BLACK);
		}
		// A reused view keeps its style; only the text changes.
		textView.setText(mTexts[position]);
		return textView;
	}

	/** The numbers from..to (both included) by step, as text. */
	static String[] range(int from, int to, int step) {
		// The size is (to - from) / step + 1: 1000..50000 by 1000 gives 50, and 44..440 by 1 gives
		// 397. If the span is not a multiple of step, the last value falls short of to. Expects
		// step above 0 and to not below from.
		String[] texts = new String[(to - from) / step + 1];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(from + i * step);
		}
		return texts;
	}
}
