/*
 * Stand-in for the view-injection library the app was built with (not served by any registry):
 * sets each @ViewById field of the target from findViewById on an Activity, a View or a given root.
 */
package com.viewinject.core;

import android.app.Activity;
import android.view.View;

import com.viewinject.core.view.annotation.ViewById;

import java.lang.reflect.Field;

public class ViewInjector {

	public static void inject(Object target) {
		if (target instanceof Activity) {
			inject(target, ((Activity) target).getWindow().getDecorView());
		} else {
			inject(target, (View) target);
		}
	}

	public static void inject(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewById viewById = field.getAnnotation(ViewById.class);
				if (viewById == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, root.findViewById(viewById.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
