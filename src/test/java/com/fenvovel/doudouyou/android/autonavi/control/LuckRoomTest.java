/*
 * Drives the live-room screens of the dating game under Robolectric. Each test sets up server
 * state through Phone objects, starts an activity with Host.start and the extras it reads, then
 * waits with Host.waitFor until the screen, a started intent or the server shows the result.
 * startLuckService scans the application's queued service starts for LuckService and builds it
 * through create and startCommand. startLuckServiceOnce caches that instance in the started field,
 * so repeated polling starts it at most once. count tallies the adapter rows whose string form
 * contains a text.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.services.LuckService;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live room of the dating game (LuckCityActivity, LuckService) and the screens of its rounds. */
@RunWith(RobolectricTestRunner.class)
public class LuckRoomTest {

	/** Starts the LuckService the app asked for, as the system would. */
	static LuckService startLuckService() {
		// Each getNextStartedService call removes one queued start request, so requests for other
		// services are dropped while scanning, and the loop ends when the queue returns null.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (LuckService.class.getName().equals(intent.getComponent().getClassName())) {
				// startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs with
				// the matched intent and its extras reach the service.
				return Robolectric.buildService(LuckService.class, intent).create().startCommand(0, 1).get();
			}
		}
		// Null means LuckService has not been requested yet, and callers poll until it has.
		return null;
	}

	@Test
	public void aPostOfAnotherMemberInTheLiveRoomReachesTheScreen() throws Exception {
		Phone host = new Phone("Hostess", 0);
		JSONObject room = host.openRoom("Rose Bar", "Hangzhou");
		new Phone("Lin", 1).signIn();
		// key_eventid carries the room's current event id, so the city screen opens that event.
		Activity city = Host.start(intent(LuckCityActivity.class)
				.putExtra("key_eventid", room.getLong("currentEventId")));
		// Polls for up to 10000 ms, and startLuckServiceOnce keeps returning true once the service
		// exists, so it is built only once.
		assertTrue(Host.waitFor(() -> startLuckServiceOnce(), 10000));
		// the room replays no history: the app must be in it before the post
		MultiUserChat muc = new Phone("Mei", 0).join(room);
		// The app is expected in the room under this occupant name: the room address, a slash,
		// then the signed-in user's id.
		String me = muc.getRoom() + "/" + com.fenvovel.doudouyou.android.autonavi.DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		assertTrue(Host.waitFor(() -> muc.getOccupants().contains(me), 15000));
		muc.sendMessage("hello all");
		muc.sendMessage("nice music");
		ListView list = (ListView) city.findViewById(R.id.list_messages);
		// The test waits for the later post and only then checks the exact counts.
		assertTrue(Host.waitFor(() -> count(list.getAdapter(), "nice music") > 0, 15000));
		// An extra 500 ms lets any late duplicate arrive, so the counts of 1 below would catch a
		// line added twice.
		Host.run(500);
		assertEquals("each line shows once", 1, count(list.getAdapter(), "hello all"));
		assertEquals(1, count(list.getAdapter(), "nice music"));
	}

	@Test
	public void aQuickMatchPutsTheTickedApplicantOnStage() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Rose Bar", "Hangzhou");
		Phone him = new Phone("Bo", 1);
		him.apply(room);
		new Phone("Mei", 0).apply(room);
		new Phone("Lin", 0).signIn();
		Activity match = Host.start(intent(LuckQuickMatchActivity.class)
				.putExtra("eventId", room.getLong("currentEventId")));
		ListView list = (ListView) match.findViewById(R.id.guest_list);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		// Two phones applied, but the list is expected to hold one row, the name checked next.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bo", list.getAdapter().getItem(0));
		// Ticking row 0 before the OK click selects that applicant, and the screen is then
		// expected to start LuckCityActivity within 5000 ms.
		list.setItemChecked(0, true);
		match.findViewById(R.id.btn_ok).performClick();
		Intent next = Host.nextStarted(5000);
		assertEquals(LuckCityActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is started here, so the extras the match screen put on it reach the
		// city screen.
		Activity city = Host.start(next);
		android.widget.TextView info = (android.widget.TextView) city.findViewById(R.id.text_round_info);
		assertTrue(info.getText().toString(), info.getText().toString().contains("Bo"));
	}

	@Test
	public void aDiscussionPostReachesTheEventsTrends() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Rose Bar", "Hangzhou");
		new Phone("Lin", 1).signIn();
		long event = room.getLong("currentEventId");
		// key_type 1 with key_object set to the event id addresses the post to that event.
		Activity comment = Host.start(intent(LuckCommentActivity.class)
				.putExtra("key_type", 1).putExtra("key_object", event));
		((android.widget.EditText) comment.findViewById(R.id.edit)).setText("Good luck to all");
		comment.findViewById(R.id.btn_ok).performClick();
		// isFinishing becomes true once the post is sent, and the result code must then be
		// RESULT_OK.
		assertTrue(Host.waitFor(comment::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		// A separate phone reads the event's trends from the server, which shows the post was
		// stored and not only shown on screen.
		JSONObject trends = new Phone("Reader", 0).call("GET", "/lovemagic/events/" + event + "/trends.cn.json", null);
		assertTrue(trends.toString(), trends.toString().contains("Good luck to all"));
	}

	@Test
	public void friendsAreInvitedToAnEventOverWeChat() throws Exception {
		// Registers the package of the messaging app the invitation is sent through.
		Host.install("com.tencent.mm");
		JSONObject room = new Phone("Hostess", 0).openRoom("Rose Bar", "Hangzhou");
		new Phone("Lin", 1).signIn();
		com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent event = new com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao()
				.getRoomEvent(room.getLong("currentEventId"));
		// The invite screen takes its event from the app's temp data, so this title is what the
		// outgoing intent's title must contain.
		event.setLuckTitle("HangzhouRose Bar");
		com.fenvovel.doudouyou.android.autonavi.DouDouYouApp.getInstance().setTempData(event);
		Activity invite = Host.start(intent(InviteFriendParticipateLuckActivity.class));
		invite.findViewById(R.id.text_wx).performClick();
		Intent next = Host.nextStarted(1000);
		// The default here is true, so only an explicit isTimeLine false from the screen passes,
		// and a missing extra fails.
		assertEquals(false, next.getBooleanExtra("isTimeLine", true));
		assertTrue(next.getStringExtra("title"), next.getStringExtra("title").contains("HangzhouRose Bar"));
	}

	/**
	 * Only startLuckServiceOnce uses this field, and since JUnit creates a new instance for each
	 * test it starts null in every test.
	 */
	private LuckService started;

	private boolean startLuckServiceOnce() {
		if (started == null) {
			started = startLuckService();
		}
		return started != null;
	}

	/** How many rows of the adapter show the text. */
	static int count(ListAdapter adapter, String text) {
		int n = 0;
		// A null adapter gives 0, so callers can poll before the list has an adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row counts once however often the text appears in it, and String.valueOf turns
			// a null item into the string "null" instead of throwing.
			n += String.valueOf(adapter.getItem(i)).contains(text) ? 1 : 0;
		}
		return n;
	}
}
