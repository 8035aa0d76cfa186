package com.fenvovel.doudouyou.android.autonavi.control;

import static com.fenvovel.doudouyou.android.autonavi.host.Host.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.host.Host;
import com.fenvovel.doudouyou.android.autonavi.host.Phone;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: registration by phone, sign-in, sign-out and the account screens around them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A mobile number no other test uses. */
	static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** The app from its start, as a new install: LaunchActivity, WelcomeActivity, then the guide. */
	static GuideActivity guide() throws Exception {
		Host.prepare();
		List<Activity> reached = Host.follow(intent(LaunchActivity.class));
		return (GuideActivity) reached.get(reached.size() - 1);
	}

	/** The next started activity, which must be of the given type, started as the system would. */
	static Activity next(Class<?> type) throws Exception {
		Intent next = Host.nextStarted(10000);
		assertNotNull("nothing started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Host.start(next);
	}

	/** Fills EmailRegisterActivity as a user would and submits it. */
	static void completeProfile(Activity profile, String nickname, int gender, int year, int month, int day) throws Exception {
		// the avatar, from the album
		profile.findViewById(R.id.iv_user_photo).performClick();
		Host.pictureFromAlbum(profile);
		type(profile, R.id.et_nick_name, nickname);
		profile.findViewById(gender).performClick();
		profile.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		profile.findViewById(R.id.btn_right).performClick();
	}

	@Test
	public void registerByPhoneThroughProfileCompletionToTheMainScreen() throws Exception {
		GuideActivity guide = guide();
		String anonymous = DouDouYouApp.getInstance().getAnonymitySessionToken();
		assertTrue("no anonymous session", anonymous != null && anonymous.startsWith("a"));
		guide.findViewById(R.id.btn_register).performClick();
		Activity phone = next(PhoneRegisterActivity.class);
		String number = newPhone();
		type(phone, R.id.phone_edit, number);
		phone.findViewById(R.id.get_activity_code).performClick();
		assertTrue("no code sent", Host.waitFor(() -> Host.server().authCode(number) != null, 10000));
		String code = Host.server().authCode(number);

		type(phone, R.id.activity_code, code.equals("000000") ? "000001" : "000000");
		phone.findViewById(R.id.register_btn).performClick();
		assertTrue(Host.waitFor(() -> text(R.string.auth_code_invalid).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(Host.nextStarted(500));

		type(phone, R.id.activity_code, code);
		phone.findViewById(R.id.register_btn).performClick();
		Intent toPassword = Host.nextStarted(10000);
		Activity finish = Host.start(toPassword);
		assertTrue(finish instanceof FinishPhoneRegisterActivity);
		type(finish, R.id.password_edit_text, "secret12");
		finish.findViewById(R.id.btn_right).performClick();
		Intent toProfile = Host.nextStarted(1000);
		Activity profile = Host.start(toProfile);
		assertTrue(profile instanceof EmailRegisterActivity);

		completeProfile(profile, "Xiaoyu", R.id.rb_gender_female, 1995, 4, 20);
		next(MainActivity.class);
		// the registration screens close behind the main screen
		assertTrue(profile.isFinishing());
		shadowOf(finish).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		assertTrue(finish.isFinishing());
		shadowOf(phone).receiveResult(toPassword, shadowOf(finish).getResultCode(), null);
		assertTrue(phone.isFinishing());

		JSONObject user = Host.session(number, "secret12").getJSONObject("user");
		assertEquals("Xiaoyu", user.getString("nickname"));
		assertEquals(0, user.getInt("gender"));
		assertEquals("1995-05-20", user.getString("birthday"));
		assertFalse("no avatar", user.getString("url").isEmpty());
		assertEquals(user.getLong("id"), DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
		assertTrue(DouDouYouApp.getInstance().getLoginState());
	}

	/** A phone account made at the server stand-in, as another phone would register it; returns the number. */
	static String phoneAccount(String nickname) throws Exception {
		String number = newPhone();
		Host.call("GET", "/accounts/authcode.cn.json?mobile=86-" + number + "&isRegister=1", null);
		Host.call("POST", "/accounts/authcode.cn.json", "{\"authcode\":{\"mobile\":" + number + ",\"randomCode\":" + Host.server().authCode(number) + "}}");
		Host.call("POST", "/accounts.cn.json", "{\"account\":{\"mobile\":\"86-" + number + "\",\"nickname\":\"" + nickname + "\",\"genderType\":1,\"loginType\":4,\"password\":\""
				+ java.util.Base64.getEncoder().encodeToString(Phone.PASSWORD.getBytes("UTF-8")) + "\"}}");
		return number;
	}

	@Test
	public void signInWithAPhoneNumberRefusesAWrongPasswordWithTheAppsError() throws Exception {
		String number = phoneAccount("Tao");
		guide().findViewById(R.id.btn_login).performClick();
		Activity signIn = next(DDYSignInActivity.class);
		type(signIn, R.id.account_edit_text, number);
		type(signIn, R.id.pssword_edit_text, "wrong123");
		signIn.findViewById(R.id.signin_imagebtn).performClick();
		assertTrue(Host.waitFor(() -> text(R.string.account_oldpassword_invalid).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(Host.nextStarted(500));
		assertFalse(DouDouYouApp.getInstance().getLoginState());

		type(signIn, R.id.pssword_edit_text, "secret12");
		signIn.findViewById(R.id.signin_imagebtn).performClick();
		next(MainActivity.class);
		assertTrue(DouDouYouApp.getInstance().getLoginState());
		assertEquals(Host.session(number, "secret12").getJSONObject("user").getLong("id"), DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
	}

	@Test
	public void signOutFromTheSettingsPageForgetsTheLoginAndEndsTheServerSession() throws Exception {
		MainActivity main = (MainActivity) new Phone("Lin", 1).signIn();
		String token = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		main.switchActivity("settingActivity", null);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.signout).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(Host.clickText(prompt.getWindow().getDecorView(), text(R.string.alert_dialog_ok)));
		Intent guide = Host.nextStarted(10000);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertFalse(DouDouYouApp.getInstance().getLoginState());
		assertNull(DouDouYouApp.getInstance().getCurrentProfile());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE).getString("profile_info", ""));
		try {
			Host.call("PUT", "/sessions.cn.json?session=" + token, "{\"session\":{\"clientRunningType\":0}}");
			fail("the session still works");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": 400"));
		}
	}

	@Test
	public void aNewQQUserCompletesTheProfileBeforeTheMainScreen() throws Exception {
		GuideActivity guide = guide();
		com.tencent.tauth.Tencent.setAccount(new JSONObject().put("openid", "qq" + System.nanoTime()).put("access_token", "t1").put("expires_in", "7776000"));
		try {
			guide.findViewById(R.id.qq_signin_button).performClick();
		} finally {
			com.tencent.tauth.Tencent.setAccount(null);
		}
		Intent complete = Host.nextStarted(10000);
		assertEquals(EmailRegisterActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals(EmailRegisterActivity.RegisteType.ThirdPartyAccount.ordinal(), complete.getIntExtra("registe_account_type", -1));
		Activity profile = Host.start(complete);
		completeProfile(profile, "Qiu", R.id.rb_gender_male, 1990, 0, 5);
		next(MainActivity.class);
		long id = DouDouYouApp.getInstance().getCurrentProfile().getUser().getId();
		JSONObject user = Host.call("GET", "/users/" + id + ".cn.json?session=" + DouDouYouApp.getInstance().getCurrentProfile().getSessionToken(), null);
		assertEquals("Qiu", user.getString("nickname"));
		assertEquals(1, user.getInt("gender"));
	}

	@Test
	public void choosingACountryPutsItsDialCodeOnThePhoneRegistration() throws Exception {
		// the app reads its country list in the background as it starts; a user comes here later
		int count = new org.json.JSONArray(new String(RuntimeEnvironment.getApplication().getAssets().open("country.json").readAllBytes(), "UTF-8")).length();
		assertTrue(Host.waitFor(() -> DouDouYouApp.getInstance().getAllCountry().size() == count, 10000));
		Activity phone = Host.start(intent(PhoneRegisterActivity.class));
		phone.findViewById(R.id.country_code_text).performClick();
		Intent select = Host.nextStarted(1000);
		Activity countries = Host.start(select);
		android.widget.ListView list = ((com.fenvovel.doudouyou.android.autonavi.utils.AlphabetListView) countries.findViewById(R.id.list_view)).getListView();
		android.view.View china = PeopleTest.row(list, "中国");
		list.performItemClick(china, list.getPositionForView(china), 0);
		assertTrue(countries.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
		shadowOf(phone).receiveResult(select, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
		assertTrue(((android.widget.TextView) phone.findViewById(R.id.country_code_text)).getText().toString().endsWith("(86)"));
	}

	@Test
	public void phoneCheckScreenPassesAVerifiedNumberOnToThePassword() throws Exception {
		String number = newPhone();
		Host.call("GET", "/accounts/authcode.cn.json?mobile=86-" + number + "&isRegister=1", null);
		Activity check = Host.start(intent(PhoneRegisterActiveActivity.class).putExtra("phone", "86-" + number));
		type(check, R.id.active_code, Host.server().authCode(number));
		check.findViewById(R.id.next).performClick();
		Intent next = Host.nextStarted(10000);
		assertEquals(FinishPhoneRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("86-" + number, next.getStringExtra("phone"));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		String number = phoneAccount("Tao");
		Activity find = Host.start(intent(FindPasswordActivity.class).putExtra("type", 0));
		type(find, R.id.edit_text, number);
		find.findViewById(R.id.get_activity_code).performClick();
		// the registration's code is held already: the new one is there once the screen's request is answered
		Host.answered(find);
		type(find, R.id.activity_code, Host.server().authCode(number));
		find.findViewById(R.id.commit_btn).performClick();
		Activity reset = next(FindPasswordPhoneActivity.class);
		type(reset, R.id.edit_set_password, "newpass9");
		reset.findViewById(R.id.commit_btn).performClick();
		assertTrue(Host.waitFor(reset::isFinishing, 10000));
		assertEquals(text(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(Host.session(number, "newpass9"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndChangesItAtTheServer() throws Exception {
		String account = Host.newAccount("Lin", 1, "secret12");
		Host.signIn(account, "secret12");
		Activity change = Host.start(intent(ResetPasswordActivity.class));
		type(change, R.id.origin_password_edittext, "secret99");
		type(change, R.id.new_password_edittext, "changed7");
		type(change, R.id.confirm_pssword_edittext, "changed7");
		change.findViewById(R.id.btn_right).performClick();
		assertEquals(text(R.string.error_origin_password_text), ShadowToast.getTextOfLatestToast());
		type(change, R.id.origin_password_edittext, "secret12");
		change.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.waitFor(change::isFinishing, 10000));
		assertNotNull(Host.session(account, "changed7"));
	}

	@Test
	public void choosingAGenderStoresItAtTheServer() throws Exception {
		String account = Host.newAccount("Lin", 1, "secret12");
		Host.signIn(account, "secret12");
		Activity gender = Host.start(intent(SelectGenderActivity.class));
		gender.findViewById(R.id.iv_gender_female).performClick();
		assertTrue(Host.waitFor(gender::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(gender).getResultCode());
		assertEquals(0, Host.session(account, "secret12").getJSONObject("user").getInt("gender"));
	}

	@Test
	public void skippingTheWelcomeAfterRegistrationShowsMyPage() throws Exception {
		MainActivity main = (MainActivity) new Phone("Lin", 1).signIn();
		Activity welcome = Host.start(intent(SignInWelcomeActivity.class).putExtra("bFromRegister", true));
		welcome.findViewById(R.id.ignore_image).performClick();
		Host.run(300);
		assertTrue(welcome.isFinishing());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MeActivity);
	}

	@Test
	public void serverConfigStoresTheChosenServerAndEndsTheProcess() throws Exception {
		new Phone("Lin", 1).signIn();
		Activity config = Host.start(intent(ServerConfigActivity.class));
		config.findViewById(R.id.layout_dev).performClick();
		config.findViewById(R.id.btn_right).performClick();
		assertEquals(ServerConfigActivity.DEV_SERVER_URL, RuntimeEnvironment.getApplication().getSharedPreferences("common_info", Context.MODE_PRIVATE).getString("server_url", ""));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE).getString("profile_info", ""));
		// The app then signs out and ends its process (System.exit); the host refuses the exit here.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Host.waitFor(() -> false, 10000);
			fail("the app did not end its process");
		} catch (SecurityException e) {
			assertFalse(DouDouYouApp.getInstance().getLoginState());
		} finally {
			System.setSecurityManager(none);
		}
	}

	/** WeChat signs the user in (its callback screen hands the app a code, or none); the guide shows again; returns what it starts. */
	static Intent weChat(GuideActivity guide, String code) throws Exception {
		com.tencent.mm.sdk.openapi.WXAPIFactory.setAuthCode(code);
		try {
			guide.findViewById(R.id.wechat_signin_button).performClick();
			android.app.Instrumentation system = new android.app.Instrumentation();
			system.callActivityOnPause(guide);
			Activity callback = Host.start(intent(com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity.class));
			assertTrue(callback.isFinishing());
			system.callActivityOnResume(guide);
		} finally {
			com.tencent.mm.sdk.openapi.WXAPIFactory.setAuthCode(null);
		}
		return Host.nextStarted(5000);
	}

	@Test
	public void weChatSignInReachesTheProfileStepThenTheMainScreenAndEachCodeIsAnAccount() throws Exception {
		GuideActivity guide = guide();
		Host.install("com.tencent.mm");
		assertNull("no code, no sign-in", weChat(guide, null));
		String code = "c" + System.nanoTime();
		Intent complete = weChat(guide, code);
		assertEquals(EmailRegisterActivity.class.getName(), complete.getComponent().getClassName());
		Activity profile = Host.start(complete);
		// the profile step takes the WeChat user's nickname
		assertTrue(Host.waitFor(() -> ("WeChat wx-" + code).equals(((EditText) profile.findViewById(R.id.et_nick_name)).getText().toString()), 5000));
		completeProfile(profile, "Wen", R.id.rb_gender_male, 1990, 0, 5);
		next(MainActivity.class);
		assertEquals("Wen", DouDouYouApp.getInstance().getCurrentProfile().getUser().getNickname());
		// another code is another WeChat user: a new account, which completes its profile first
		assertEquals(EmailRegisterActivity.class.getName(), weChat(guide, "d" + System.nanoTime()).getComponent().getClassName());
	}

	@Test
	public void renrenRedirectWithACodeBindsTheRenrenUser() throws Exception {
		Activity bind = Host.start(intent(BindRenrenActivity.class));
		android.webkit.WebView web = (android.webkit.WebView) bind.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://graph.renren.com/oauth/authorize?"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://graph.renren.com/login"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://graph.renren.com/oauth/login_success.html?code=abc"));
		assertTrue(Host.waitFor(bind::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		Intent bound = shadowOf(bind).getResultIntent();
		assertEquals("rrtoken-abc", bound.getStringExtra("access_token"));
		// the user that Renren answers for that code
		assertEquals(String.valueOf(Math.floorMod("abc".hashCode(), 1000000000)), bound.getStringExtra("uid"));
	}

	@Test
	public void emailAddressScreenHandsAValidAddressToProfileCompletion() throws Exception {
		Activity email = Host.start(intent(EmailAddressRegisterActivity.class));
		type(email, R.id.input_email_edittext, "lin@example");
		type(email, R.id.input_password_edittext, "secret12");
		email.findViewById(R.id.rightbutton).performClick();
		assertEquals(text(R.string.email_is_wrong), ShadowToast.getTextOfLatestToast());
		type(email, R.id.input_email_edittext, "lin@test.example");
		email.findViewById(R.id.rightbutton).performClick();
		Intent next = Host.nextStarted(1000);
		assertEquals(EmailRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(EmailRegisterActivity.RegisteType.Email.ordinal(), next.getIntExtra("registe_account_type", -1));
		assertEquals("lin@test.example", next.getStringExtra("key_email_address"));
		assertEquals("secret12", next.getStringExtra("key_account_pw"));
	}

	@Test
	public void bindingQQFromTheBlogSettingsShowsItBound() throws Exception {
		String account = Host.newAccount("Lin", 1, "secret12");
		Host.signIn(account, "secret12");
		Activity blogs = Host.start(intent(BlogSettingActivity.class));
		com.tencent.tauth.Tencent.setAccount(new JSONObject().put("openid", "qq-bind-1").put("access_token", "t1").put("expires_in", "7776000"));
		try {
			blogs.findViewById(R.id.tencent_blog).performClick();
		} finally {
			com.tencent.tauth.Tencent.setAccount(null);
		}
		android.widget.TextView state = (android.widget.TextView) blogs.findViewById(R.id.tencent_blog_text);
		assertTrue(Host.waitFor(() -> text(R.string.have_binded).equals(state.getText().toString()), 10000));
		assertEquals("qq-bind-1", DouDouYouApp.getInstance().getCurrentProfile().getConnect().getQQAccount());
		assertEquals("qq-bind-1", Host.session(account, "secret12").getJSONObject("connect").getString("qq"));
	}
}
