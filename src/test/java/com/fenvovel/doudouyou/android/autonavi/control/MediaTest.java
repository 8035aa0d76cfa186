/*
 * Robolectric tests of the show screens against the server reached through `Host` and `Phone`.
 * Other users' phones first post shows, likes or account bindings. A fresh phone then signs in,
 * and each test starts an activity with extras and checks both the screen and the server's JSON.
 * The static helpers `session`, `comments`, `like`, `sinaUser`, `score` and `film` are shared,
 * along with `PeopleTest`'s `unique`, `postShow`, `row`, `shows` and `myId`. Where Robolectric
 * lacks a device part, such as camera frames or created surfaces, the test calls the callbacks
 * itself.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.myId;
import static com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.postShow;
import static com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.row;
import static com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.shows;
import static com.fenvovel.doudouyou.android.autonavi.control.PeopleTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shows (photos, texts, videos), their comments, likes and shares, and the media screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Reads the signed-in profile's token, so it is valid only after `signIn`. Every server call
	 * here appends it as a query parameter.
	 */
	static String session() {
		return DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
	}

	/** The comments the server holds for the medium, newest first. */
	static JSONArray comments(long medium) throws Exception {
		Object list = Host.call("GET", "/media/" + medium + "/comments.cn.json?session=" + session(), null).opt("comment");
		// The server may answer `comment` with either an array or a single object. A single object
		// is wrapped, so callers can always index `getJSONObject(0)` as the newest.
		return list instanceof JSONArray ? (JSONArray) list : new JSONArray().put(list);
	}

	@Test
	public void uploadAPhotoShowFromTheAlbumAndItIsPublished() throws Exception {
		new Phone(unique("Lin"), 1).signIn();
		String text = unique("Fresh snow on the hills ");

		Activity upload = Host.start(intent(UploadShowActivity.class).putExtra("show_type", 0).putExtra("key_jumpto", 1));
		upload.findViewById(R.id.album_btn).performClick();
		// The album button starts a picker for result. The test takes that intent and answers it
		// itself.
		Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The temporary image is made before the result is delivered, so it exists when the screen
		// handles the picker's answer.
		Host.tempImage();
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent());
		Host.run(300);
		((EditText) upload.findViewById(R.id.edit)).setText(text);
		upload.findViewById(R.id.btn_right).performClick();
		// Publishing is asynchronous, so the test waits up to 5 seconds for the screen to finish.
		assertTrue(Host.waitFor(upload::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		// The `result` extra carries the published medium as JSON. Its id must match the single
		// `medium` the server lists for this user.
		JSONObject medium = new JSONObject(shadowOf(upload).getResultIntent().getStringExtra("result"));
		assertEquals(text, medium.getString("description"));
		JSONObject mine = Host.call("GET", "/users/" + myId() + "/media.cn.json?session=" + session(), null).getJSONObject("medium");
		assertEquals(medium.getLong("id"), mine.getLong("id"));
		assertEquals(1, mine.getInt("mediumType"));
		assertTrue(mine.getString("url").length() > 0);
	}

	@Test
	public void showDetailDisplaysAShowAndTakesAComment() throws Exception {
		String text = unique("Sunset ");
		long medium = postShow(new Phone(unique("Mei"), 0), text);
		new Phone(unique("Lin"), 1).signIn();

		Activity detail = Host.start(intent(ShowDetailActivity.class).putExtra("show_type", 1).putExtra("medium_id", medium));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		// the show, then its comments: the user writes once the screen has loaded them
		Host.answered(detail);
		assertTrue(shows(list, text));
		String comment = unique("Lovely ");
		((EditText) detail.findViewById(R.id.comment_edit)).setText(comment);
		detail.findViewById(R.id.btn_send).performClick();
		// The new comment must show in the list before the server's newest comment is compared
		// with it.
		row(list, comment);
		assertEquals(comment, comments(medium).getJSONObject(0).getString("body"));
		android.widget.Button like = (android.widget.Button) list.findViewById(R.id.like_view);
		like.performClick();
		// The like is confirmed on screen when the button disables itself and shows 1. It is
		// polled for 3 seconds because the server answers asynchronously.
		assertTrue(Host.waitFor(() -> !like.isEnabled() && "1".equals(like.getText().toString()), 3000));
		// The server's `favorerSize` confirms that the like was stored and not only shown.
		assertEquals(1, Host.call("GET", "/media/" + medium + ".cn.json?session=" + session(), null).getInt("favorerSize"));
	}

	@Test
	public void commentOnAShowAndReplyToTheComment() throws Exception {
		long medium = postShow(new Phone(unique("Mei"), 0), "Lake");
		new Phone(unique("Lin"), 1).signIn();

		// A `comment_type` of 0 comments on the medium given by `medium_id`. The reply below uses
		// 1 with the comment's id and its creator's name.
		Activity comment = Host.start(intent(CommentActivity.class).putExtra("comment_type", 0).putExtra("medium_id", medium));
		((EditText) comment.findViewById(R.id.common_speek_text)).setText("Nice colours");
		comment.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(comment::isFinishing, 3000));
		// The new comment's id comes from the finishing screen's `comment` extra and is what the
		// reply targets.
		long id = new JSONObject(shadowOf(comment).getResultIntent().getStringExtra("comment")).getLong("id");

		Activity reply = Host.start(intent(CommentActivity.class).putExtra("comment_type", 1).putExtra("comment_id", id)
				.putExtra("comment_creator", "Lin"));
		((EditText) reply.findViewById(R.id.common_speek_text)).setText("Thanks");
		reply.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(reply::isFinishing, 3000));
		// Comments come newest first, so index 0 is the reply, and `replyBody` holds the text it
		// answered.
		JSONObject answer = comments(medium).getJSONObject(0);
		assertEquals("Thanks", answer.getString("body"));
		assertEquals("Nice colours", answer.getString("replyBody"));
	}

	/** Another phone likes the show; returns the liker's id. */
	static long like(Phone phone, long medium) throws Exception {
		// The like is posted with an empty body under the liking phone's own session. The method
		// returns the phone's id, not the server's answer.
		phone.call("POST", "/media/" + medium + "/favorer.cn.json", "");
		return phone.id;
	}

	@Test
	public void favorersOfAShowAreListedAndLeadToTheirProfiles() throws Exception {
		long medium = postShow(new Phone(unique("Mei"), 0), "Lake");
		String bo = unique("Bo"), yu = unique("Yu");
		// Only Bo's id is kept, because only Bo's profile is opened. Yu just has to be listed.
		long boId = like(new Phone(bo, 1), medium);
		like(new Phone(yu, 1), medium);
		new Phone(unique("Lin"), 1).signIn();

		Activity favorers = Host.start(intent(MediumFavorerActivity.class).putExtra("medium_id", medium));
		ListView list = (ListView) favorers.findViewById(R.id.list_view);
		row(list, yu);
		PeopleTest.opensProfile(list, row(list, bo), boId);
	}

	/** A new user who has bound a Sina account (as done earlier on another phone); returns its phone. */
	static Phone sinaUser(String nickname) throws Exception {
		Phone phone = new Phone(nickname, 1);
		// Putting the phone id into the account keeps each user's bound account distinct. The
		// token expiry is 86400 seconds, one day.
		phone.call("POST", "/connect/binding.cn.json", "{\"binding\":{\"connectType\":1,\"account\":\"weibo" + phone.id
				+ "\",\"accessToken\":\"t\",\"tokenExpire\":86400}}");
		return phone;
	}

	static long score() throws Exception {
		// `crediteScore` is spelled as the server names the field.
		return Host.call("GET", "/users/" + myId() + "/scoreStatus.cn.json?session=" + session(), null).getLong("crediteScore");
	}

	@Test
	public void shareAShowToSinaEarnsPoints() throws Exception {
		long medium = postShow(new Phone(unique("Mei"), 0), "Lake");
		sinaUser(unique("Lin")).signIn();
		long before = score();

		Activity share = Host.start(intent(ShareShowActivity.class).putExtra("share_type", 0).putExtra("mediumId", medium)
				.putExtra("content", "Look at this"));
		share.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(share::isFinishing, 3000));
		// The default of -1 makes a missing `score` extra fail the `points > 0` check. The server
		// total must grow by exactly the points the screen reports.
		int points = shadowOf(share).getResultIntent().getIntExtra("score", -1);
		assertTrue(points > 0);
		assertEquals(before + points, score());
	}

	@Test
	public void pickSinaFriendsToMentionThroughTheEntryScreen() throws Exception {
		sinaUser(unique("Lin")).signIn();
		// The entry screen lists the platforms held in the app's temporary list data, so this list
		// must be set before the screen starts.
		ArrayList<HashMap<String, Object>> platforms = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> sina = new HashMap<String, Object>();
		sina.put("Key_Label", "Sina");
		sina.put("Key_Type", "sina");
		platforms.add(sina);
		DouDouYouApp.getInstance().setTempListData(platforms);

		Activity entry = Host.start(intent(InviteThirdpartEntryActivity.class));
		ListView list = (ListView) entry.findViewById(R.id.item_list);
		// Clicking the Sina row at position 0 must start the friend picker for result, with
		// `thirdpartType` set to `sina`.
		list.performItemClick(row(list, "Sina"), 0, 0);
		Intent select = shadowOf(entry).getNextStartedActivityForResult().intent;
		assertEquals(SelectThirdpartFriendActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("sina", select.getStringExtra("thirdpartType"));
		// The picker's answer ends each list with a comma. The row then shows the names without
		// the trailing comma, and the same map object receives the accounts without it as well.
		shadowOf(entry).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra("at_frd_account", "@ann,@bob,").putExtra("at_frd_nickname", "@Ann,@Bob,"));
		row(list, "@Ann,@Bob");
		entry.findViewById(R.id.btn_right).performClick();
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		// The same `sina` map that was handed to the app receives `Key_Accounts`, so the entry
		// screen writes into the shared list data.
		assertEquals("@ann,@bob", sina.get("Key_Accounts"));
	}

	@Test
	public void selectSinaFriendsReturnsTheirAccounts() throws Exception {
		String mei = unique("Mei");
		long meiId = sinaUser(mei).id;
		sinaUser(unique("Lin")).signIn();

		Activity select = Host.start(intent(SelectThirdpartFriendActivity.class).putExtra("invite", false)
				.putExtra("distinguish_ddy_user", false).putExtra("thirdpartType", "sina"));
		ListView list = (ListView) select.findViewById(R.id.list_view);
		((android.widget.CheckBox) row(list, mei).findViewById(R.id.checkBox)).setChecked(true);
		select.findViewById(R.id.btn_right).performClick();
		assertTrue(select.isFinishing());
		// Each chosen nickname comes back prefixed with `@` and followed by a comma. For Mei alone
		// that is `@`, the name, then `,`.
		assertEquals("@" + mei + ",", shadowOf(select).getResultIntent().getStringExtra("at_frd_nickname"));
		assertTrue(shadowOf(select).getResultIntent().getStringExtra("at_frd_account").startsWith("@"));
	}

	@Test
	public void inviteSinaFriendsSendsTheInvitation() throws Exception {
		new Phone(unique("Lin"), 1).signIn();
		long before = score();

		Activity invite = Host.start(intent(InviteThirdpartFriendActivity.class).putExtra("thirdpartType", "sina")
				.putExtra("account", "@ann,@bob,").putExtra("content_template", "Join me").putExtra("added_content", " here"));
		// The edit box starts with `content_template` only; `added_content` is not shown there.
		assertEquals("Join me", ((EditText) invite.findViewById(R.id.edit)).getText().toString());
		invite.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(invite::isFinishing, 3000));
		// Sending the invitation must raise the user's score on the server.
		assertTrue(score() > before);
	}

	/** Under native graphics, as on a device: the user has no head photo, and the card takes the default avatar's bitmap. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void shareMyCardAfterRegisteringGoesOnToTheWelcome() throws Exception {
		sinaUser(unique("Lin")).signIn();
		long before = score();

		// With `from_type` 1, sharing the card must lead on to the welcome screen, flagged as
		// coming from registration, and close the card.
		Activity card = Host.start(intent(ShareCardActivity.class).putExtra("from_type", 1));
		card.findViewById(R.id.btn_share).performClick();
		Intent welcome = Host.nextStarted(3000);
		assertEquals(SignInWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("bFromRegister", false));
		assertTrue(card.isFinishing());
		assertTrue(score() > before);
	}

	@Test
	public void theCardShareBindsRenrenThroughItsAuthorizationPage() throws Exception {
		Phone lin = new Phone(unique("Lin"), 1);
		lin.signIn();
		Activity card = Host.start(intent(ShareCardActivity.class).putExtra("from_type", 1));
		card.findViewById(R.id.renren_btn).performClick();
		Intent authorize = Host.nextStarted(1000);
		Activity bind = Host.start(authorize);
		android.webkit.WebView web = (android.webkit.WebView) bind.findViewById(R.id.web_view);
		// The test hands the web view client the redirect carrying the code "rr" plus the phone
		// id, as the authorization page would after a login.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://graph.renren.com/oauth/login_success.html?code=rr" + lin.id);
		assertTrue(Host.waitFor(bind::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The bind screen's result is fed back to the card as the answer to the authorize intent
		// it started.
		shadowOf(card).receiveResult(authorize, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		// The expected Renren user is computed from the code's hash. `floorMod` keeps it in
		// 0..999,999,999 even for a negative hash: a hash of -5 gives 999,999,995.
		String renrenUser = String.valueOf(Math.floorMod(("rr" + lin.id).hashCode(), 1000000000));
		// Binding completes asynchronously, so the account's session is polled until its
		// `connect.renren` matches.
		assertTrue(Host.waitFor(() -> renrenUser.equals(Host.session(lin.account, Phone.PASSWORD).getJSONObject("connect").getString("renren")), 5000));
	}

	@Test
	public void photoWallShowsCouplesMadeOnStageAndOpensTheirRound() throws Exception {
		Phone host = new Phone("Hostess", 0);
		String bar = unique("Rose Bar ");
		// The hostess opens a room in the bar and couples two users on stage, and the round's id
		// is returned for the final check.
		long round = host.couple(host.openRoom(bar, "Hangzhou"), new Phone("Bo", 1), new Phone("Mei", 0));
		new Phone(unique("Lin"), 1).signIn();

		Activity wall = Host.start(intent(ShowPhotoActivity.class));
		ListView list = (ListView) wall.findViewById(R.id.gridView);
		// a row holds two couples
		View row = row(list, bar), cell = row.findViewById(R.id.layout0);
		(shows(cell, bar) ? cell : row.findViewById(R.id.layout1)).performClick();
		Intent past = Host.nextStarted(1000);
		assertEquals(PreviousLuckCityRoundActivity.class.getName(), past.getComponent().getClassName());
		// The default of -1 makes a missing round id fail the check.
		assertEquals(round, past.getLongExtra("key_roundid", -1));
	}

	@Test
	public void webPageOpensTheAddressItIsGivenAndFollowsTheRoomToOthers() throws Exception {
		new Phone(unique("Lin"), 1).signIn();
		// The rules page is served from the server's address with `/api` removed.
		String page = Host.serverUrl().replace("/api", "") + "/files/rules.html";

		Activity web = Host.start(intent(com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity.class)
				.putExtra("key_url", page).putExtra("key_name", "Rules"));
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
		assertEquals("Rules", ((android.widget.TextView) web.findViewById(R.id.web_view_title)).getText().toString());
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// An event-bus message carrying a new address makes the open web screen load it.
		// `Host.run(100)` gives delivery its turn before the check.
		com.android.pc.ioc.event.EventBus.getDefault().post(new com.fenvovel.doudouyou.android.autonavi.model.DateRoomWebViewMsg("Events", page + "?e=1"));
		Host.run(100);
		assertEquals(page + "?e=1", shadowOf(view).getLastLoadedUrl());
		web.findViewById(R.id.date_room_bt_refresh).performClick();
		// Refresh must reload exactly once, and close must clear the view.
		assertEquals(1, shadowOf(view).getReloadInvocations());
		web.findViewById(R.id.date_room_bt_close).performClick();
		assertTrue(shadowOf(view).wasClearViewCalled());
	}

	/** The host's part of a camera: frames of the preview size for the given real time, as the device delivers them. */
	static void film(long millis) throws Exception {
		android.hardware.Camera camera = com.fenvovel.demo.camera.CameraInterface.getInstance().getCameraInstance();
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// Width × height × 3 / 2 is the byte count of one YUV 4:2:0 frame at the preview size. A
		// 640 × 480 preview gives 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Frames are fed until the wall-clock time runs out. `Host.run(50)` lets the app handle
		// each frame, and the sleep makes real time pass between frames.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(camera).invokePreviewCallback(frame);
			Host.run(50);
			Thread.sleep(40);
		}
	}

	/** The recorder's native NEON check is the device's library: loading it is left to Robolectric, which skips it. */
	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "com.fenvovel.doudouyou.android.autonavi.control.VideoRecorderActivity")
	public void recordAVideoAndPublishItAsAShow() throws Exception {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back-facing camera is registered as camera 0 so the recorder finds a camera to open.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		new Phone(unique("Lin"), 1).signIn();

		Activity upload = Host.start(intent(UploadShowActivity.class).putExtra("show_type", 0).putExtra("key_jumpto", 1));
		upload.findViewById(R.id.bt_shoot_video).performClick();
		Activity recorder = Host.start(Host.nextStarted(1000));
		android.view.ViewGroup surfaces = (android.view.ViewGroup) recorder.findViewById(R.id.recorder_surface_parent);
		android.view.SurfaceView preview = (android.view.SurfaceView) surfaces.getChildAt(0);
		// The host's part: Robolectric makes no surface, so the host reports it made.
		((android.view.SurfaceHolder.Callback) preview).surfaceChanged(preview.getHolder(), 0, 480, 480);
		// The first tap starts recording and the second, after about 2.6 seconds of frames, stops
		// it. The recorder then finishes and hands the video back.
		recorder.findViewById(R.id.iv_recorder_function_launch).performClick();
		film(2600);
		recorder.findViewById(R.id.iv_recorder_function_launch).performClick();
		assertTrue(Host.waitFor(recorder::isFinishing, 10000));
		// The play button shows on the upload screen only once a video has come back from the
		// recorder.
		assertTrue(upload.findViewById(R.id.iv_play_button).isShown());
		upload.findViewById(R.id.iv_play_button).performClick();
		Intent play = Host.nextStarted(1000);
		assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
		// The preview must be given a path to a non-empty file, so the recording was written.
		assertTrue(new File(play.getStringExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH)).length() > 0);
		upload.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(upload::isFinishing, 10000));
		JSONObject mine = Host.call("GET", "/users/" + myId() + "/media.cn.json?session=" + session(), null).getJSONObject("medium");
		assertEquals(4, mine.getInt("mediumType"));
		assertTrue(mine.getString("videoUrl").length() > 0);
	}

	@Test
	public void aVideoShowPlaysInThePreview() throws Exception {
		Phone mei = new Phone(unique("Mei"), 0);
		// The video is posted with `PeopleTest`'s picture as its image and the clip's bytes
		// Base64-encoded as `videoData`.
		byte[] clip = "a short clip".getBytes("UTF-8");
		long medium = mei.call("POST", "/users/" + mei.id + "/videos.cn.json",
				"{\"medium\":{\"mimeType\":\"mp4\",\"data\":\"" + PeopleTest.PICTURE + "\",\"videoData\":\""
						+ Base64.getEncoder().encodeToString(clip) + "\",\"description\":\"Waves\"}}").getLong("id");
		new Phone(unique("Lin"), 1).signIn();

		Activity detail = Host.start(intent(ShowDetailActivity.class).putExtra("show_type", 2).putExtra("medium_id", medium).putExtra("need_delete", true));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> shows(list, "Waves"), 5000));
		list.findViewById(R.id.image).performClick();
		Intent play = Host.nextStarted(5000);
		assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
		String path = play.getStringExtra(VideoPreviewActivity.INTENT_KEY_VIDEO_PATH);
		// The file at the given path holds exactly the uploaded bytes, so the detail screen
		// fetched the video before starting the preview.
		assertEquals("a short clip", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));

		// Robolectric's media player needs media info registered for the path before it can
		// prepare it. This one lasts 3000 ms and prepares with no delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoPreviewActivity preview = (VideoPreviewActivity) Host.start(play);
		android.view.SurfaceView surface = (android.view.SurfaceView) preview.findViewById(R.id.preview_surface);
		assertEquals(android.view.View.VISIBLE, surface.getVisibility());
		// The host's part: Robolectric makes no surface, so the host reports it made.
		preview.surfaceCreated(surface.getHolder());
		Host.run(1200);
		// `mediaPlayer` is private, so its playing state is read through reflection.
		java.lang.reflect.Field player = VideoPreviewActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) player.get(preview)).isPlaying());
		preview.findViewById(R.id.iv_return).performClick();
		assertTrue(preview.isFinishing());
	}
}
