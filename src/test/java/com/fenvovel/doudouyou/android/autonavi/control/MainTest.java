/*
 * Robolectric tests of the main screen, which embeds its pages through a local activity manager
 * rather than starting them as separate windows. `page` reads the embedded current activity, and
 * `openDrawer` taps that page's left title button and checks that the drawer container is showing.
 * Each test signs in through `Phone` and calls `Host.run` so work posted by the app gets a turn.
 * The tests cover each drawer row, the gift badge driven by a server notice, and the position sent
 * to the server at sign-in. The drawer test needs sign-in to land on `AutoLuckActivity` as the
 * home page.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its drawer opens each page inside it and shows the unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The current page is the embedded activity, not `main` itself, and every drawer row or back
	 * tap replaces it.
	 */
	private static Activity page(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the drawer from the home page's title button. */
	private static void openDrawer(MainActivity main) {
		page(main).findViewById(R.id.btn_left).performClick();
		// The visibility check comes only after `Host.run(300)`, so the work the click posts has
		// had its turn before the drawer is inspected.
		Host.run(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_container).getVisibility());
	}

	@Test
	public void eachDrawerRowShowsItsPageInsideTheMainScreen() throws Exception {
		MainActivity main = (MainActivity) new Phone("Lin", 1).signIn();
		Host.run(1000);
		ViewGroup items = (ViewGroup) main.findViewById(R.id.lay_item_container);
		// Each row pairs a drawer view with the page class it must open. Rows 1 to 4 are found by
		// child position and the others by id, so reordering the drawer layout breaks those
		// positions.
		Object[][] rows = { { items.findViewById(R.id.item_layout), MeActivity.class }, { items.getChildAt(1), VipCenterActivity.class },
				{ items.getChildAt(2), FollowerActivity.class }, { items.getChildAt(3), IntegralActivity.class },
				{ items.getChildAt(4), SettingActivity.class }, { items.findViewById(R.id.chat_layout), MessageActivity.class },
				{ items.findViewById(R.id.notification_layout), NotificationActivity.class },
				{ items.findViewById(R.id.visitor_layout), UserVisitorActivity.class }, { items.findViewById(R.id.gift_layout), GiftDetailActivity.class } };
		for (Object[] row : rows) {
			// Every pass must start from the home page. The message names the expected class and
			// the actual page, so a back button that failed in the previous pass is easy to spot.
			assertTrue(row[1] + " after " + page(main), page(main) instanceof AutoLuckActivity);
			openDrawer(main);
			((View) row[0]).performClick();
			Host.run(200);
			Activity page = page(main);
			assertSame(row[1], page.getClass());
			ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
			// The page's decor view being the first child of `content` shows the page is embedded
			// in the main screen.
			assertSame(page.getWindow().getDecorView(), content.getChildAt(0));
			// After a row is chosen, both the drawer container and the faded overlay must be
			// hidden.
			assertEquals(View.GONE, main.findViewById(R.id.lay_container).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.faded_layout).getVisibility());
			// the page's back button returns to the home page
			page.findViewById(R.id.btn_left).performClick();
			// Returning home restores the precondition checked at the top of the loop for the next
			// row.
			Host.run(300);
		}
	}

	@Test
	public void aGiftFromAnotherUserShowsOnTheDrawersGiftBadgeUntilTheGiftsAreSeen() throws Exception {
		MainActivity main = (MainActivity) new Phone("Mei", 2).signIn();
		// the server's notices come through the chat service, once it takes messages
		Host.startChatService();
		Phone giver = new Phone("Lin", 1).online();
		// The signed-in user's id forms the path the giver posts the gift to.
		long me = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		TextView badge = (TextView) main.findViewById(R.id.count_gift);
		openDrawer(main);
		assertEquals(View.GONE, badge.getVisibility());
		// The drawer is closed here so the later `openDrawer` can open it again after the gift has
		// arrived.
		main.getDirectoryViewMgr().hide();

		giver.call("POST", "/gifts/1/users/" + me + ".cn.json", "{\"medium\":{\"description\":\"Hi\"}}");
		giver.close();
		// The notice arrives asynchronously, so the count is polled for up to 10 seconds instead
		// of read once.
		assertTrue(Host.waitFor(() -> main.getGiftCount() == 1, 10000));
		openDrawer(main);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// Opening the gift page counts as seeing the gifts: the row keeps its new marker, but the
		// main screen's count drops back to 0.
		main.findViewById(R.id.gift_layout).performClick();
		Host.run(1000);
		android.widget.ListView list = (android.widget.ListView) page(main).findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> GiftTest.rows(list) == 1, 5000));
		assertEquals(View.VISIBLE, GiftTest.row(list, 0).findViewById(R.id.new_view).getVisibility());
		assertEquals(0, main.getGiftCount());
	}

	@Test
	public void theSignInSendsThePhonesLastPositionToTheServer() throws Exception {
		// the last fix, as the app stores it
		RuntimeEnvironment.getApplication().getSharedPreferences("CURRENT_GPS", Context.MODE_PRIVATE).edit().putString("LAT", "31.23").putString("LON", "121.47").commit();
		Phone me = new Phone("Lin", 1);
		me.signIn();
		String user = "/users/" + me.id + ".cn.json";
		// no street address is found here (the map search is offline), so the position goes alone
		assertTrue(Host.waitFor(() -> me.call("GET", user, null).has("location"), 15000));
		org.json.JSONObject coordinate = me.call("GET", user, null).getJSONObject("location").getJSONObject("coordinate");
		// The 1e-9 tolerance means the stored strings must reach the server as the same doubles.
		assertEquals(31.23, coordinate.getDouble("latitude"), 1e-9);
		assertEquals(121.47, coordinate.getDouble("longitude"), 1e-9);
	}
}
