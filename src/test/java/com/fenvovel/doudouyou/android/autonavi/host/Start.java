package com.fenvovel.doudouyou.android.autonavi.host;

import android.app.Activity;
import android.content.Intent;

import com.fenvovel.doudouyou.android.autonavi.control.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from its launcher activity under Robolectric,
 * follows each activity started to the first screen that waits for the user, and writes a PNG of
 * each screen reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.prepare();
		int n = 0;
		for (Activity activity : Host.follow(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class))) {
			String name = activity.getClass().getSimpleName();
			System.out.println("screen " + (++n) + ": " + name + " -> " + Host.screenshot(activity, n + "-" + name));
		}
	}
}
