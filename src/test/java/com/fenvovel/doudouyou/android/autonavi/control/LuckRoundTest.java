/*
 * Checks the screens around one round of the dating game under Robolectric, with each test
 * building server state through Phone objects and then driving one activity. Values reach the
 * screens in two ways: intent extras, or DouDouYouApp temp data set just before Host.start, so
 * setTempData must come before the start. Tests that change shared state, the SsoHandler account
 * or an open Phone connection, undo it in finally blocks. Results are read back from views, result
 * intents, or the server through Phone.call.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens of one round of the dating game: a past round, its love story, invitations and the luck picture. */
@RunWith(RobolectricTestRunner.class)
public class LuckRoundTest {

	@Test
	public void aPastRoundShowsItsRoom() throws Exception {
		Phone host = new Phone("Hostess", 0), bo = new Phone("Bo", 1);
		JSONObject room = host.openRoom("Rose Bar", "Hangzhou");
		// The applicant record's realName is what the past round's male name field must show, not
		// the phone's own name.
		bo.call("PUT", "/lovefate/applicant/" + bo.id + ".cn.json", "{\"applicant\":{\"realName\":\"Bo Li\"}}");
		// onStage returns the round, and its id becomes the key_roundid extra; the host then posts
		// question 1 of that round.
		long round = bo.onStage(room).getLong("id");
		host.call("POST", "/lovemagic/rounds/" + round + "/questions/1.cn.json", "");
		new Phone("Lin", 1).signIn();
		// as GuessFavoriteActivity and ShowPhotoActivity open a past round: its event in the temp data, the round id in the extras
		DouDouYouApp.getInstance().setTempData(new LoveFateDao().getRoomEvent(room.getLong("currentEventId")));
		Activity past = Host.start(intent(PreviousLuckCityRoundActivity.class).putExtra("key_roundid", round));
		TextView title = (TextView) past.findViewById(R.id.text_luck_title), male = (TextView) past.findViewById(R.id.text_male_name);
		// The title is expected to be the city followed directly by the bar name, with no
		// separator.
		assertTrue(Host.waitFor(() -> title.getText().toString().equals("HangzhouRose Bar"), 5000));
		assertEquals(View.VISIBLE, past.findViewById(R.id.layout_luck_stage_personnel).getVisibility());
		assertEquals("Bo Li", male.getText().toString());
	}

	@Test
	public void aLoveStorySharedByTheCoupleShowsThePartner() throws Exception {
		Phone host = new Phone("Hostess", 0), bo = new Phone("Bo", 1), mei = new Phone("Mei", 0);
		// couple gives the id of a round that joins the two phones, and it is used as the roundId
		// extra.
		long round = host.couple(host.openRoom("Rose Bar", "Hangzhou"), bo, mei);
		mei.signIn();
		Bundle weibo = new Bundle();
		weibo.putString("uid", "5002");
		weibo.putString("access_token", "token-5002");
		weibo.putString("expires_in", "86400");
		// A preset account is installed for the share screen, and the finally block clears it
		// whatever the outcome so no later test sees it.
		SsoHandler.setAccount(weibo);
		try {
			Activity share = Host.start(intent(ShareLoveActivity.class)
					.putExtra("roundId", round).putExtra("shareType", 1).putExtra("content", "We met tonight").putExtra("imageUrl", ""));
			share.findViewById(R.id.sina).performClick();
			Host.answered(share);
			share.findViewById(R.id.btn_share).performClick();
			assertTrue(Host.waitFor(share::isFinishing, 5000));
			// shareToSina defaults to false in this lookup, so only an explicit true set by the
			// screen passes.
			assertTrue(shadowOf(share).getResultIntent().getBooleanExtra("shareToSina", false));
		} finally {
			SsoHandler.setAccount(null);
		}
		// nothing in the app opens LoveDetailActivity; it is opened as the other medium screens are, with medium_id
		long medium = mei.call("GET", "/users/" + mei.id + "/media.cn.json", null).getJSONObject("medium").getLong("id");
		Activity detail = Host.start(intent(LoveDetailActivity.class).putExtra("medium_id", medium));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		// Index getHeadersCount() - 1 on a HeaderViewListAdapter is its last header, which holds
		// the story text.
		View story = list.getAdapter().getView(((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() - 1, null, list);
		TextView text = (TextView) story.findViewById(R.id.show_discription);
		// The text fills in after the view is built, hence the wait of up to 5000 ms for the
		// partner's name.
		assertTrue(Host.waitFor(() -> text.getText().toString().contains("Bo"), 5000));
	}

	@Test
	public void anInvitationToTheEventReachesTheInvitee() throws Exception {
		JSONObject room = new Phone("Hostess", 0).openRoom("Rose Bar", "Hangzhou");
		Phone mei = new Phone("Mei", 0);
		try {
			new Phone("Lin", 1).signIn();
			// The chat service is started and the invitee goes online before anything is sent, so
			// the invitation has a live recipient.
			Host.startChatService();
			mei.online();
			HashMap<String, Object> invitee = new HashMap<>();
			// Each invitee map carries KeyUserId as a string, KeyName and KeyHeadUrl, and the list
			// reaches the screen through temp list data set before it starts.
			invitee.put("KeyUserId", String.valueOf(mei.id));
			invitee.put("KeyName", "Mei");
			invitee.put("KeyHeadUrl", "");
			DouDouYouApp.getInstance().setTempListData(new ArrayList<>(List.of(invitee)));
			Activity invite = Host.start(intent(LuckInviteMessageActivity.class).putExtra("KEY_TYPE", 1)
					.putExtra("KEY_NAME", "[Hangzhou Bar] Rose Bar").putExtra("KEY_URL", "").putExtra("KEY_MESSAGE", "Come to Rose Bar")
					.putExtra("KEY_EVENTID", room.getLong("currentEventId")));
			((TextView) invite.findViewById(R.id.edit)).setText("See you there");
			invite.findViewById(R.id.btn_ok).performClick();
			// Finishing is checked at once with no wait, so the click is expected to close the
			// screen synchronously.
			assertTrue(invite.isFinishing());
			// The message is looked up with the typed text as the second argument, yet its body
			// must equal the KEY_MESSAGE text.
			Message got = mei.next(null, "See you there");
			assertTrue("the invitee gets the invitation", got != null);
			assertEquals("Come to Rose Bar", got.getBody());
		} finally {
			// Closing in finally releases the invitee's connection even when an assertion fails.
			mei.close();
		}
	}

	/** Under native graphics, as on a device: the crop screen decodes the album's picture file. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aLifePhotoFromTheAlbumIsUploadedForReview() throws Exception {
		Phone me = new Phone("Lin", 1);
		me.signIn();
		Activity photos = Host.start(intent(ResetLuckImageActivity.class));
		ListView list = (ListView) photos.findViewById(R.id.list_view);
		// The wrapped adapter skips the header rows, so position 1 counts from the first photo
		// row.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Clicking the row's inner layout opens the picker that Host.pictureFromAlbum then
		// answers.
		rows.getView(1, null, list).findViewById(R.id.layout_inside).performClick();
		Host.pictureFromAlbum(photos);
		// getView builds a fresh view on each poll, so it shows the adapter's current status text.
		assertTrue(Host.waitFor(() -> "Under review".equals(((TextView) rows.getView(1, null, list).findViewById(R.id.text_mid)).getText().toString()), 5000));
		JSONObject applicant = me.call("GET", "/lovefate/applicant/" + me.id + ".cn.json", null);
		// photoStatus[0] equal to 1 together with a non-empty photos[0] shows that the server
		// stored the upload.
		assertEquals(1, applicant.getJSONArray("photoStatus").getInt(0));
		assertTrue(applicant.getJSONArray("photos").getString(0).length() > 0);
		// it is the head photo that MeActivity shows
		android.widget.ImageView head = (android.widget.ImageView) ProfileTest.mePage().get().findViewById(R.id.headicon_view);
		// The head picture loads after the page opens, so the test waits until the view holds a
		// BitmapDrawable.
		assertTrue(Host.waitFor(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
	}
}
