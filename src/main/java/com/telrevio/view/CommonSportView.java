/*
 * Shows a sport reading as an icon next to a text in an inflated layout, with the icon taken from
 * an XML attribute. setLayoutBackground swaps background, icon and text colour together;
 * setSportDataText changes only the text.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.wolder.R;

/**
 * 运动数据显示控件（图标加数据文字）
 */
public class CommonSportView extends LinearLayout {

    private LinearLayout layout;
    private ImageView imageIcon;
    private TextView sportData;
    private int iconId;

    /**
     * Both constructors inflate the layout; the setters need the views it looks up. Made in code,
     * the view shows no icon.
     */
    public CommonSportView(Context context) {
        super(context);
        initView();
    }

    public CommonSportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.common_sport_button);
        // A missing sportIcon attribute gives 0, the same as for the view made in code.
        iconId = a.getResourceId(R.styleable.common_sport_button_sportIcon, 0);
        initView();
        a.recycle();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_circle,
                this);
        layout = findViewById(R.id.sport_button_bglayout);
        imageIcon = findViewById(R.id.sport_icon);
        sportData = findViewById(R.id.sport_data);
        // This runs after inflation, so the icon id must already be read in the constructor.
        imageIcon.setImageResource(iconId);
    }

    public void setLayoutBackground(int resId, int iconId, int colorId) {
        layout.setBackgroundResource(resId);
        imageIcon.setImageResource(iconId);
        // colorId goes to setTextColor as a colour value itself, not as a resource id to be
        // resolved.
        sportData.setTextColor(colorId);
    }

    public void setSportDataText(String text) {
        sportData.setText(text);
    }

}
