/*
 * Inflates view_select_image_info into itself and sets the title and icon once from the layout's
 * pref_view attributes. After that, only the value text and the update mark change, through the
 * setters. The views are looked up at construction, so the layout must contain all four ids.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.wolder.R;

/**
 * A settings row with an icon (pref_view's prefIcon), its title (prefTitle), the value set and a
 * mark that shows when an update is waiting.
 */
public class SelectImageInfoView extends LinearLayout {

	private TextView mMessage;
	private View mUpdateIcon;

	public SelectImageInfoView(Context context) {
		// With null attrs, the row gets no title and no icon.
		this(context, null);
	}

	public SelectImageInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_select_image_info, this);
		TextView title = findViewById(R.id.select_info_title);
		ImageView icon = findViewById(R.id.select_info_icon);
		mMessage = findViewById(R.id.select_info_message);
		mUpdateIcon = findViewById(R.id.select_info_update);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pref_view);
		title.setText(a.getString(R.styleable.pref_view_prefTitle));
		// 0 when prefIcon is missing, which leaves the icon empty.
		icon.setImageResource(a.getResourceId(R.styleable.pref_view_prefIcon, 0));
		// The TypedArray must not be read after recycle.
		a.recycle();
	}

	public void setMessageImageText(String text) {
		mMessage.setText(text);
	}

	public void setMessageImageText(int resId) {
		mMessage.setText(resId);
	}

	public void setUpdateIconDisply(boolean show) {
		// GONE rather than INVISIBLE, so the row gives back the mark's space when no update is
		// waiting.
		mUpdateIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
