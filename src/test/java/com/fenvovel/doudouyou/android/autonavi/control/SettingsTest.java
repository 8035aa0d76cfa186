/*
 * Drives each screen reached from the settings page under Robolectric, clicking its controls
 * directly and then checking both what the screen shows and what the server holds, read back
 * through settings(), me(), api() or report(). Every test signs a user in before starting its
 * first screen. Screens opened by another screen are taken from Host.nextStarted and started with
 * Host.start, so a child's result is handed back to its parent by hand through receiveResult, and
 * the parent's label is checked after that.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.api;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.find;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.latestDialog;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.lists;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.me;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.myId;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.report;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.row;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.signIn;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.text;
import static com.fenvovel.doudouyou.android.autonavi.control.ProfileTest.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.WheelView;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screens that SettingActivity opens (its sign-out is tested elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reads the settings object out of me(), so each assertion sees the values as me() reports
	 * them after the screen's request.
	 */
	static JSONObject settings() throws Exception {
		return me().getJSONObject("settings");
	}

	@Test
	public void settingActivityChecksTheVersionAtTheServer() throws Exception {
		signIn("Lin");
		Activity setting = Host.start(intent(SettingActivity.class));
		setting.findViewById(R.id.check_version).performClick();
		// The check goes through the server, so Host.answered is called before the dialog is
		// looked for; the hidden new_version_img agrees with the no-new-version prompt.
		Host.answered(setting);
		assertNotNull(find(latestDialog(), setting.getString(R.string.no_new_version_prompt)));
		assertEquals(View.GONE, setting.findViewById(R.id.new_version_img).getVisibility());
	}

	@Test
	public void personalSettingActivityTurnsEncountersOffAtTheServer() throws Exception {
		signIn("Lin");
		Activity personal = Host.start(intent(PersonalSettingActivity.class));
		personal.findViewById(R.id.layout_meetcross_setting).performClick();
		Host.answered(personal);
		// A single click is enough: the server value is asserted first, then the label is read
		// back from the screen.
		assertEquals(1, settings().getInt("encounter"));
		assertEquals(personal.getString(R.string.right1_type_2), text(personal, R.id.meetcross_text));
	}

	@Test
	public void singleChoiceActivitySavesTheFootprintRightAndPersonalSettingShowsIt() throws Exception {
		signIn("Lin");
		Activity personal = Host.start(intent(PersonalSettingActivity.class));
		personal.findViewById(R.id.layout_ftp_setting).performClick();
		// The footprint row opens a separate choice screen; started is kept so the result can be
		// routed back to personal below.
		Intent started = Host.nextStarted(1000);
		Activity choice = Host.start(started);
		row((ListView) choice.findViewById(R.id.item_list), "Friends").findViewById(R.id.radio_btn).performClick();
		waitFinished(choice);
		assertEquals(1, settings().getInt("footprint"));
		// Host.start ran the choice screen on its own, so its result intent is delivered to
		// personal by hand with the same intent that started it.
		shadowOf(personal).receiveResult(started, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		assertEquals(personal.getString(R.string.right2_type_4), text(personal, R.id.ftp_text));
	}

	/** Drags the wheel a pixel at a time until it shows the item, then lets go. */
	static void drag(WheelView wheel, int item) {
		// The finger goes down at the wheel's vertical middle, x fixed at 10; every event carries
		// time 0.
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moving up (y falls) when the current item is below the target; for example from item 20
		// to 23 the loop moves y up one pixel per event until getCurrentItem reports 23. After
		// 5000 moves it stops without failing and still lets go.
		for (int i = 0; i < 5000 && wheel.getCurrentItem() != item; i++) {
			y += wheel.getCurrentItem() < item ? -1 : 1;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void muteSettingActivityKeepsTheDraggedHoursApartAndSavesThem() throws Exception {
		signIn("Lin");
		Activity personal = Host.start(intent(PersonalSettingActivity.class));
		personal.findViewById(R.id.layout_mute_time).performClick();
		Intent started = Host.nextStarted(1000);
		Activity mute = Host.start(started);
		// The toggle starts checked before any wheel is dragged.
		assertTrue(((ToggleButton) mute.findViewById(R.id.btn_toggle)).isChecked());
		drag((WheelView) mute.findViewById(R.id.first_column), 23);
		assertTrue(text(mute, R.id.text_time).startsWith("23:00-"));
		// the end wheel's items start at 01:00, so item 22 is 23:00, the start hour
		drag((WheelView) mute.findViewById(R.id.second_column), 22);
		// Dragging the end to 23:00, the start hour, pushed the start back to 22:00, so the two
		// hours never match.
		assertEquals("22:00-23:00", text(mute, R.id.text_time));
		// the screen draws: by 23:00 the first wheel has no hours left to show below
		android.view.View screen = mute.getWindow().getDecorView();
		screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		mute.findViewById(R.id.btn_right).performClick();
		waitFinished(mute);
		JSONObject settings = settings();
		// The saved hours match the label: from 22 to 23.
		assertEquals(22, settings.getInt("muteTimeFrom"));
		assertEquals(23, settings.getInt("muteTimeTo"));
		shadowOf(personal).receiveResult(started, Activity.RESULT_OK, shadowOf(mute).getResultIntent());
		assertEquals("22:00-23:00", text(personal, R.id.mute_time_text));
	}

	@Test
	public void blogSettingActivityTurnsSyncingOffAtTheServer() throws Exception {
		signIn("Lin");
		Activity blog = Host.start(intent(BlogSettingActivity.class));
		// Nothing is bound at first, so the Sina row reads not_bind.
		assertEquals(blog.getString(R.string.not_bind), text(blog, R.id.sina_blog_text));
		blog.findViewById(R.id.auto_synchronous).performClick();
		Host.answered(blog);
		assertEquals(1, settings().getInt("syncToThirdPartSwitch"));
		assertEquals(blog.getString(R.string.mute_setting_disable), text(blog, R.id.synchronous_text));
	}

	@Test
	public void blogSettingActivityUnbindsQQAtTheServer() throws Exception {
		Phone me = new Phone("Lin", 1);
		// The binding is posted before sign-in, so the screen's first load already reads QQ as
		// bound.
		me.call("POST", "/connect/binding.cn.json", "{\"binding\":{\"connectType\":4,\"account\":\"qq-1\",\"accessToken\":\"t1\",\"tokenExpire\":7776000}}");
		me.signIn();
		Activity blog = Host.start(intent(BlogSettingActivity.class));
		assertEquals(blog.getString(R.string.have_binded), text(blog, R.id.tencent_blog_text));
		blog.findViewById(R.id.tencent_blog).performClick();
		// Unbinding asks first; the latest alert's positive button confirms it.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The unbind answers later, so the label is polled for up to 10000 ms rather than checked
		// once.
		assertTrue(Host.waitFor(() -> blog.getString(R.string.not_bind).equals(text(blog, R.id.tencent_blog_text)), 10000));
		// Checked through a new session of the same account, not through the screen.
		assertEquals("", Host.session(me.account, Phone.PASSWORD).getJSONObject("connect").getString("qq"));
	}

	@Test
	public void aboutActivityShowsTheVersionAndOpensTheServerSettingOnTheEleventhMenuPress() throws Exception {
		signIn("Lin");
		Activity about = Host.start(intent(AboutActivity.class));
		assertTrue(text(about, R.id.version_label).contains(AppInfoUtils.getAppVersionName(about)));
		// Ten presses go straight to onKeyDown and start nothing; only the eleventh opens
		// ServerConfigActivity.
		for (int i = 0; i < 10; i++) {
			about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		}
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(ServerConfigActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackActivitySendsTheFeedback() throws Exception {
		signIn("Lin");
		Activity setting = Host.start(intent(SettingActivity.class));
		setting.findViewById(R.id.feedback).performClick();
		// The feedback screen is opened by the setting row, then started from the intent it sent.
		Activity feedback = Host.start(Host.nextStarted(1000));
		((EditText) feedback.findViewById(R.id.edit)).setText("Please add a dark theme");
		feedback.findViewById(R.id.btn_right).performClick();
		waitFinished(feedback);
		assertEquals(feedback.getString(R.string.feedback_successful), ShadowToast.getTextOfLatestToast());
		String sent = report("feedback");
		// The report must name the signed-in user as its sender and carry the typed text.
		assertTrue(sent, sent.contains("\"from\":\"" + myId() + "\"") && sent.contains("Please add a dark theme"));
	}

	@Test
	public void userBlockActivityListsTheBlockedUserAndUnblocksThem() throws Exception {
		// Mei exists at the server before Lin signs in, so her id can be put on Lin's block list
		// through api().
		long mei = new Phone("Mei", 2).id;
		signIn("Lin");
		api("POST", "/users/" + myId() + "/blocklist/" + mei, "");
		Activity setting = Host.start(intent(SettingActivity.class));
		setting.findViewById(R.id.block_list).performClick();
		Activity block = Host.start(Host.nextStarted(1000));
		View row = row((ListView) block.findViewById(R.id.list_show), "Mei");
		// The count label ends in the number of blocked users, here one.
		assertTrue(text(block, R.id.text_num).endsWith(": 1"));
		// The row's btn_add button unblocks the user in that row.
		row.findViewById(R.id.btn_add).performClick();
		Host.answered(block);
		assertEquals(0, api("GET", "/users/" + myId() + "/blocklist", null).getInt("count"));
		assertTrue(!lists((ListView) block.findViewById(R.id.list_show), "Mei"));
		// With nobody blocked, the count label is hidden and the row is gone.
		assertEquals(View.GONE, block.findViewById(R.id.text_num).getVisibility());
	}

	@Test
	public void higherCertifyActivityRefusesAWrongCode() throws Exception {
		signIn("Lin");
		Activity certify = Host.start(intent(HigherCertifyActivity.class));
		((EditText) certify.findViewById(R.id.edit_phone)).setText("5550654321");
		certify.findViewById(R.id.get_activity_code).performClick();
		Host.answered(certify);
		String code = Host.server().authCode("5550654321");
		((EditText) certify.findViewById(R.id.activity_code)).setText(code.equals("000000") ? "111111" : "000000");
		certify.findViewById(R.id.commit_btn).performClick();
		Host.answered(certify);
		// A refused code leaves the entry layout layout_bind0 showing and the account without
		// isAdvanceAuthenticate.
		assertEquals(View.VISIBLE, certify.findViewById(R.id.layout_bind0).getVisibility());
		assertTrue(!me().has("isAdvanceAuthenticate"));
		certify.findViewById(R.id.btn_left).performClick();
		// Leaving without binding reports RESULT_CANCELED to the caller.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(certify).getResultCode());
	}

	@Test
	public void higherCertifyActivityBindsAPhoneWithTheTextedCode() throws Exception {
		signIn("Lin");
		Activity certify = Host.start(intent(HigherCertifyActivity.class));
		((EditText) certify.findViewById(R.id.edit_phone)).setText("5550123456");
		certify.findViewById(R.id.get_activity_code).performClick();
		Host.answered(certify);
		// The code is read from the server's record of what it texted to that number.
		String code = Host.server().authCode("5550123456");
		assertNotNull(code);
		((EditText) certify.findViewById(R.id.activity_code)).setText(code);
		certify.findViewById(R.id.commit_btn).performClick();
		Host.answered(certify);
		// Success swaps to layout_bind1, hides the phone field and commit button, and names the
		// bound number.
		assertEquals(View.VISIBLE, certify.findViewById(R.id.layout_bind1).getVisibility());
		assertTrue(!certify.findViewById(R.id.edit_phone).isShown() && !certify.findViewById(R.id.commit_btn).isShown());
		assertTrue(text(certify, R.id.text_success).contains("5550123456"));
		assertEquals(1, me().getInt("isAdvanceAuthenticate"));
		certify.findViewById(R.id.btn_left).performClick();
		// Leaving after a bind reports RESULT_OK, unlike the refused case.
		assertEquals(Activity.RESULT_OK, shadowOf(certify).getResultCode());
	}
}
