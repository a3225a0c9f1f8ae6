/*
 * Builds a settings row of icon, title, optional description and check box from a layout, and
 * fills it from XML attributes. Tapping anywhere on the row flips the check box, which in turn
 * fires any listener passed to setOnCheckedChangeListener. The key is only stored and returned, so
 * callers can tell rows apart. setEnabled greys out and locks the row as a whole.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.wolder.R;

/**
 * 常用设置选项
 */
public class CheckPrefView extends LinearLayout {
    private String title;
    private int iconSrcId;
    private boolean check;
    private String description;
    private String key;

    private TextView itemTitleTv;
    private TextView itemDescTv;
    private CheckBox itemCb;
    private ImageView icon;

    public CheckPrefView(Context context) {
        this(context, null);
    }

    public CheckPrefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read into fields before initView, which needs them, and the array is
        // recycled only after both init steps.
        TypedArray typedArr = context.obtainStyledAttributes(attrs,
                R.styleable.pref_view);
        title = typedArr.getString(R.styleable.pref_view_prefTitle);
        description = typedArr.getString(R.styleable.pref_view_prefDescription);
        key = typedArr.getString(R.styleable.pref_view_prefKey);
        // Without an icon attribute the id is 0, which leaves the icon empty.
        iconSrcId = typedArr.getResourceId(R.styleable.pref_view_prefIcon, 0);
        check = typedArr.getBoolean(R.styleable.pref_view_prefChecked, false);
        initView();
        initListener();
        typedArr.recycle();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_check_pref,
                this);
        itemTitleTv = findViewById(R.id.view_set_item_title_tv);
        itemDescTv = findViewById(R.id.view_set_item_description_tv);
        itemCb = findViewById(R.id.view_set_item_cb);
        icon = findViewById(R.id.common_check_pref);
        itemTitleTv.setText(title);
        icon.setImageResource(iconSrcId);
        itemCb.setChecked(check);
        // An empty or missing description hides its line entirely; setDescription later changes
        // only the text, not this visibility.
        if (TextUtils.isEmpty(description)) {
            itemDescTv.setVisibility(View.GONE);
        } else {
            itemDescTv.setVisibility(View.VISIBLE);
            itemDescTv.setText(description);
        }
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because this goes through setChecked, the check box's change listener runs for
                // row taps too.
                itemCb.setChecked(!itemCb.isChecked());
            }
        });
    }

    public void setTitle(String text) {
        itemTitleTv.setText(text);
    }

    public void setTitle(int resid) {
        itemTitleTv.setText(resid);
    }

    public String getTitle() {
        // Surrounding spaces are trimmed, so the value can differ from the text that was set.
        return itemTitleTv.getText().toString().trim();
    }

    public void setDescription(String text) {
        itemDescTv.setText(text);
    }

    public void setDescription(int resid) {
        itemDescTv.setText(resid);
    }

    public String getDescription() {
        return itemDescTv.getText().toString().trim();
    }

    public void setImageIconSrc(int resId) {
        icon.setImageResource(resId);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isCheck() {
        return itemCb.isChecked();
    }

    public void setChecked(boolean checked) {
        itemCb.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        itemCb.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        //屏蔽引起控件状态改变的其他可能
        itemTitleTv.setEnabled(enabled);
        if (!enabled) {
            // Grey 123,123,123 marks the disabled title; enabling resets it to black, not to any
            // colour from the layout.
            itemTitleTv.setTextColor(Color.rgb(123, 123, 123));
        } else {
            itemTitleTv.setTextColor(Color.rgb(0, 0, 0));
        }
        itemCb.setEnabled(enabled);
        // Disabling the row itself stops its click from toggling the check box, alongside the
        // check box's own disabled state.
        super.setEnabled(enabled);
    }

}
