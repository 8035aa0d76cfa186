// Stand-in for the IoC framework (com.android.pc.ioc) annotation @InjectView: the field gets the view of the given id, else of the id named like the field.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int value() default -1;

	InjectBinder[] binders() default {};
}
