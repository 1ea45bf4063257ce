/*
 * Stand-in for the view-injection library the app was built with (not served by any registry):
 * marks a field to be set from findViewById(value).
 */
package com.viewinject.core.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewById {
	int value();
}
