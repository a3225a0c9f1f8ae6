/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * Marks a method taking one View that ViewUtils.inject calls when the view of the given id is clicked.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	/**
	 * The library takes an array of ids; this takes one.
	 */
	int value();
}
