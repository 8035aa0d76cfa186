// Stand-in for the IoC framework (com.android.pc.ioc) Ioc: gives each @InjectLayer activity its layout, @InjectView views, click binders and @InjectInit call.
package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Ioc {

	private static final Ioc IOC = new Ioc();

	private final Logger logger = new Logger();
	private Application application;

	public static Ioc getIoc() {
		return IOC;
	}

	/** Injects every activity of the app once its onCreate has run. */
	public void init(Application app) {
		application = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				inject(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public Application getApplication() {
		return application;
	}

	public Logger getLogger() {
		return logger;
	}

	private static void inject(Activity activity) {
		Class<?> c = activity.getClass();
		InjectLayer layer = c.getAnnotation(InjectLayer.class);
		if (layer == null) {
			return;
		}
		activity.setContentView(layer.value());
		try {
			for (Field f : c.getDeclaredFields()) {
				InjectView iv = f.getAnnotation(InjectView.class);
				if (iv == null) {
					continue;
				}
				// The given id, else the id named like the field (R.id.<field name>).
				int id = iv.value() != -1 ? iv.value()
						: activity.getResources().getIdentifier(f.getName(), "id", activity.getPackageName());
				View view = activity.findViewById(id);
				f.setAccessible(true);
				f.set(activity, view);
				for (InjectBinder binder : iv.binders()) {
					for (Class<?> listener : binder.listeners()) {
						if (listener == OnClick.class) {
							view.setOnClickListener(new OnClick(activity, binder.method()));
						}
					}
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(InjectInit.class)) {
					m.setAccessible(true);
					m.invoke(activity);
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static class Logger {
		public void d(String msg) {
			Log.d("Ioc", msg);
		}
	}
}
