/*
 * Wraps an inflated layout in a popup as wide as its parent and as tall as its content, focusable
 * so it takes input, and starts a fade animation on the content as soon as it is built.
 */
package com.telrevio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.telrevio.wolder.R;

/**
 * QQ登录主界面选择弹出栏
 */
public class QQLoginPop extends PopupWindow {
    View view;

    public QQLoginPop(Context context) {
        super(context);
        view = View.inflate(context, R.layout.qq_login_pop, null);
        setContentView(view);
        //设置大小
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
    }
}
