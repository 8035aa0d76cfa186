package com.fenvovel.doudouyou.android.autonavi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout inflates with the app's own view classes and lays out on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failures = new ArrayList<String>();
		for (Field field : R.layout.class.getFields()) {
			try {
				View view = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
				view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
				view.layout(0, 0, 720, view.getMeasuredHeight());
			} catch (Exception e) {
				failures.add(field.getName() + ": " + e);
			}
		}
		assertEquals(String.join("\n", failures), 0, failures.size());
	}
}
