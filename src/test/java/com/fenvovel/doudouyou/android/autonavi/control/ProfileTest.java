/*
 * Tests the signed-in user's own page (MeActivity), the editors it opens, and the screens about
 * other users, each against the server the app talks to. A test signs in through Host, opens a
 * screen, types or taps, and waits for the screen to finish. It then reads the outcome back twice:
 * from the server with api() or report(), and from the page after back() has taken MeActivity
 * through a stop and restart. The list helpers build rows from the adapter, so rows off screen
 * count. The picture tests write red JPEGs to the cache and decode what the crop and camera
 * screens save at cropped().
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Tag;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's own profile (MeActivity and the screens that edit it) and the profiles of others. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Signs in a new user through the app; returns the app's profile of them. */
	static Profile signIn(String nickname) throws Exception {
		// Creates the account with the password secret12 and signs in through the app, so the
		// app's profile holds the session token that api() uses.
		String account = Host.newAccount(nickname, 1, "secret12");
		Host.signIn(account, "secret12");
		return DouDouYouApp.getInstance().getCurrentProfile();
	}

	/** A call to the server stand-in as the user signed in to the app; path without ".cn.json". */
	static JSONObject api(String method, String path, String body) throws Exception {
		// The session is added after the .cn.json suffix as a query, so the path must not carry
		// its own query string.
		return Host.call(method, path + ".cn.json?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), body);
	}

	static long myId() {
		return DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
	}

	/** The signed-in user as the server holds them. */
	static JSONObject me() throws Exception {
		// GETs the user's own record, used to check what a screen sent.
		return api("GET", "/users/" + myId(), null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first TextView under the view whose text contains the given text, or null. */
	static TextView find(View view, String text) {
		// Searches depth first, a view before its children, so the first match is the outermost
		// one in layout order.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The position (headers counted) of the row that shows the text, as the adapter makes rows now; -1 if none. */
	static int at(ListView list, String text) {
		// The null check makes this return -1 while the list has no adapter yet; each row is made
		// fresh, with no view to reuse.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	static boolean lists(ListView list, String text) {
		return at(list, text) >= 0;
	}

	/** The position of the row that shows the text, waiting for it to load. */
	static int position(ListView list, String text) {
		// Polls for up to 10 seconds and then looks the position up again.
		assertTrue("no row shows " + text, Host.waitFor(() -> lists(list, text), 10000));
		return at(list, text);
	}

	/** The last report of the type that the server received (feedback, user, medium...), or "". */
	static String report(String type) {
		String found = "";
		// Keeps the last match; for example, reports [user A, feedback F, user B] with type "user"
		// give user B.
		for (String report : Host.server().reports()) {
			found = report.contains("\"type\":\"" + type + "\"") ? report : found;
		}
		return found;
	}

	/** The list row that shows the text, as the list's adapter makes it. */
	static View row(ListView list, String text) {
		// Returns a new row view from the adapter, not the one on screen.
		return list.getAdapter().getView(position(list, text), null, list);
	}

	/** Taps the row that shows the text. */
	static void tap(ListView list, String text) {
		int position = position(list, text);
		// Passes the position and the adapter's item id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The window of the dialog shown last. */
	static View latestDialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static ActivityController<MeActivity> mePage() {
		// setup() takes the page through create, start and resume until it is visible.
		ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class, intent(MeActivity.class)).setup();
		// the user works on the page once it shows the user as the server holds them
		Host.answered(page.get());
		return page;
	}

	/** Back on MeActivity after another screen: it shows the profile as the app now holds it. */
	static void back(ActivityController<MeActivity> page) {
		// Runs the lifecycle of coming back to the page, then gives the page 200 ms to redraw.
		page.pause().stop().restart().start().resume();
		Host.run(200);
	}

	static void waitFinished(Activity activity) {
		// Fails with the screen's class name after 10 seconds.
		assertTrue(activity.getLocalClassName() + " did not finish", Host.waitFor(activity::isFinishing, 10000));
	}

	@Test
	public void meActivityShowsTheUserAsTheServerHoldsThem() throws Exception {
		signIn("Lin");
		api("PUT", "/users/" + myId(), "{\"user\":{\"signature\":\"Rain or shine\"}}");
		Activity me = mePage().get();
		// Polls because the page loads the user after it has been set up.
		assertTrue(Host.waitFor(() -> "Rain or shine".equals(text(me, R.id.text_signature)), 10000));
		assertEquals("Lin", text(me, R.id.text_name));
		// The title must end with the user's number from the server.
		assertTrue(text(me, R.id.text_titile).endsWith(me().getString("number")));
	}

	@Test
	public void publishButtonOfMeActivityOpensTheUploadScreen() throws Exception {
		signIn("Lin");
		View publish = mePage().get().findViewById(R.id.iv_publish_feeling);
		assertTrue(publish.isShown());
		publish.performClick();
		assertEquals(UploadShowActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void nameActivityRenamesTheUserAtTheServerAndMeActivityShowsIt() throws Exception {
		signIn("Lin");
		ActivityController<MeActivity> page = mePage();
		Activity me = page.get();
		// Waits for the name before tapping, so the editor receives the current name.
		Host.waitFor(() -> "Lin".equals(text(me, R.id.text_name)), 10000);
		me.findViewById(R.id.text_name).performClick();
		Intent started = Host.nextStarted(1000);
		// The name editor gets the current name in the "name" extra.
		assertEquals("Lin", started.getStringExtra("name"));
		Activity name = Host.start(started);
		((EditText) name.findViewById(R.id.editText)).setText("Linda");
		name.findViewById(R.id.btn_right).performClick();
		waitFinished(name);
		// The server already holds the new nickname before MeActivity is brought back.
		assertEquals("Linda", me().getString("nickname"));
		back(page);
		assertEquals("Linda", text(me, R.id.text_name));
	}

	@Test
	public void resetSignatureActivitySavesTheSignature() throws Exception {
		signIn("Lin");
		ActivityController<MeActivity> page = mePage();
		Activity me = page.get();
		me.findViewById(R.id.layout_signature).performClick();
		Activity signature = Host.start(Host.nextStarted(1000));
		((EditText) signature.findViewById(R.id.edit)).setText("Sunny days ahead");
		signature.findViewById(R.id.btn_right).performClick();
		waitFinished(signature);
		assertEquals("Sunny days ahead", me().getString("signature"));
		back(page);
		assertEquals("Sunny days ahead", text(me, R.id.text_signature));
	}

	@Test
	public void resetTagActivitySavesThePickedTag() throws Exception {
		signIn("Lin");
		ActivityController<MeActivity> page = mePage();
		Activity me = page.get();
		me.findViewById(R.id.layout_tag).performClick();
		Activity tags = Host.start(Host.nextStarted(1000));
		TextView music = find(tags.findViewById(R.id.viewPages), "Music");
		// Each tag view carries a Tag object.
		assertTrue(music.getTag() instanceof Tag);
		music.performClick();
		tags.findViewById(R.id.btn_right).performClick();
		waitFinished(tags);
		// The tag field is read as JSON text and must contain the quoted name.
		assertTrue(me().get("tag").toString().contains("\"Music\""));
		back(page);
		assertEquals("Music", text(me, R.id.text_tag));
	}

	@Test
	public void resetLoveInfoActivitySavesTheDeclarationAndMeActivityShowsIt() throws Exception {
		signIn("Lin");
		ActivityController<MeActivity> page = mePage();
		Activity me = page.get();
		me.findViewById(R.id.layout_declare).performClick();
		Intent started = Host.nextStarted(1000);
		// The page opens the declaration editor with loveInfoType 0.
		assertEquals(0, started.getIntExtra("loveInfoType", -1));
		Activity declare = Host.start(started);
		((EditText) declare.findViewById(R.id.option_edit)).setText("I will always be kind to you");
		declare.findViewById(R.id.btn_right).performClick();
		waitFinished(declare);
		assertEquals(Activity.RESULT_OK, shadowOf(declare).getResultCode());
		assertEquals("I will always be kind to you", api("GET", "/lovefate/applicant/" + myId(), null).getString("declaration"));
		// Delivers the editor's OK to MeActivity as a result, after which the page must show the
		// declaration.
		shadowOf(me).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("I will always be kind to you",
				((TextView) me.findViewById(R.id.layout_declare).findViewById(R.id.text_mid)).getText().toString());
	}

	@Test
	public void profileEditorsRefuseInvalidInputWithoutAskingTheServer() throws Exception {
		signIn("Lin");
		Activity name = Host.start(intent(NameActivity.class).putExtra("name", "Lin"));
		((EditText) name.findViewById(R.id.editText)).setText("Abcdefghijk");
		name.findViewById(R.id.btn_right).performClick();
		Host.run(500);
		assertEquals(name.getString(R.string.register_nickname_length_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!name.isFinishing());
		// The server keeps the old nickname.
		assertEquals("Lin", me().getString("nickname"));
		// Opens the loveInfoType 1 editor with an empty current option.
		Activity declare = Host.start(intent(ResetLoveInfoActivity.class).putExtra("loveInfoType", 1).putExtra("option", ""));
		((EditText) declare.findViewById(R.id.option_edit)).setText("Too short");
		declare.findViewById(R.id.btn_right).performClick();
		Host.run(500);
		assertEquals(declare.getString(R.string.answer_too_short), ShadowToast.getTextOfLatestToast());
		assertTrue(!declare.isFinishing());
		// The server's applicant record must not contain the refused answer.
		assertTrue(!api("GET", "/lovefate/applicant/" + myId(), null).toString().contains("Too short"));
	}

	@Test
	public void profileBasicInfoActivityShowsSchoolWorkAndHeight() throws Exception {
		signIn("Lin");
		api("PUT", "/users/" + myId(),
				"{\"user\":{\"height\":172,\"college\":\"Lake College\",\"company\":\"Acme\",\"industryGroup\":{\"id\":2,\"name\":\"Finance\"}}}");
		Activity me = mePage().get();
		// Waits until the app's own profile holds the company, that is, until the page has loaded
		// the server's update.
		Host.waitFor(() -> "Acme".equals(DouDouYouApp.getInstance().getCurrentProfile().getUser().getCompany()), 10000);
		me.findViewById(R.id.layout_basic_info).performClick();
		Activity info = Host.start(Host.nextStarted(1000));
		String shown = text(info, R.id.text_basic_info);
		assertTrue(shown, shown.contains("172") && shown.contains("Lake College") && shown.contains("Finance") && shown.contains("Acme"));
	}

	@Test
	public void previewProfileLoveInfoActivityShowsTheAnswersAndGoesOnAsFinished() throws Exception {
		Phone me = new Phone("Lin", 1);
		me.call("PUT", "/lovefate/applicant/" + me.id + ".cn.json",
				"{\"applicant\":{\"declaration\":\"Kind words\",\"lifeHistory\":\"Grew up by the sea\",\"emotionalHistory\":\"One long story\",\"idealMate\":\"Someone calm\"}}");
		me.signIn();
		// The preview screen reads the user from the app's temp data, so the user is put there
		// first.
		DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
		Activity preview = Host.start(intent(PreviewProfileLoveInfoActivity.class));
		String shown = text(preview, R.id.text_love_info);
		assertTrue(shown, shown.contains("Kind words") && shown.contains("Grew up by the sea") && shown.contains("Someone calm"));
		preview.findViewById(R.id.btn_ok).performClick();
		Intent finish = Host.nextStarted(1000);
		assertEquals(FinishLoveInfoActivity.class.getName(), finish.getComponent().getClassName());
		// The finish screen is told that the answers are complete.
		assertTrue(finish.getBooleanExtra("finished", false));
		// Its OK result makes the preview finish with OK as well.
		shadowOf(preview).receiveResult(finish, Activity.RESULT_OK, null);
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
	}

	@Test
	public void finishLoveInfoActivitySubmitsTheApplication() throws Exception {
		signIn("Lin");
		Activity finish = Host.start(intent(FinishLoveInfoActivity.class).putExtra("finished", true));
		finish.findViewById(R.id.right_btn).performClick();
		waitFinished(finish);
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
		// After the submission, the server holds status 3 for the applicant.
		assertEquals(3, api("GET", "/lovefate/applicant/" + myId(), null).getInt("status"));
	}

	@Test
	public void userProfileActivityShowsAnotherUserAndBlocksThem() throws Exception {
		long mei = new Phone("Mei", 2).id;
		signIn("Lin");
		// key_userid is passed as a String.
		Activity profile = Host.start(intent(UserProfileActivity.class).putExtra("key_userid", String.valueOf(mei)));
		View head = row((ListView) profile.findViewById(R.id.list_view), "Mei");
		assertEquals("Mei", ((TextView) head.findViewById(R.id.text_name)).getText().toString());
		profile.findViewById(R.id.btn_right).performClick();
		// The first item of btn_right's dialog blocks Mei, and Host.answered waits for the
		// server's reply.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.answered(profile);
		JSONObject blocked = api("GET", "/users/" + myId() + "/blocklist", null);
		assertEquals(1, blocked.getInt("count"));
		assertEquals(mei, blocked.getJSONObject("user").getLong("id"));
	}

	@Test
	public void resetRemarkActivitySavesTheNoteAtTheServer() throws Exception {
		long mei = new Phone("Mei", 2).id;
		String account = Host.newAccount("Lin", 1, "secret12");
		Host.signIn(account, "secret12");
		Activity remark = Host.start(intent(ResetRemarkActivity.class).putExtra("key_userid", mei).putExtra("note", "")
				.putExtra("nickname", "Mei"));
		assertEquals("Mei", text(remark, R.id.nickname_view));
		((EditText) remark.findViewById(R.id.remark_view)).setText("Cousin");
		remark.findViewById(R.id.btn_right).performClick();
		waitFinished(remark);
		assertEquals("Cousin", shadowOf(remark).getResultIntent().getStringExtra("name"));
		// Signs in again so the note is read back after a fresh sign-in.
		Host.signIn(account, "secret12");
		assertEquals("Cousin", Utils.getNoteValue(String.valueOf(mei)));
	}

	@Test
	public void reportActivityReportsTheUserToTheServer() throws Exception {
		long mei = new Phone("Mei", 2).id;
		signIn("Lin");
		Activity report = Host.start(intent(ReportActivity.class).putExtra("reportType", 1).putExtra("id", mei));
		((EditText) report.findViewById(R.id.edit)).setText("Sends spam links");
		report.findViewById(R.id.btn_right).performClick();
		waitFinished(report);
		String sent = report("user");
		// The report must carry the id as a quoted string and the typed reason.
		assertTrue(sent, sent.contains("\"id\":\"" + mei + "\"") && sent.contains("Sends spam links"));
	}

	@Test
	public void friendsImpressionActivityListsTheImpressionsAndDeletesOne() throws Exception {
		long mei = new Phone("Mei", 2).id;
		signIn("Lin");
		// The impression is put on the server directly, before the screen loads.
		Host.server().addImpression(myId(), mei, "Mei", "Classmate", "Kind and funny");
		Activity page = Host.start(intent(FriendsImpressionActivity.class).putExtra("key_userid", myId()));
		ListView list = (ListView) page.findViewById(R.id.list_view);
		row(list, "Kind and funny").findViewById(R.id.layout_inside).performLongClick();
		assertTrue(Host.clickText(latestDialog(), page.getString(R.string.alert_dialog_ok)));
		Host.answered(page);
		// No impressions may remain on the server or in the adapter.
		assertEquals(0, api("GET", "/users/" + myId() + "/friendImpression", null).getInt("count"));
		assertTrue(!lists(list, "Kind and funny"));
	}

	@Test
	public void selectWorkActivityReturnsTheWorkAndIndustry() throws Exception {
		signIn("Lin");
		Activity work = Host.start(intent(SelectWorkActivity.class));
		((EditText) work.findViewById(R.id.work_edit)).setText("Analyst");
		row((ListView) work.findViewById(R.id.item_list), "Finance").findViewById(R.id.radio_btn).performClick();
		work.findViewById(R.id.btn_right).performClick();
		assertTrue(work.isFinishing());
		Intent result = shadowOf(work).getResultIntent();
		// Finance comes back with industry id 2, as in the industryGroup used by the basic-info
		// test.
		assertEquals(2, result.getIntExtra("id", -1));
		assertEquals("Analyst", result.getStringExtra("work"));
		assertEquals("Finance", result.getStringExtra("workType"));
	}

	@Test
	public void selectCityActivityListsTheCitiesWithRoomsAndReturnsThePickedOne() throws Exception {
		Phone host = new Phone("Mei", 2);
		// A room application in Hangzhou gives the city list a city that has rooms.
		host.call("POST", "/lovemagic/" + host.id + "/roomApplication.cn.json",
				"{\"roomApplication\":{\"roomName\":\"Lake\",\"location\":{\"city\":\"Hangzhou\"}}}");
		signIn("Lin");
		Activity cities = Host.start(intent(SelectCityActivity.class));
		ListView list = (ListView) cities.findViewById(R.id.list_show);
		tap(list, "Hangzhou");
		assertTrue(cities.isFinishing());
		// The picked City is left in the app's temp data, and its id is also the city_id result.
		City city = (City) DouDouYouApp.getInstance().getTempData();
		assertEquals("Hangzhou", city.getName());
		assertEquals(city.getCityId(), shadowOf(cities).getResultIntent().getLongExtra("city_id", -1));
		assertTrue(city.getCityId() > 0);
	}

	static File jpeg(String name, int width, int height) throws Exception {
		// A solid red bitmap is written as a JPEG at quality 90 into the app's cache directory.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static File cropped() {
		// The crop screen writes its result to this path; the camera test reads DDY-TEMP from the
		// same folder, without the .jpg extension.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
	}

	@Test
	public void cropImageActivityCropsAHeadIconToASquare() throws Exception {
		signIn("Lin");
		File photo = jpeg("photo.jpg", 400, 300);
		Activity crop = Host.start(intent(CropImageActivity.class).putExtra("key_type", CropImageActivity.CropType.crophead.ordinal())
				.putExtra("key_url", photo.getPath()));
		// turned upright, the picture fits the screen as it is
		crop.findViewById(R.id.btnRotate).performClick();
		crop.findViewById(R.id.btnSubmit).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap head = BitmapFactory.decodeFile(cropped().getPath());
		// Turned upright, 400 by 300 becomes 300 by 400, and the head crop must give a 300 by 300
		// square.
		assertEquals(300, head.getHeight());
		assertEquals(head.getWidth(), head.getHeight());
	}

	/** Drags a corner of the crop frame by the given distance, as a finger does. */
	static void drag(View frame, int x, int y, int dx, int dy) {
		// Sends down, move and up at event times 0, 10 and 20 ms, with the move and the up at the
		// far point.
		frame.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		frame.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void cropImageActivityKeepsTheBackgroundFrameInShapeAndCropsWhatItShows() throws Exception {
		signIn("Lin");
		File photo = jpeg("wide.jpg", 600, 400);
		ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, intent(CropImageActivity.class)
				.putExtra("key_type", CropImageActivity.CropType.cropbackground.ordinal()).putExtra("key_url", photo.getPath())).setup();
		// made again, as the system does after a change of configuration: the picture stays
		CropImageActivity crop = controller.recreate().get();
		com.fenvovel.doudouyou.android.autonavi.control.view.CropView frame = crop.findViewById(R.id.viewfinder_view);
		android.graphics.Rect r = frame.getRect();
		// Moves the top-left corner inward by 20 pixels each way, then the top-right corner 40
		// pixels to the left.
		drag(frame, r.left, r.top, 20, 20);
		drag(frame, r.right, r.top, -40, 0);
		// The background frame must keep its width-to-height ratio within 0.02 of 1.61 after the
		// drags.
		assertEquals(1.61, (double) r.width() / r.height(), 0.02);
		crop.findViewById(R.id.btnSubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The output width is the frame's width scaled by 600 over the screen width; for example,
		// a 400-pixel frame on a 480-wide screen gives 500 pixels, within 2.
		Bitmap background = BitmapFactory.decodeFile(cropped().getPath());
		// the picture is shown at the screen's width
		assertEquals(r.width() * 600f / DouDouYouApp.getInstance().getScreenWidth(), background.getWidth(), 2);
	}

	@Test
	public void myCameraActivityTakesAPictureAndSavesIt() throws Exception {
		// Registers a back-facing camera at index 0 so that the camera screen finds one to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		signIn("Lin");
		MyCameraActivity camera = (MyCameraActivity) Host.start(intent(MyCameraActivity.class).putExtra("key_type",
				CropImageActivity.CropType.cropno.ordinal()));
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.preview_view)).getHolder();
		// The host's part: Robolectric makes no surface, so the host reports it made.
		camera.surfaceCreated(holder);
		// Reports a 640 by 480 surface to the screen.
		camera.surfaceChanged(holder, 0, 640, 480);
		camera.findViewById(R.id.btnClick).performClick();
		// The camera's part: Robolectric's camera takes no picture, so the host hands over one.
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		BitmapFactory.decodeFile(jpeg("shot.jpg", 640, 480).getPath()).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		// pic is the screen's picture callback; it is handed a 640 by 480 JPEG.
		camera.pic.onPictureTaken(picture.toByteArray(), null);
		// Once a picture is taken, layout_setimage must be visible.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_setimage).getVisibility());
		camera.findViewById(R.id.btnSubmit).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The picture is saved as DDY-TEMP, without an extension, next to the crop output.
		Bitmap saved = BitmapFactory.decodeFile(new File(cropped().getParentFile(), "DDY-TEMP").getPath());
		// The 640 by 480 shot must be saved upright at 240 wide and 320 high, half of each side.
		assertEquals(320, saved.getHeight());
		assertEquals(240, saved.getWidth());
	}
}
