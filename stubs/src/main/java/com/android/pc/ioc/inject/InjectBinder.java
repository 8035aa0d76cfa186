// Stand-in for the IoC framework (com.android.pc.ioc) annotation @InjectBinder: binds the listed listeners to a method of the activity.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectBinder {
	String method();

	Class<?>[] listeners();
}
