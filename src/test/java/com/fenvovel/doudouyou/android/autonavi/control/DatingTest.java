/*
 * Drives the dating screens end to end under Robolectric. Each test sets up rooms, users and
 * events through Phone calls to the server, signs one phone into the app, starts a screen with
 * Host.start and works its views as a user would. The helpers row, shown and tapRow find a row by
 * searching the text of each adapter item, paging the list forward until it loads. assertOpensRoom
 * checks the next started intent against the room's JSON. The lists are shared with other tests,
 * so each test looks for names it created itself and asserts the absence only of rows it added.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.model.RoomConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dating rooms: their lists, search, the hall and its applications, and the room owner's screens. */
@RunWith(RobolectricTestRunner.class)
public class DatingTest {

	/** The list position (headers counted) of the first row whose data mentions the text, or -1. */
	static int row(ListView list, String text) {
		// Matching uses String.valueOf of each adapter item, so it sees whatever that item's text
		// form holds. With a null adapter the loop condition fails at once and -1 comes back.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The position is the adapter's, headers included, so it can be passed straight to
			// performItemClick or getView.
			if (String.valueOf(adapter.getItem(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Waits for a row mentioning the text; returns its position. The lists are the server's, other
	 * tests' rows too: like a user, it scrolls to the end, where the list loads its next page.
	 */
	static int shown(ListView list, String text) {
		assertTrue("no row " + text, Host.waitFor(() -> {
			// Pages only while the row is still missing and the list has something in it. An empty
			// list is left alone to load its first page.
			if (row(list, text) < 0 && list.getCount() > 0) {
				// When the last row is already visible, setSelection would not scroll at all. In
				// that case the list gets an explicit scroll-stopped signal through
				// Host.scrollStopped, so that it asks for the next page.
				if (list.getLastVisiblePosition() == list.getCount() - 1) {
					Host.scrollStopped(list);
				}
				// Selects the last row on each poll. Rows added by a new page push the end further
				// down, and the next poll follows them there.
				list.setSelection(list.getCount() - 1);
			}
			return row(list, text) >= 0;
		}, 10000));
		// The lambda's result is not kept, so the position is looked up again once the wait has
		// succeeded.
		return row(list, text);
	}

	/** Waits for a row mentioning the text and taps it as a user would. */
	static void tapRow(ListView list, String text) {
		int i = shown(list, text);
		// A null view is passed, so the click goes through the list's item-click listener with the
		// position and its adapter id rather than through a drawn child.
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
	}

	/** The next started activity is the live room of the given event. */
	static void assertOpensRoom(JSONObject room) throws Exception {
		// Waits up to 5000 ms for a started intent. The key_eventid extra must equal the room's
		// currentEventId, and -1 is the default read when the extra is absent.
		Intent next = Host.nextStarted(5000);
		assertNotNull(next);
		assertEquals(LuckCityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(room.getLong("currentEventId"), next.getLongExtra("key_eventid", -1));
	}

	@Test
	public void theDefaultPageListsTheDatingRoomsAndOpensOne() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Moon Terrace", "Hangzhou");
		// The room is marked a date room at the server after the hostess opens it, which is what
		// should put it on the dating page.
		Host.server().makeDateRoom(room.getLong("roomId"));
		MainActivity main = (MainActivity) new Phone("Lin", 1).signIn();
		// MainActivity holds its pages in a LocalActivityManager, and right after sign-in the
		// current page must be AutoLuckActivity.
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(page instanceof AutoLuckActivity);
		tapRow((ListView) page.findViewById(R.id.list_view), "Moon Terrace");
		assertOpensRoom(room);
	}

	@Test
	public void theDatingRoomListOpensARoom() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Sun Terrace", "Hangzhou");
		Host.server().makeDateRoom(room.getLong("roomId"));
		// This second room is opened but never made a date room. The assertion below checks that
		// it stays off the list.
		new Phone("Other", 0).openRoom("Bar Only", "Hangzhou");
		new Phone("Lin", 1).signIn();
		Activity rooms = Host.start(intent(DateRoomActivity.class));
		ListView list = (ListView) rooms.findViewById(R.id.listView);
		shown(list, "Sun Terrace");
		// Checked only after 'Sun Terrace' has shown, so the list has loaded before absence is
		// asserted.
		assertEquals(-1, row(list, "Bar Only"));
		tapRow(list, "Sun Terrace");
		assertOpensRoom(room);
	}

	@Test
	public void aRoomFoundByNameOrByItsNumberOpensItsLiveRoom() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Lotus Corner", "Hangzhou");
		new Phone("Lin", 1).signIn();
		Activity search = Host.start(intent(SearchRoomActivity.class));
		((EditText) search.findViewById(R.id.et_search)).setText("Lotus");
		// The name search goes first. Its result opens the room as soon as its row is tapped.
		search.findViewById(R.id.ib_search).performClick();
		tapRow((ListView) search.findViewById(R.id.lv_room_list), "Lotus Corner");
		assertOpensRoom(room);
		// the number the room shows
		((EditText) search.findViewById(R.id.et_search)).setText(room.getString("number"));
		search.findViewById(R.id.ib_search).performClick();
		// The list still holds the rows of the name search, whose data may carry the same number.
		// The new answer is awaited so the tap does not hit a stale row.
		Host.answered(search);
		tapRow((ListView) search.findViewById(R.id.lv_room_list), room.getString("number"));
		assertOpensRoom(room);
	}

	@Test
	public void theRoomsIHostAreListedAndOpen() throws Exception {
		Phone me = new Phone("Lin", 1);
		JSONObject room = me.openRoom("Lin's Bar", "Hangzhou");
		new Phone("Other", 0).openRoom("Not Mine", "Hangzhou");
		me.signIn();
		// The type extra is the ordinal of RoomConstants.RequestType.Host_Type, which selects the
		// list of rooms the signed-in user hosts.
		Activity rooms = Host.start(intent(AutoLuckRoomActivity.class).putExtra("type", RoomConstants.RequestType.Host_Type.ordinal()));
		ListView list = (ListView) rooms.findViewById(R.id.room_list);
		// Waits by plain polling rather than shown, so this list is never paged.
		assertTrue(Host.waitFor(() -> row(list, "Lin's Bar") >= 0, 10000));
		assertEquals(-1, row(list, "Not Mine"));
		// The tap goes to the R.id.left cell of a row view drawn fresh from the adapter, not to
		// the list's item-click path.
		View cell = list.getAdapter().getView(row(list, "Lin's Bar"), null, list).findViewById(R.id.left);
		cell.performClick();
		assertOpensRoom(room);
	}

	@Test
	public void theJoinHandsBarListsTheBarsAndOpensOne() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Hand Bar", "Hangzhou");
		MainActivity main = (MainActivity) new Phone("Lin", 1).signIn();
		Activity bar = Host.start(intent(JoinHandsBarActivity.class));
		ListView list = (ListView) bar.findViewById(R.id.channel_listview);
		// shown supplies the position. A row view is then drawn from the adapter so that its item0
		// child can be clicked.
		View item = list.getAdapter().getView(shown(list, "Hand Bar"), null, list);
		item.findViewById(R.id.item0).performClick();
		// The room opens as a page inside MainActivity, so the test checks MainActivity's
		// LocalActivityManager rather than a started intent.
		assertTrue(Host.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof LuckCityActivity, 5000));
	}

	@Test
	public void anApplicationMadeFromTheHallReachesTheEvent() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Lake Hall", "Hangzhou");
		Phone me = new Phone("Lin", 1).applicant("Hangzhou");
		me.signIn();
		Activity hall = Host.start(intent(AutoLuckHallActivity.class));
		ListView rooms = (ListView) hall.findViewById(R.id.listView);
		View row = rooms.getAdapter().getView(shown(rooms, "Lake Hall"), null, rooms);
		// Before the user applies, the hall row's top-right text reads 'Sign-up open'.
		assertEquals("Sign-up open", ((android.widget.TextView) row.findViewById(R.id.text_right_top)).getText().toString());
		tapRow(rooms, "Lake Hall");
		Intent next = Host.nextStarted(5000);
		assertEquals(AutoLuckApplyActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is started by hand to drive the apply screen.
		Activity apply = Host.start(next);
		// text_lot stays hidden until an application succeeds. The wait below treats its turning
		// visible as that success on screen.
		assertEquals(View.GONE, apply.findViewById(R.id.text_lot).getVisibility());
		apply.findViewById(R.id.apply_button).performClick();
		assertTrue(Host.waitFor(() -> apply.findViewById(R.id.text_lot).getVisibility() == View.VISIBLE, 5000));
		// The server's guests view of the current event must hold an application whose id equals
		// this user's id.
		JSONObject guests = me.call("GET", "/lovemagic/events/" + room.getLong("currentEventId") + "/guests.cn.json", null);
		assertEquals(me.id, guests.getJSONObject("currentApplication").getJSONObject("application").getLong("id"));
		// the hall's list of my events shows it: its time, and one man applied
		hall.findViewById(R.id.btn_right).performClick();
		// btn_right shows the user's events in a popup window. Robolectric keeps that window as
		// the application's latest popup.
		assertTrue(Host.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000));
		ListView mine = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		// Reads the row at position 1 of the popup list. Its text_left_third is the applicant
		// count, '1' since only this user applied.
		View event = mine.getAdapter().getView(1, null, mine);
		assertTrue(((android.widget.TextView) event.findViewById(R.id.text_left)).getText().length() > 0);
		assertEquals("1", ((android.widget.TextView) event.findViewById(R.id.text_left_third)).getText().toString());
		assertEquals("Sign-up open", ((android.widget.TextView) event.findViewById(R.id.text_mid)).getText().toString());
	}

	@Test
	public void theOwnerSeesAndRenamesHisRoom() throws Exception {
		Phone me = new Phone("Lin", 1);
		me.openRoom("Old Name", "Hangzhou");
		me.signIn();
		// key_userid tells the info screen whose room to show, here the signed-in owner's.
		Activity info = Host.start(intent(ViewRoomInfoActivity.class).putExtra("key_userid", me.id));
		EditText shown = (EditText) info.findViewById(R.id.room_info_name_edit_text);
		// The name arrives from the server, so the field is polled until it reads the room's name.
		assertTrue(Host.waitFor(() -> "Old Name".equals(shown.getText().toString()), 5000));
		info.findViewById(R.id.btn_right).performClick();
		Intent next = Host.nextStarted(1000);
		assertEquals(ResetRoomInfoActivity.class.getName(), next.getComponent().getClassName());
		Activity reset = Host.start(next);
		EditText name = (EditText) reset.findViewById(R.id.room_info_name_edit_text);
		assertEquals("Old Name", name.getText().toString());
		name.setText("New Name");
		reset.findViewById(R.id.btn_right).performClick();
		// The reset screen finishes once saving is done. Only then is the server's roomApplication
		// read for the new name.
		assertTrue(Host.waitFor(reset::isFinishing, 5000));
		assertEquals("New Name", me.call("GET", "/lovemagic/" + me.id + "/roomApplication.cn.json", null).getString("name"));
	}

	@Test
	public void theOwnerMakesAFriendAHostOfHisRoom() throws Exception {
		Phone me = new Phone("Lin", 1), friend = new Phone("Mei", 0);
		JSONObject room = me.openRoom("Lin's Bar", "Hangzhou");
		// The owner follows Mei before the picker opens, so that Mei can be found in the picker's
		// list.
		me.call("POST", "/users/" + me.id + "/following/" + friend.id + ".cn.json", "");
		me.signIn();
		// key_eventid carries the roomId here. hostId is a comma-wrapped id list that holds only
		// the owner.
		Activity sign = Host.start(intent(SignHosterActivity.class).putExtra("key_eventid", room.getLong("roomId"))
				.putExtra("hostId", "," + me.id + ","));
		tapRow((ListView) sign.findViewById(R.id.hoster_lst), "Mei");
		// A host count of 2 means the owner plus Mei.
		assertTrue(Host.waitFor(() -> me.call("GET", "/lovemagic/" + me.id + "/roomApplication.cn.json", null).getJSONObject("hosts").getInt("count") == 2, 5000));
	}

	@Test
	public void aCoupleMadeOnStageIsListedAsADateSuccess() throws Exception {
		// PeopleTest.unique gives names that no other test's rows share, so shown finds exactly
		// this couple.
		String bo = PeopleTest.unique("Bo"), mei = PeopleTest.unique("Mei");
		Phone host = new Phone("Hostess", 0);
		host.couple(host.openRoom("Rose Bar", "Hangzhou"), new Phone(bo, 1), new Phone(mei, 0));
		new Phone("Lin", 1).signIn();
		Activity dates = Host.start(intent(DateSuccessActivity.class));
		ListView list = (ListView) dates.findViewById(R.id.list_view);
		// Both partners' names must appear on the list, each found by paging if needed.
		shown(list, bo);
		shown(list, mei);
	}

	@Test
	public void aGuestOnStageIsListedAndLeadsToHisRoom() throws Exception {
		// The idle user exists but never goes on stage. It should be absent from the list below.
		String name = PeopleTest.unique("Bo"), idle = PeopleTest.unique("Idle");
		Phone bo = new Phone(name, 1);
		bo.onStage(new Phone("Hostess", 0).openRoom("Rose Bar", "Hangzhou"));
		new Phone(idle, 1);
		new Phone("Lin", 0).signIn();
		Activity stage = Host.start(intent(GuestOnStageActivity.class));
		ListView list = (ListView) stage.findViewById(R.id.on_stage_guest_listView);
		int bos = shown(list, name);
		// Checked after Bo's row has shown, so the list has loaded.
		assertEquals(-1, row(list, idle));
		list.getAdapter().getView(bos, null, list).findViewById(R.id.layout_inside).performClick();
		Intent next = Host.nextStarted(1000);
		assertEquals(LuckCityActivity.class.getName(), next.getComponent().getClassName());
		// The live room opened from a guest is keyed by that guest's user id through key_userid.
		assertEquals(bo.id, next.getLongExtra("key_userid", -1));
	}

	@Test
	public void aDailyCheckInEarnsCredit() throws Exception {
		Phone me = new Phone("Lin", 1);
		me.signIn();
		// Starts with zero check-in days already counted.
		Activity check = Host.start(intent(CheckInActivity.class).putExtra("checkInDays", 0).putExtra("checkInUrl", ""));
		check.findViewById(R.id.imgPoint).performClick();
		// Tapping imgPoint must raise the user's score at the server above 0.
		assertTrue(Host.waitFor(() -> me.call("GET", "/users/" + me.id + ".cn.json", null).getLong("score") > 0, 5000));
		// The close button becomes usable only after the check-in. Pressing it must end the screen
		// with RESULT_OK.
		assertTrue(Host.waitFor(() -> check.findViewById(R.id.closeImage).isEnabled(), 5000));
		check.findViewById(R.id.closeImage).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	@Test
	public void theLotteryShareCarriesTheUsersOwnShareLink() throws Exception {
		Host.install("com.tencent.mm");
		Phone me = new Phone("Lin", 1);
		me.signIn();
		Activity lottery = Host.start(intent(LotteryActivity.class).putExtra("photoUrl", ""));
		// the screen has asked the server for the user's share link (and keeps it)
		assertTrue(Host.waitFor(() -> !com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess.getInstance()
				.getCommonDataByKey("share_url_cache" + me.id).isEmpty(), 5000));
		// draw_btn opens the share dialog, whose wx_timeline entry starts the share intent.
		lottery.findViewById(R.id.draw_btn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wx_timeline).performClick();
		Intent next = Host.nextStarted(1000);
		// The webpage extra must end in '?urlOnly=' followed by digits, a hyphen and at least one
		// more character. The link itself is the failure message.
		assertTrue(next.getStringExtra("webpage"), next.getStringExtra("webpage").matches(".*\\?urlOnly=\\d+-.+"));
	}

	@Test
	public void aLikedGuestGetsTheUsersHeart() throws Exception {
		Phone mei = new Phone("Mei", 0);
		// onStage returns the round, and its id is used below to read the guest's heart flag.
		long round = mei.onStage(new Phone("Hostess", 1).openRoom("Rose Bar", "Hangzhou")).getLong("id");
		Phone me = new Phone("Lin", 1);
		me.signIn();
		Activity select = Host.start(intent(SelectGuestActivity.class));
		android.widget.AdapterView<?> cards = (android.widget.AdapterView<?>) select.findViewById(R.id.frame);
		// Each pass waits up to 300 ms for Mei's card to be first in the deck, and if it is not,
		// btn_no passes the top card. After 100 passes the loop stops anyway, btn_yes then likes
		// whoever is on top, and the heart check fails.
		for (int passed = 0; passed < 100 && !Host.waitFor(() -> cards.getAdapter().getCount() > 0
				&& String.valueOf(mei.id).equals(String.valueOf(((java.util.Map<?, ?>) cards.getAdapter().getItem(0)).get("Key_UserId"))), 300); passed++) {
			select.findViewById(R.id.btn_no).performClick();
		}
		select.findViewById(R.id.btn_yes).performClick();
		// The round's guest must carry isHeartBeat 1 at the server after the like.
		assertTrue(Host.waitFor(() -> me.call("GET", "/lovemagic/rounds/" + round + ".cn.json", null).getJSONObject("guest").getJSONObject("guest")
				.getInt("isHeartBeat") == 1, 5000));
	}

	@Test
	public void theInterestFeedOffersMoreAfterAFullPage() throws Exception {
		Phone mei = new Phone("Mei", 0);
		// Sixteen photos are more than the 15 rows awaited below, so a full page is loaded.
		for (int i = 0; i < 16; i++) {
			mei.call("POST", "/users/" + mei.id + "/photos.cn.json", "{\"medium\":{\"mimeType\":\"jpg\",\"data\":\"AAAA\"}}");
		}
		new Phone("Lin", 1).signIn();
		Activity guess = Host.start(intent(GuessFavoriteActivity.class).putExtra("key_type", 0));
		ListView list = (ListView) guess.findViewById(R.id.list_show);
		assertTrue(Host.waitFor(() -> list.getCount() >= 15, 10000));
		// A full page adds one footer. The last adapter position is that footer, tagged
		// 'load_more_tag'.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("load_more_tag", list.getAdapter().getView(list.getCount() - 1, null, list).getTag());
	}

	@Test
	public void aSharedPhotoIsAmongTheGuesses() throws Exception {
		Phone mei = new Phone("Mei", 0);
		JSONObject photo = mei.call("POST", "/users/" + mei.id + "/photos.cn.json", "{\"medium\":{\"mimeType\":\"jpg\",\"data\":\"AAAA\",\"description\":\"Sunset walk\"}}");
		new Phone("Lin", 1).signIn();
		// key_type 1 chooses the photo feed, while 0 above chooses the interest feed.
		Activity guess = Host.start(intent(GuessFavoriteActivity.class).putExtra("key_type", 1));
		ListView list = (ListView) guess.findViewById(R.id.list_show);
		// The photo is found by its server id among the rows, paging as needed.
		shown(list, photo.getString("id"));
	}

}
