package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.DrectoryViewMgr;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A phone of 360x740 dp, walked by touch from the start: the guide, sign-up, sign-in and its
 * dialog, the rooms page and its tabs, and each page of the menu. On every screen reached, each
 * control that the screen shows has a size, lies on the screen and takes a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreensTest {

	@Test
	public void eachScreenFromTheStartIsUsableByTouch() throws Exception {
		Host.prepare();
		List<Activity> reached = Host.follow(intent(LaunchActivity.class));
		Activity guide = reached.get(reached.size() - 1);
		usable(guide);
		assertEquals(PhoneRegisterActivity.class.getName(), next(guide, R.id.btn_register).getClass().getName());

		Activity signIn = next(guide, R.id.btn_login);
		next(signIn, R.id.user_feedback).finish();
		touch(signIn.findViewById(R.id.forget_password));
		android.app.Dialog ways = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("forgot password asks how", ways != null && ways.isShowing());
		usable(ways.getWindow().getDecorView());
		ways.dismiss();
		Phone me = new Phone("Walker", 1);
		((EditText) signIn.findViewById(R.id.account_edit_text)).setText(me.account);
		((EditText) signIn.findViewById(R.id.pssword_edit_text)).setText(Phone.PASSWORD);
		MainActivity main = (MainActivity) next(signIn, R.id.signin_imagebtn);
		LocalActivityManager pages = main.getLocalActivityManager();
		Activity rooms = pages.getCurrentActivity();
		usable(main);
		next(rooms, R.id.ranking).finish();
		touch(rooms.findViewById(R.id.tab5));
		assertTrue(rooms.findViewById(R.id.room_container).findViewById(R.id.nearby_user) != null);
		usable(main);

		DrectoryViewMgr menu = main.getDirectoryViewMgr();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.lay_item_container);
		int[] head = { R.id.item_layout, R.id.chat_layout, R.id.notification_layout, R.id.visitor_layout, R.id.gift_layout };
		for (int i = 0; i < head.length + rows.getChildCount() - 1; i++) {
			// A page's left button opens the menu or goes back to the rooms page, whose left button opens it.
			View left = pages.getCurrentActivity().findViewById(R.id.btn_left);
			if (left != null && left.isShown()) {
				touch(left);
			}
			if (!menu.isOpened()) {
				touch(rooms.findViewById(R.id.btn_left));
			}
			assertTrue("the menu opens", menu.isOpened());
			usable(main.findViewById(R.id.lay_container));
			Activity before = pages.getCurrentActivity();
			touch(i < head.length ? main.findViewById(head[i]) : rows.getChildAt(i - head.length + 1));
			Host.run(1000);
			assertTrue("menu row " + i + " opens its page", i == head.length + rows.getChildCount() - 2 || pages.getCurrentActivity() != before);
			usable(main);
			Host.screenshot(main, "360-" + pages.getCurrentActivity().getClass().getSimpleName());
		}
	}

	/** Touches the control and returns the screen that it started, checked as usable. */
	private static Activity next(Activity screen, int control) throws Exception {
		touch(screen.findViewById(control));
		Intent started = Host.nextStarted(30000);
		assertTrue(screen.getResources().getResourceEntryName(control) + " starts a screen", started != null);
		Activity next = Host.start(started);
		usable(next);
		return next;
	}

	/** Lets the screen lay itself out, checks it as usable and writes its picture. */
	private static void usable(Activity screen) throws Exception {
		Host.run(300);
		usable(screen.getWindow().getDecorView());
		Host.screenshot(screen, "360-" + screen.getClass().getSimpleName());
	}

	/** Every control shown under root has a size, lies on the screen (scrolled to where it scrolls) and takes a touch. */
	private static void usable(View root) {
		if (!root.isShown()) {
			return;
		}
		if (root.hasOnClickListeners()) {
			reached(root);
		}
		if (root instanceof ViewGroup && !(root instanceof android.widget.AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View child = ((ViewGroup) root).getChildAt(i);
				// A pager's other pages are reached by swiping.
				if (!(root instanceof android.support.v4.view.ViewPager) || child.getLeft() == root.getScrollX()) {
					usable(child);
				}
			}
		}
	}

	/** Fails unless a touch at the control's middle, on the screen, reaches the control itself; returns that middle. */
	private static int[] reached(View control) {
		String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId()) : control.toString();
		if (control.getWidth() == 0 || control.getHeight() == 0) {
			fail(name + " is 0 px: " + control.getWidth() + "x" + control.getHeight());
		}
		control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
		Host.run(50);
		int[] at = new int[2];
		control.getLocationInWindow(at);
		View window = control.getRootView();
		int x = at[0] + control.getWidth() / 2, y = at[1] + control.getHeight() / 2;
		if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
			fail(name + " is off the screen at " + x + "," + y);
		}
		// A disabled control takes a touch once the screen enables it.
		if (holdsControl(control) || !control.isEnabled()) {
			return new int[] { x, y };
		}
		boolean[] got = new boolean[1];
		View.OnTouchListener own = shadowOf(control).getOnTouchListener();
		control.setOnTouchListener((v, event) -> got[0] = true);
		long now = SystemClock.uptimeMillis();
		send(window, now, now, MotionEvent.ACTION_DOWN, x, y);
		send(window, now, now, MotionEvent.ACTION_CANCEL, x, y);
		control.setOnTouchListener(own);
		if (!got[0]) {
			fail(name + " does not take a touch at its middle " + x + "," + y);
		}
		return new int[] { x, y };
	}

	private static void send(View window, long down, long at, int action, int x, int y) {
		window.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** A control that holds others (a bar with its buttons) gives the touch at its middle to them. */
	private static boolean holdsControl(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.isShown() && (child.isClickable() || holdsControl(child))) {
				return true;
			}
		}
		return false;
	}

	/** Touches the control at its middle as a finger would, checked as reachable first. */
	private static void touch(View control) {
		int[] middle = reached(control);
		long now = SystemClock.uptimeMillis();
		send(control.getRootView(), now, now, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
		send(control.getRootView(), now, now + 50, MotionEvent.ACTION_UP, middle[0], middle[1]);
		Host.run(300);
	}
}
