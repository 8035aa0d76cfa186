// Stand-in for the IoC framework (com.android.pc.ioc) click binder OnClick: calls the bound method of the activity with the clicked view.
package com.android.pc.ioc.view.listener;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OnClick implements View.OnClickListener {

	private final Object target;
	private final String method;

	public OnClick(Object target, String method) {
		this.target = target;
		this.method = method;
	}

	@Override
	public void onClick(View v) {
		try {
			Method m = target.getClass().getDeclaredMethod(method, View.class);
			m.setAccessible(true);
			m.invoke(target, v);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
