/*
 * Checks where the app's start path leads by launching LaunchActivity through Host.follow, which
 * starts each activity that the previous one asked for and returns them in order. Whether a
 * sign-in is stored decides the end: a new install reaches the guide, and a signed-in user reaches
 * MainActivity.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvovel.doudouyou.android.autonavi.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: LaunchActivity, WelcomeActivity, then the guide or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static List<Activity> launch() throws Exception {
		// Must run before follow, since MainActivity's embedded pages need the system context set.
		Host.prepare();
		return Host.follow(intent(LaunchActivity.class));
	}

	@Test
	public void newInstallReachesTheGuide() throws Exception {
		List<Activity> reached = launch();
		// Three activities: LaunchActivity at index 0, then WelcomeActivity and GuideActivity.
		assertEquals(3, reached.size());
		assertTrue(reached.get(1) instanceof WelcomeActivity);
		assertTrue(reached.get(2) instanceof GuideActivity);
	}

	@Test
	public void storedSignInReachesTheMainScreenWithItsDefaultPage() throws Exception {
		String account = Host.newAccount("Lin", 1, "secret12");
		// Only the stored sign-in matters here, so the MainActivity that sign-in reached is
		// finished.
		Host.signIn(account, "secret12").finish();
		List<Activity> reached = launch();
		Activity main = reached.get(reached.size() - 1);
		assertTrue(main instanceof MainActivity);
		// The default page is the embedded activity that is current in MainActivity's
		// LocalActivityManager.
		assertTrue(((MainActivity) main).getLocalActivityManager().getCurrentActivity() instanceof AutoLuckActivity);
	}
}
