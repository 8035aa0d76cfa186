/*
 * Tests the gift screens. selectGift signs in a new user and opens the gift catalogue for a
 * receiver. From there the tests send a free gift and read it back on the receiver's list, try a
 * VIP gift as a user without VIP, and overflow the message limit. row and rows read the catalogue
 * grid and the received list through their adapters, counting only data rows.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gifts: choosing one (SelectGiftActivity), sending it (GiveGiftActivity), the list received (GiftDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	/** Row i of a list, as the list's adapter shows it below its headers. */
	static View row(ListView list, int i) {
		// i counts from the first data row, and adapter positions include the headers, so the
		// header count is added.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static int rows(ListView list) {
		// Returns 0 while no adapter is set, so it can be polled before loading. For example, 1
		// header, 3 items and 1 footer give an adapter count of 5 and a result of 3.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A new user to give gifts to; returns the user's id. */
	private static long receiver() throws Exception {
		// Each call makes a new user, so every test starts from a receiver of its own.
		return new Phone("Mei", 2).id;
	}

	private static Activity selectGift(long userId) throws Exception {
		new Phone("Lin", 1).signIn();
		// The receiver arrives as key_userid. The wait below holds until the catalogue shows at
		// least one data row.
		Activity select = Host.start(intent(SelectGiftActivity.class)
				.putExtra("key_eventid", -1L).putExtra("key_userid", userId));
		ListView grid = (ListView) select.findViewById(R.id.gridView);
		assertTrue(Host.waitFor(() -> rows(grid) > 0, 5000));
		return select;
	}

	@Test
	public void aGiftSentWithAMessageIsListedInTheReceiversGifts() throws Exception {
		long receiverId = receiver();
		Activity select = selectGift(receiverId);
		Activity none = Host.start(intent(GiftDetailActivity.class).putExtra("key_userid", receiverId));
		// Before anything is sent, the receiver's list shows the gift_no text.
		assertTrue(Host.waitFor(() -> PeopleTest.shows(none.findViewById(R.id.list_view), none.getString(R.string.gift_no)), 5000));
		// the first gift of the catalogue is a free one
		row((ListView) select.findViewById(R.id.gridView), 0).findViewById(R.id.layout0).performClick();
		// A free gift opens GiveGiftActivity directly. The VIP test below sees no intent at this
		// step.
		Intent give = Host.nextStarted(1000);
		assertEquals(GiveGiftActivity.class.getName(), give.getComponent().getClassName());
		Activity giveGift = Host.start(give);
		((EditText) giveGift.findViewById(R.id.edit)).setText("For you");
		giveGift.findViewById(R.id.btn_right).performClick();
		// Sending ends the screen with RESULT_OK once the server has answered.
		assertTrue(Host.waitFor(giveGift::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(giveGift).getResultCode());

		Activity detail = Host.start(intent(GiftDetailActivity.class).putExtra("key_userid", receiverId));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> rows(list) > 0, 5000));
		// Exactly one gift: the one just sent, with its message and the sender's name.
		assertEquals(1, rows(list));
		assertEquals("For you", ((TextView) row(list, 0).findViewById(R.id.text_photo)).getText().toString());
		assertTrue(((TextView) row(list, 0).findViewById(R.id.text_titile)).getText().toString().contains("Lin"));
		// a gift back goes to the sender
		row(list, 0).findViewById(R.id.return_text).performClick();
		// return_text starts SelectGiftActivity for a gift back.
		Intent back = Host.nextStarted(500);
		assertEquals(SelectGiftActivity.class.getName(), back.getComponent().getClassName());
		// The gift back is addressed to the current profile's user. That user is Lin, the sender,
		// because the app stayed signed in as Lin.
		assertEquals(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId(), back.getLongExtra("key_userid", 0));
	}

	@Test
	public void aVipGiftAsksAUserWithoutVipToOpenVipAndSendsNothing() throws Exception {
		Activity select = selectGift(receiver());
		// the second row starts with the catalogue's first VIP gift
		row((ListView) select.findViewById(R.id.gridView), 0).findViewById(R.id.layout2).performClick();
		// No screen starts within 500 ms. A prompt dialog is shown instead.
		assertNull(Host.nextStarted(500));
		// the prompt's "open VIP now" opens OpenVipActivity
		android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(prompt);
		// clickText fails the test if the dialog shows no 'open VIP now' text.
		assertTrue(Host.clickText(prompt.getWindow().getDecorView(), select.getString(R.string.luck_city_open_vip_now)));
		assertEquals(OpenVipActivity.class.getName(), Host.nextStarted(500).getComponent().getClassName());
	}

	@Test
	public void aMessageOverFiftyCharactersIsRefusedAndNothingIsSent() throws Exception {
		long receiverId = receiver();
		new Phone("Lin", 1).signIn();
		Activity giveGift = Host.start(intent(GiveGiftActivity.class).putExtra("key_type", 1)
				.putExtra("key_eventid", -1L).putExtra("key_userid", receiverId).putExtra("key_object", 1L).putExtra("key_url", ""));
		((EditText) giveGift.findViewById(R.id.edit)).setText("x".repeat(51));
		// With 51 characters the rest counter reads -1: 50 minus the length.
		assertEquals("-1", ((TextView) giveGift.findViewById(R.id.rest_text)).getText().toString());
		giveGift.findViewById(R.id.btn_right).performClick();
		// Gives any send a second to happen. The screen must stay open and the receiver's gift
		// count at the server stay 0.
		Host.run(1000);
		assertFalse(giveGift.isFinishing());
		assertEquals(0, Host.call("GET", "/users/" + receiverId + "/gifts.cn.json", null).getInt("count"));
	}
}
