/*
 * A settings row built from the view_select_info layout. The constructor inflates the layout into
 * this LinearLayout and takes the title text from the pref_view prefTitle attribute. It keeps the
 * message line so callers can set it and read it back as a String.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.wolder.R;

/**
 * A settings row: its title (pref_view's prefTitle) and the value chosen for it.
 */
public class SelectinfoView extends LinearLayout {

	private TextView mTitle;
	private TextView mMessage;

	public SelectinfoView(Context context) {
		this(context, null);
	}

	public SelectinfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_select_info, this);
		mTitle = findViewById(R.id.select_info_title);
		mMessage = findViewById(R.id.select_info_message);
		// With the one-argument constructor attrs is null, so no title is found and the title line
		// stays empty. The TypedArray is recycled as soon as the title has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pref_view);
		mTitle.setText(a.getString(R.styleable.pref_view_prefTitle));
		a.recycle();
	}

	public void setMessageText(String text) {
		mMessage.setText(text);
	}

	public String getMessageText() {
		return mMessage.getText().toString();
	}
}
