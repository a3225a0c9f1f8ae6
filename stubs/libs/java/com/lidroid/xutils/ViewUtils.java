/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * ViewUtils.inject fills the @ViewInject fields of an activity (or of any object, from a given view) with
 * the views of their ids and makes a click on the view of an @OnClick id call the marked methods.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Looks the views up under view; fields and methods of the handler's own classes, not the framework's. */
	public static void inject(final Object handler, View view) {
		// Only @ViewInject and @OnClick are handled here, while the library also injects
		// @ResInject and other event annotations.
		Map<View, List<Method>> clicks = new LinkedHashMap<View, List<Method>>();
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View found = inject == null ? null : view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				View found = click == null ? null : view.findViewById(click.value());
				if (found == null) {
					continue;
				}
				method.setAccessible(true);
				if (!clicks.containsKey(found)) {
					clicks.put(found, new ArrayList<Method>());
				}
				clicks.get(found).add(method);
			}
		}
		for (Map.Entry<View, List<Method>> entry : clicks.entrySet()) {
			final List<Method> methods = entry.getValue();
			entry.getKey().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Method method : methods) {
						try {
							method.invoke(handler, v);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
						}
					}
				}
			});
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
