/*
 * Drives the people and discovery screens under Robolectric against the server that Phone and Host
 * talk to. Each test first creates other users as Phone accounts and gives them shows, positions,
 * pictures, likes or gifts through direct server calls. It then signs in a fresh user and works
 * one screen through its views. Helpers find rows by their text, tap rows and check the Intent
 * that was started, and read server state (follows, encountersLeft, myId) to confirm what a screen
 * did. Names carry a unique numeric suffix because the server keeps the users of every test, so a
 * row is matched by a name no other user has.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.utils.gps.LocationService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** People and discovery screens: following, visitors, search, nearby, encounters, rankings, invitations. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/** The texts of every TextView under the view. */
	static List<String> texts(View view) {
		// Collects depth first, with a view's own text before its children's, so the order follows
		// the layout tree; shows and the assertion message in row both use it.
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * True when any text under the view contains the text as a substring, so "Mei" would also
	 * match "Meiling"; the unique suffixes keep such matches from hitting other users.
	 */
	static boolean shows(View view, String text) {
		for (String t : texts(view)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The list row on screen that shows the text, scrolling the list to it and waiting for it. */
	static View row(ListView list, String text) {
		// A one-element array, because the lambda can only write through an effectively final
		// local.
		View[] found = new View[1];
		// Lets pending work run briefly before the first look, so a list that is still loading has
		// a chance to fill.
		Host.run(100);
		Host.waitFor(() -> {
			// Only the children currently laid out are checked, so the row returned is an
			// on-screen view that performItemClick can use.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			int last = list.getLastVisiblePosition();
			// At the end of the list, Host.scrollStopped is told the scroll ended, which lets a
			// list that loads more on a stop fetch its next page. The selection then wraps to 0 to
			// look again from the top.
			if (last >= list.getCount() - 1) {
				Host.scrollStopped(list);
			}
			// Otherwise the selection moves on. With rows 0 to 7 visible out of 20, this gives
			// setSelection(7). When only one row is visible, first and last are equal, and first +
			// 1 keeps the scroll moving.
			list.setSelection(last >= list.getCount() - 1 ? 0 : Math.max(last, list.getFirstVisiblePosition() + 1));
			return false;
		}, 10000);
		// After 10 seconds without a match the test fails, and the message lists every text still
		// shown by the list.
		assertNotNull("no row shows " + text + " in " + texts(list), found[0]);
		return found[0];
	}

	/** Whether some row of the list's adapter shows the text. */
	static boolean lists(ListView list, String text) {
		// Builds each row fresh from the adapter, so rows scrolled off screen count too; tests use
		// this to prove that a row is absent.
		for (int i = 0; i < list.getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the list row and checks that the user's profile (by id) is opened. */
	static void opensProfile(ListView list, View row, long userId) {
		// The click goes through the list's item-click listener with the row's adapter position.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent profile = Host.nextStarted(1000);
		// The profile screen receives the id as a String extra, not a long.
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(userId), profile.getStringExtra("key_userid"));
	}

	/** The name with a number no other name has (nor a longer one that contains it: the numbers are of one width). */
	static String unique(String name) {
		// Dividing nanoTime by 100 and taking it modulo 100000000 keeps eight digits, zero padded.
		// For example, nanoTime 123456789012 gives 1234567890, then 34567890, so unique("Mei") is
		// "Mei34567890".
		return name + String.format("%08d", System.nanoTime() / 100 % 100000000);
	}

	/** Another phone signs in and posts a text show; returns the medium's id. */
	static long postShow(Phone phone, String text) throws Exception {
		// Posts as that phone's own user and reads the new medium's id from the answer. The text
		// goes into the JSON unescaped, so it must not contain quotes or backslashes.
		return phone.call("POST", "/users/" + phone.id + "/emotions.cn.json", "{\"medium\":{\"description\":\"" + text + "\"}}").getLong("id");
	}

	@Test
	public void homePageListsTheLatestShowsAndOpensOne() throws Exception {
		String text = unique("Sunny day at the lake ");
		long medium = postShow(new Phone(unique("Mei"), 2), text);
		MainActivity main = (MainActivity) new Phone(unique("Lin"), 1).signIn();

		// The home page runs as a local activity inside MainActivity, so after switching to it the
		// test reaches it through the LocalActivityManager.
		main.switchActivity("homeActivity", null);
		Activity home = main.getLocalActivityManager().getActivity("homeActivity");
		home.findViewById(R.id.rb3).performClick();
		// The row's download_layout, not the row itself, is tapped to open the show; the detail
		// screen gets the medium id as a long.
		row((ListView) home.findViewById(R.id.home_all_listview), text).findViewById(R.id.download_layout).performClick();
		Intent detail = Host.nextStarted(1000);
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(medium, detail.getLongExtra("medium_id", -1));
	}

	static long myId() {
		return DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
	}

	@Test
	public void visitorsListShowsWhoOpenedMyProfile() throws Exception {
		String meiName = unique("Mei");
		Phone mei = new Phone(meiName, 2);
		new Phone(unique("Lin"), 1).signIn();
		// Mei reads Lin's record on the server, and that visit is what the visitors list is
		// expected to show.
		mei.call("GET", "/users/" + myId() + ".cn.json", null);

		// The visitors screen takes the id as a long, while opensProfile checks for a String id on
		// the profile screen.
		Activity visitors = Host.start(intent(UserVisitorActivity.class).putExtra("key_userid", myId()));
		ListView list = (ListView) visitors.findViewById(R.id.list_view);
		opensProfile(list, row(list, meiName), mei.id);
	}

	/** The phone reports its position at the given coordinate; returns the phone. */
	static Phone at(Phone phone, double lat, double lon) throws Exception {
		// Sets the coordinate and the city in one call; the lat and lon doubles are written
		// straight into the JSON.
		phone.call("PUT", "/users/" + phone.id + ".cn.json",
				"{\"user\":{\"location\":{\"coordinate\":{\"latitude\":" + lat + ",\"longitude\":" + lon + "},\"city\":\"Hangzhou\"}}}");
		return phone;
	}

	@Test
	public void nearbyListsUsersAroundMeAndTheFilterNarrowsIt() throws Exception {
		// Picks a latitude between 30.00 and 39.99 for each run; for example, nanoTime % 1000 =
		// 437 gives 34.37. Mei and Bo then stand about 110 and 220 metres north of Lin.
		double lat = 30 + (System.nanoTime() % 1000) / 100.0;
		String mei = unique("Mei"), bo = unique("Bo");
		at(new Phone(mei, 0), lat + 0.001, 120.1);
		at(new Phone(bo, 1), lat + 0.002, 120.1);
		// Only Lin signs in to the app; Mei and Bo exist only on the server.
		at(new Phone(unique("Lin"), 1), lat, 120.1).signIn();

		Activity nearby = Host.start(intent(NearbyActivity.class));
		ListView list = (ListView) nearby.findViewById(R.id.listview);
		row(list, mei);
		row(list, bo);
		// btn_right starts the filter screen. Host.start runs that screen on its own, so its
		// result has to be handed back by hand.
		nearby.findViewById(R.id.btn_right).performClick();
		Intent filterIntent = Host.nextStarted(1000);
		Activity filter = Host.start(filterIntent);
		((android.widget.RadioButton) filter.findViewById(R.id.radio_male)).setChecked(true);
		filter.findViewById(R.id.btn_ok).performClick();
		assertTrue(filter.isFinishing());
		// Robolectric does not carry a result between separately built activities, so the filter's
		// result code and Intent are delivered to the nearby screen here.
		shadowOf(nearby).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Waits until no adapter row shows Mei, visible or not, and then checks that Bo's row is
		// still there.
		assertTrue(Host.waitFor(() -> !lists(list, mei), 10000));
		row(list, bo);
	}

	@Test
	public void signingInRecordsTheCityOfTheStoredPosition() throws Exception {
		Phone lin = new Phone(unique("Lin"), 1);
		// the phone's last position fix, in Beijing
		DouDouYouApp.getInstance().setCurrentGPS(new double[] { 39.912, 116.41 });
		// Signing in is expected to send the stored fix, from which the server fills in city,
		// district and street.
		lin.signIn();
		// Polls until the user's record has a location object, since the position is reported
		// after signIn returns.
		assertTrue(Host.waitFor(() -> lin.call("GET", "/users/" + lin.id + ".cn.json", null).optJSONObject("location") != null, 5000));
		JSONObject location = lin.call("GET", "/users/" + lin.id + ".cn.json", null).getJSONObject("location");
		assertEquals("Beijing", location.getString("city"));
		assertEquals("Dongcheng", location.getString("district"));
		assertEquals("Wangfujing Street", location.getString("street"));
	}

	@Test
	public void nearbyWithoutAPositionStartsTheLocationServiceWhichRecordsEachFix() throws Exception {
		// Enabling the GPS provider on Robolectric's location manager lets the app see a provider
		// while it still has no fix.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		new Phone(unique("Lin"), 1).signIn();

		Activity nearby = Host.start(intent(NearbyActivity.class));
		// Gives the screen half a second to find that there is no position and show the
		// nearby_no_location text in its list.
		Host.run(500);
		assertTrue(shows(nearby.findViewById(R.id.listview), nearby.getString(R.string.nearby_no_location)));
		Intent service;
		// Takes started-service Intents in order until the LocationService one; any that were
		// started before it are dropped.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!LocationService.class.getName().equals(service.getComponent().getClassName()));
		// Robolectric does not run a started service by itself, so the service is built and
		// created here from that Intent so that it can receive the simulated fix.
		Robolectric.buildService(LocationService.class, service).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered on the manager. Host.run then
		// lets the service record it as the app's current GPS pair, latitude first.
		shadowOf(locations).simulateLocation(fix);
		Host.run(100);
		double[] here = DouDouYouApp.getInstance().getCurrentGPS();
		assertEquals(30.25, here[0], 0.01);
		assertEquals(120.16, here[1], 0.01);
	}

	/** A 1x1 PNG picture, as Base64. */
	static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** Another phone uploads a photo show and takes it as its head picture; returns the picture's path. */
	public static String withPicture(Phone phone) throws Exception {
		String url = phone.call("POST", "/users/" + phone.id + "/photos.cn.json", "{\"medium\":{\"mimeType\":\"jpg\",\"data\":\"" + PICTURE + "\"}}")
				.getString("url");
		phone.call("PUT", "/users/" + phone.id + ".cn.json", "{\"user\":{\"url\":\"" + url + "\"}}");
		return url;
	}

	/** A tap (down and up at one place) on the view. */
	static void tap(View view) {
		// The down and up events share one point and are 50 ms apart, so the view reads them as a
		// click rather than a drag or a long press.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void encounterShowsAStrangerWhosePhotosOpenAndALikeFollowsThem() throws Exception {
		String yu = unique("Yu"), meiName = unique("Mei");
		// Yu gets no picture while Mei gets one, so Mei's card is the one that opens photos.
		new Phone(yu, 0);
		Phone mei = new Phone(meiName, 0);
		String picture = withPicture(mei);
		new Phone(unique("Lin"), 1).signIn();

		Activity encounter = Host.start(intent(EncounterActivity.class));
		ViewGroup cards = (ViewGroup) encounter.findViewById(R.id.frame);
		// The top card is the frame's last child; the test waits until that card is Mei's.
		assertTrue(Host.waitFor(() -> cards.getChildCount() > 0 && shows(cards.getChildAt(cards.getChildCount() - 1), meiName), 5000));
		// the cards and both buttons stand on the phone's screen
		int[] at = new int[2];
		encounter.findViewById(R.id.like_btn).getLocationInWindow(at);
		// The cards must have been laid out with a height, and the like button's bottom edge must
		// lie within the window's height.
		assertTrue(cards.getHeight() > 0 && at[1] + encounter.findViewById(R.id.like_btn).getHeight() <= encounter.getWindow().getDecorView().getHeight());
		tap(cards.getChildAt(cards.getChildCount() - 1));
		Intent pictures = Host.nextStarted(1000);
		assertEquals(ImagePageActivity.class.getName(), pictures.getComponent().getClassName());
		// The first entry in the picture list is the path that withPicture returned.
		assertEquals(picture, pictures.getStringArrayListExtra("key_object").get(0));

		encounter.findViewById(R.id.like_btn).performClick();
		// A like follows Mei on the server, and the next card then shows Yu.
		assertTrue(Host.waitFor(() -> follows(mei.id), 3000));
		assertTrue(Host.waitFor(() -> shows(cards.getChildAt(cards.getChildCount() - 1), yu), 1000));
		// Read before the pass so the check below sees exactly one use, for example 10 before and
		// 9 after.
		long left = encountersLeft();
		encounter.findViewById(R.id.dislike_btn).performClick();
		assertTrue("a pass leaves one stranger fewer", Host.waitFor(() -> encountersLeft() == left - 1, 3000));
	}

	static long encountersLeft() throws Exception {
		// Reads remainTimes from the encounters call made with the signed-in user's session.
		return Host.call("GET", "/encounters.cn.json?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), null)
				.getLong("remainTimes");
	}

	@Test
	public void imagePageShowsEachPictureWithItsNumber() throws Exception {
		Phone mei = new Phone(unique("Mei"), 0);
		ArrayList<String> pictures = new ArrayList<String>(List.of(withPicture(mei), withPicture(mei)));
		new Phone(unique("Lin"), 1).signIn();

		// key_frist is the 0-based index of the first picture shown, so 1 shows the second picture
		// and the index text "2".
		Activity page = Host.start(intent(ImagePageActivity.class).putStringArrayListExtra("key_object", pictures).putExtra("key_frist", 1));
		assertEquals("2", ((TextView) page.findViewById(R.id.text_index)).getText().toString());
		// The count view shows the total with a leading slash.
		assertEquals("/2", ((TextView) page.findViewById(R.id.text_count)).getText().toString());
		ViewGroup pager = (ViewGroup) page.findViewById(R.id.viewPages);
		((android.support.v4.view.ViewPager) pager).setCurrentItem(0);
		assertEquals("1", ((TextView) page.findViewById(R.id.text_index)).getText().toString());
		// Waits until the page tagged "0", the first picture's page, holds a drawable; a page
		// whose picture is not there yet has a null drawable.
		assertTrue(Host.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				android.widget.ImageView view = (android.widget.ImageView) pager.getChildAt(i);
				if ("0".equals(view.getTag()) && view.getDrawable() != null) {
					return true;
				}
			}
			return false;
		}, 5000));
	}

	@Test
	public void findPageOpensEncounterAsAPageOfTheMainScreen() throws Exception {
		new Phone(unique("Mei"), 0);
		MainActivity main = (MainActivity) new Phone(unique("Lin"), 1).signIn();

		// MainActivity's own two-argument startActivity hosts FindActivity as its current local
		// activity.
		main.startActivity(null, FindActivity.class);
		Activity find = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(find instanceof FindActivity);
		find.findViewById(R.id.guess_meet).performClick();
		// The guess_meet tap must make EncounterActivity the main screen's current local activity
		// within 5 seconds.
		assertTrue(Host.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof EncounterActivity, 5000));
	}

	/** The signed-in user follows the account, as done earlier from another screen; returns its id. */
	static long follow(Phone phone) throws Exception {
		// Posts the follow directly to the server with an empty body and the signed-in user's
		// session.
		Host.call("POST", "/users/" + myId() + "/following/" + phone.id + ".cn.json?session="
				+ DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), "");
		return phone.id;
	}

	@Test
	public void filterFindsAFollowedUserByPartOfTheNameAndOpensTheProfile() throws Exception {
		// "Meiling" contains "ling", which "LING" below is expected to match regardless of case;
		// Bo's name has no such part.
		String mei = unique("Meiling"), bo = unique("Bo");
		Phone meiPhone = new Phone(mei, 0), boPhone = new Phone(bo, 1);
		new Phone(unique("Lin"), 1).signIn();
		long meiId = follow(meiPhone);
		follow(boPhone);

		Activity follower = Host.start(intent(FollowerActivity.class));
		// Tapping filter_edit starts the filter screen, which Host.start then runs.
		follower.findViewById(R.id.filter_edit).performClick();
		Activity filter = Host.start(Host.nextStarted(1000));
		((EditText) filter.findViewById(R.id.edit_nickname)).setText("LING");
		ListView list = (ListView) filter.findViewById(R.id.list_search);
		View row = row(list, mei);
		// lists checks every adapter row, so Bo is absent even from rows off screen.
		assertFalse(lists(list, bo));
		opensProfile(list, row, meiId);
	}

	@Test
	public void recommendedUsersLeadToTheirProfiles() throws Exception {
		new Phone(unique("Mei"), 0);
		new Phone(unique("Lin"), 1).signIn();
		// the server ranks every user, those of the other tests too: the list starts with its first pick
		JSONObject first = Host.call("GET", "/systems/recommendUsers.cn.json?pageSize=1&pageNumber=1&session="
				+ DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), null).getJSONObject("user");

		Activity recommend = Host.start(intent(RecommendUserActivity.class));
		ListView list = (ListView) recommend.findViewById(R.id.list_show);
		opensProfile(list, row(list, first.getString("nickname")), first.getLong("id"));
	}

	@Test
	public void inviteUsersToARoomFromNearbyAndFollowed() throws Exception {
		// A latitude from 20.00 to 29.99, kept apart from the 30.00 to 39.99 of the nearby test,
		// puts Bo about 110 metres from Lin. Mei has no position and is only followed.
		double lat = 20 + (System.nanoTime() % 1000) / 100.0;
		String mei = unique("Mei"), bo = unique("Bo");
		Phone meiPhone = new Phone(mei, 0);
		at(new Phone(bo, 1), lat + 0.001, 110.5);
		at(new Phone(unique("Lin"), 1), lat, 110.5).signIn();
		follow(meiPhone);

		Activity invite = Host.start(intent(InviteUserActivity.class));
		ListView list = (ListView) invite.findViewById(R.id.listUser);
		// The invite screen first lists nearby users, where Bo appears.
		row(list, bo);
		// btn_invite_follow switches the list to followed users, where Mei appears.
		invite.findViewById(R.id.btn_invite_follow).performClick();
		row(list, mei).findViewById(R.id.checkBox).performClick();
		// Checking one user enables the next step.
		assertTrue(invite.findViewById(R.id.btn_invite_next_step).isEnabled());
		// A RoomEvent with id 77 is posted on the app's EventBus as the room the invitation is
		// for. Host.run lets the screen take the event before the next step is tapped.
		com.android.pc.ioc.event.EventBus.getDefault().post(new com.google.gson.Gson().fromJson(
				"{\"id\":77,\"room\":{\"name\":\"Garden\",\"cityName\":\"Hangzhou\",\"number\":\"8\",\"roomType\":0}}",
				com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent.class));
		Host.run(100);
		invite.findViewById(R.id.btn_invite_next_step).performClick();
		Intent message = Host.nextStarted(1000);
		assertEquals(LuckInviteMessageActivity.class.getName(), message.getComponent().getClassName());
		// The message screen gets event id 77 from the posted RoomEvent.
		assertEquals(77, message.getLongExtra("KEY_EVENTID", -1));
		// The checked users are left in the app's temp list data, one map per user, with the name
		// under KeyName.
		assertEquals(1, DouDouYouApp.getInstance().getTempListData().size());
		assertEquals(mei, DouDouYouApp.getInstance().getTempListData().get(0).get("KeyName"));
	}

	@Test
	public void anInviteCodeCreditsBothFriendsAndAWrongOneIsRefused() throws Exception {
		Phone mei = new Phone(unique("Mei"), 0);
		new Phone(unique("Lin"), 1).signIn();

		// key_object 50 is the credit that both users are expected to receive.
		Activity code = Host.start(intent(InviteCodetActivity.class).putExtra("key_object", 50));
		EditText edit = (EditText) code.findViewById(R.id.edit_code);
		edit.setText("nobody");
		code.findViewById(R.id.btn_get).performClick();
		// A wrong code shows not_validate_invite_code as a toast, clears the field and keeps the
		// screen open.
		assertTrue(Host.waitFor(() -> code.getString(R.string.not_validate_invite_code).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals("", edit.getText().toString());
		assertFalse(code.isFinishing());
		// Mei's number field, read from the server, serves as her invite code.
		edit.setText(mei.call("GET", "/users/" + mei.id + ".cn.json", null).getString("number"));
		code.findViewById(R.id.btn_get).performClick();
		assertTrue(Host.waitFor(code::isFinishing, 3000));
		assertEquals(50, DouDouYouApp.getInstance().getCurrentProfile().getCreditScore());
		// The server spells this field crediteScore.
		assertEquals(50, mei.call("GET", "/users/" + mei.id + "/scoreStatus.cn.json", null).getLong("crediteScore"));
	}

	@Test
	public void contactsOnTheServerCanBeFollowedAndTheOthersInvitedBySms() throws Exception {
		String meiPhone = AccountTest.phoneAccount(unique("Mei"));
		// The columns are contact id, display name, and the number in data1.
		MatrixCursor book = new MatrixCursor(new String[] { "contact_id", "display_name", "data1" });
		// Mei's account number carries a +86 prefix and a space; Grandma's number belongs to no
		// account.
		book.addRow(new Object[] { 1, "Mei", "+86 " + meiPhone });
		book.addRow(new Object[] { 2, "Grandma", "13700000001" });
		// Answers every query, whatever its URI or selection, with the same book cursor, and does
		// nothing on writes.
		ContentProvider contacts = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return book; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		// Registered under the contacts authority so that the app's ContentResolver queries reach
		// this provider.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		new Phone(unique("Lin"), 1).signIn();

		Activity follower = Host.start(intent(FollowerActivity.class));
		// Opening the second tab and then the address-book entry starts the contacts invite
		// screen.
		follower.findViewById(R.id.layout_tab2).performClick();
		follower.findViewById(R.id.text_address).performClick();
		Activity invite = Host.start(Host.nextStarted(3000));
		ListView list = (ListView) invite.findViewById(R.id.list_view);
		// The row is matched by Mei's number without the prefix, and its btn_add follows her
		// account.
		row(list, meiPhone).findViewById(R.id.btn_add).performClick();
		long meiId = phoneId(meiPhone);
		assertTrue(Host.waitFor(() -> follows(meiId), 3000));
		((android.widget.CheckBox) row(list, "Grandma").findViewById(R.id.checkBox)).setChecked(true);
		// btn_right starts an SMS to the checked contacts that have no account.
		invite.findViewById(R.id.btn_right).performClick();
		// The SMS Intent is read from the invite screen's shadow rather than through
		// Host.nextStarted.
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000001", sms.getDataString());
	}

	static long phoneId(String phone) throws Exception {
		// Signs in with the 86- prefixed number and the password secret12, then reads the user id
		// from the session answer.
		return Host.session("86-" + phone, "secret12").getJSONObject("user").getLong("id");
	}

	/** Whether the signed-in user follows the user, as the server holds it. */
	static boolean follows(long userId) {
		try {
			// An odd userRelation counts as following, so 1 or 3 gives true and 0 or 2 gives
			// false.
			return Host.call("GET", "/users/" + userId + "/relation.cn.json?session="
					+ DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), null).getInt("userRelation") % 2 == 1;
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so the method declares none.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void inviteFollowedFriendsToAShowGoesOnToForwardIt() throws Exception {
		String mei = unique("Mei");
		Phone meiPhone = new Phone(mei, 0);
		long show = postShow(meiPhone, "Lake");
		new Phone(unique("Lin"), 1).signIn();
		long meiId = follow(meiPhone);

		// Passes key_type 1 and comment_enable true, with the show's id as key_eventid.
		Activity invite = Host.start(intent(InviteFriendActivity.class).putExtra("comment_enable", true).putExtra("key_type", 1)
				.putExtra("key_userid", myId()).putExtra("key_eventid", show));
		ListView list = (ListView) invite.findViewById(R.id.list_view);
		((android.widget.CheckBox) row(list, mei).findViewById(R.id.checkBox)).setChecked(true);
		// The count text must include the number of checked friends, here 1.
		assertTrue(((TextView) invite.findViewById(R.id.textView)).getText().toString().contains("1"));
		invite.findViewById(R.id.next_btn).performClick();
		Intent forward = Host.nextStarted(1000);
		assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
		// The forward screen gets the checked friend's id as a String and the show's id as a long.
		assertEquals(String.valueOf(meiId), forward.getStringExtra("key_userid"));
		assertEquals(show, forward.getLongExtra("key_eventid", -1));
	}

	/** A woman of the city whom another user has liked; returns her id. */
	static long likedWoman(String nickname, String city) throws Exception {
		Phone she = new Phone(nickname, 0);
		// Only the city is set, without a coordinate.
		she.call("PUT", "/users/" + she.id + ".cn.json", "{\"user\":{\"location\":{\"city\":\"" + city + "\"}}}");
		// A new Fan phone posts to her favorer path, which gives her one like.
		new Phone(unique("Fan"), 1).call("POST", "/users/" + she.id + "/favorer.cn.json", "");
		return she.id;
	}

	@Test
	public void rankingListsTheMostLikedWomenAndExplainsItself() throws Exception {
		String mei = unique("Mei");
		long meiId = likedWoman(mei, "Hangzhou");
		new Phone(unique("Lin"), 1).signIn();

		// key_rank_target_tab 0 opens the ranking on its first tab.
		Activity ranking = Host.start(intent(RankingActivity.class).putExtra("key_rank_target_tab", 0));
		ListView list = (ListView) ranking.findViewById(R.id.listView2);
		opensProfile(list, row(list, mei), meiId);
		// text_hint is looked up among the list's child views and tapped to open the explanation
		// screen.
		list.findViewById(R.id.text_hint).performClick();
		Intent prompt = Host.nextStarted(1000);
		assertEquals(PromptRankingActivity.class.getName(), prompt.getComponent().getClassName());
	}

	@Test
	public void theWeekBoardShowsWhatGiftsEarnedInOrder() throws Exception {
		String mei = unique("Mei"), yu = unique("Yu");
		Phone giver = new Phone(unique("Fan"), 1);
		long meiId = new Phone(mei, 0).id, yuId = new Phone(yu, 0).id;
		// Gift 1 goes to Mei three times and to Yu twice, each time with the description "Hi".
		for (long to : new long[] { meiId, meiId, meiId, yuId, yuId }) {
			giver.call("POST", "/gifts/1/users/" + to + ".cn.json", "{\"medium\":{\"description\":\"Hi\"}}");
		}
		new Phone(unique("Lin"), 1).signIn();

		Activity ranking = Host.start(intent(RankingActivity.class).putExtra("key_rank_target_tab", 0));
		// Taps layout_tab0 before reading the weekly counts.
		ranking.findViewById(R.id.layout_tab0).performClick();
		ListView list = (ListView) ranking.findViewById(R.id.listView2);
		String week = ranking.getString(R.string.v463_week_popularity);
		View first = row(list, mei);
		// Each row shows the week label, a space and the number of gifts: 3 for Mei and 2 for Yu.
		assertTrue(shows(first, week + " 3"));
		int at = list.getPositionForView(first);
		View second = row(list, yu);
		assertTrue(shows(second, week + " 2"));
		// Mei's position is taken before scrolling to Yu and is then compared with Yu's.
		assertTrue("the more popular woman stands above", at < list.getPositionForView(second));
	}

	@Test
	public void promptRankingShowsTheRules() throws Exception {
		new Phone(unique("Lin"), 1).signIn();
		Activity prompt = Host.start(intent(PromptRankingActivity.class));
		assertEquals(prompt.getString(R.string.web_title_hall_ranking_introduce), ((TextView) prompt.findViewById(R.id.text_titile)).getText().toString());
		prompt.findViewById(R.id.btn_left).performClick();
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void userRankingNarrowsToTheCityChosen() throws Exception {
		String mei = unique("Mei"), yu = unique("Yu");
		long meiId = likedWoman(mei, "Hangzhou");
		likedWoman(yu, "Beijing");
		new Phone(unique("Lin"), 1).signIn();

		// With the gender 0 extra, both liked women can appear before any city is chosen: Mei in
		// Hangzhou and Yu in Beijing.
		Activity ranking = Host.start(intent(UserRankingActivity.class).putExtra("gender", 0));
		ListView list = (ListView) ranking.findViewById(R.id.listView1);
		row(list, yu);
		ranking.findViewById(R.id.btn_right).performClick();
		// The city screen is started for a result, so it is read from the shadow's for-result
		// queue.
		Intent select = shadowOf(ranking).getNextStartedActivityForResult().intent;
		assertEquals(SelectRankingCityActivity.class.getName(), select.getComponent().getClassName());
		// The chosen city comes back under "city" with RESULT_OK; the screen then shows it on
		// btn_right.
		shadowOf(ranking).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("city", "Hangzhou"));
		assertEquals("Hangzhou", ((TextView) ranking.findViewById(R.id.btn_right)).getText().toString());
		opensProfile(list, row(list, mei), meiId);
		// Once Mei's row is found, Yu's Beijing row must be gone from every adapter row.
		assertFalse(lists(list, yu));
	}

	@Test
	public void selectRankingCityOffersMyCityAndThePopularOnes() throws Exception {
		// Lin is given a position in Hangzhou so that the screen has a city of her own to offer.
		at(new Phone(unique("Lin"), 1), 30.2, 120.1).signIn();

		Activity select = Host.start(intent(SelectRankingCityActivity.class));
		// The AlphabetListView wraps a ListView, and row needs that ListView.
		ListView list = ((com.fenvovel.doudouyou.android.autonavi.utils.AlphabetListView) select.findViewById(R.id.list_view)).getListView();
		// One row must show the local_city label, and Shanghai must be among the other rows.
		row(list, select.getString(R.string.local_city));
		View city = row(list, "Shanghai");
		list.performItemClick(city, list.getPositionForView(city), 0);
		assertTrue(select.isFinishing());
		assertEquals("Shanghai", shadowOf(select).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void impressionPromptRemembersTheChoiceAndOpensMyImpressions() throws Exception {
		new Phone(unique("Lin"), 1).signIn();

		// prompt_type 1 shows the prompt_label2 text.
		Activity prompt = Host.start(intent(PromptActivity.class).putExtra("prompt_type", 1));
		assertEquals(prompt.getString(R.string.prompt_label2), ((TextView) prompt.findViewById(R.id.label_view)).getText().toString());
		// left_btn opens the user's own impressions, stores "disable" in ShareStoreProcess under
		// friend_impression_prmpt plus the user's id, and finishes the prompt.
		prompt.findViewById(R.id.left_btn).performClick();
		Intent impressions = Host.nextStarted(1000);
		assertEquals(FriendsImpressionActivity.class.getName(), impressions.getComponent().getClassName());
		assertEquals(myId(), impressions.getLongExtra("key_userid", -1));
		assertEquals("disable", com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess.getInstance()
				.getCommonDataByKey("friend_impression_prmpt" + myId()));
		assertTrue(prompt.isFinishing());
		// without a type there is nothing to prompt
		assertTrue(Host.start(intent(PromptActivity.class)).isFinishing());
	}

	@Test
	public void footprintMapPinsWhereAUserHasBeen() throws Exception {
		// Two position reports give Mei two footprints.
		Phone mei = at(new Phone(unique("Mei"), 0), 30.25, 120.16);
		long meiId = at(mei, 31.23, 121.47).id;
		new Phone(unique("Lin"), 1).signIn();

		Activity map = Host.start(intent(FootprintActivity.class).putExtra("key_userid", meiId));
		com.amap.mapapi.map.MapView view = (com.amap.mapapi.map.MapView) map.findViewById(R.id.mapView);
		// Waits for the map to gain an overlay; its first overlay must hold one item for each
		// footprint.
		assertTrue(Host.waitFor(() -> !view.getOverlays().isEmpty(), 3000));
		assertEquals(2, ((com.amap.mapapi.map.ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// the renderer's part: the map draws the pins of a footprint that is not the viewer's own
		view.getOverlays().get(0).draw(new android.graphics.Canvas(), view, false);
	}

	@Test
	public void searchAUserFollowThemFollowerActivityListsThemAndUnfollows() throws Exception {
		String mei = unique("Mei");
		long meiId = new Phone(mei, 2).id;
		new Phone(unique("Lin"), 1).signIn();

		// The search runs when the button is pressed, not while typing.
		Activity search = Host.start(intent(SearchUserActivity.class));
		((EditText) search.findViewById(R.id.edit_nickname)).setText(mei);
		search.findViewById(R.id.search_button).performClick();
		View add = row((ListView) search.findViewById(R.id.list_search), mei).findViewById(R.id.btn_add);
		// Mei is not followed yet, so the row's add button is visible.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertTrue(Host.waitFor(() -> follows(meiId), 10000));

		Activity follower = Host.start(intent(FollowerActivity.class));
		ListView list = (ListView) follower.findViewById(R.id.list_view);
		// A long press on the row's inner layout asks whether to unfollow, and confirm taps OK.
		row(list, mei).findViewById(R.id.layout_inside).performLongClick();
		confirm(R.string.alert_dialog_ok);
		// the screen drops the row, then reloads the list: it is read once the reload is answered
		assertTrue(Host.waitFor(() -> !((com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity) follower).bSendingRequest
				&& !lists(list, mei), 10000));
		// The server must no longer hold the follow.
		assertFalse(follows(meiId));
	}

	/** Taps the button with the given text in the dialog on screen. */
	static void confirm(int text) {
		// Takes Robolectric's latest dialog; the test fails if it is not showing or has no view
		// with that text.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Host.clickText(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)));
		// Lets the work started by the click run for 100 ms.
		Host.run(100);
	}
}
