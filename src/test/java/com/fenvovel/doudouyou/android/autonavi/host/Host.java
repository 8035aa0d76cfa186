package com.fenvovel.doudouyou.android.autonavi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.services.NotificationService;

import stubserver.StubServer;
import stubserver.XmppBridge;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of running the app under Robolectric, which stands in for Android: it starts
 * activities as the system would, lets the app's time and threads run, and shows its screens.
 */
public final class Host {

	private static StubServer server;

	private Host() {
	}

	/** The server stand-in, started once, on this machine. */
	public static synchronized String serverUrl() {
		try {
			if (server == null) {
				server = new StubServer(new XmppBridge());
				server.start();
			}
			return server.baseUrl();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static StubServer server() {
		serverUrl();
		return server;
	}

	/**
	 * LocalActivityManager (MainActivity's pages) creates its pages with the system context, which
	 * Robolectric leaves empty; the device's system context is the application's base context.
	 */
	public static void prepare() {
		try {
			Field field = ActivityThread.class.getDeclaredField("mSystemContext");
			field.setAccessible(true);
			field.set(ActivityThread.currentActivityThread(), RuntimeEnvironment.getApplication().getBaseContext());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main thread's queue for the given app time, giving the app's own threads real time too. */
	public static void run(long millis) {
		for (long done = 0; done < millis; done += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, waiting for it as waitFor does. */
	public static Intent nextStarted(long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** An intent for the app's screen. */
	public static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The device has the app of the package installed (WeChat, say). */
	public static void install(String packageName) {
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** Tells the list that the user's scroll stopped where it is: at their end, the app's lists load their next page. */
	public static void scrollStopped(android.widget.AbsListView list) {
		if (shadowOf(list).getOnScrollListener() != null) {
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Starts the intent's activity as the system would: created, started and resumed. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts the intent's activity and each activity that it starts in turn, until one waits for
	 * the user; returns the activities reached, in order.
	 */
	public static List<Activity> follow(Intent intent) throws ClassNotFoundException {
		List<Activity> reached = new ArrayList<Activity>();
		while (intent != null && reached.size() < 10) {
			reached.add(start(intent));
			intent = nextStarted(3000);
		}
		return reached;
	}

	/**
	 * Runs the app until the condition holds, up to the given time both of the app and of the real
	 * clock (the app's threads, the servers and a loaded machine take real time); returns whether it held.
	 */
	public static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long done = 0; !condition.holds(); done += 100) {
			if (done >= millis && System.currentTimeMillis() >= end) {
				return false;
			}
			run(100);
		}
		return true;
	}

	/** What a test waits for; it may ask the server (a failed call fails the test). */
	public interface Condition {
		boolean test() throws Exception;

		default boolean holds() {
			try {
				return test();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the app until the screen's request has been answered (its loading view is gone). */
	public static void answered(Activity screen) {
		if (!waitFor(() -> !((com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity) screen).bSendingRequest, 30000)) {
			throw new AssertionError(screen.getLocalClassName() + " got no answer");
		}
	}

	/**
	 * A new e-mail account at the server stand-in, as another phone would register it; returns
	 * the address. The password travels as the app sends it (Base64).
	 */
	public static String newAccount(String nickname, int gender, String password) throws Exception {
		String email = "u" + System.nanoTime() + "@test.example";
		String body = "{\"account\":{\"email\":\"" + email + "\",\"nickname\":\"" + nickname + "\",\"genderType\":" + gender
				+ ",\"password\":\"" + java.util.Base64.getEncoder().encodeToString(password.getBytes("UTF-8")) + "\"}}";
		call("POST", "/accounts.cn.json", body);
		return email;
	}

	/** One API call as another phone would make it (path under the API root); returns the answer. */
	public static org.json.JSONObject call(String method, String path, String body) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		if (connection.getResponseCode() != 200) {
			throw new IllegalStateException(method + " " + path + ": " + connection.getResponseCode());
		}
		return new org.json.JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Signs in as another phone would; returns the Profile answered (sessionToken, user.id). */
	public static org.json.JSONObject session(String account, String password) throws Exception {
		return call("POST", "/sessions.cn.json", "{\"session\":{\"loginType\":0,\"account\":\"" + account + "\",\"password\":\""
				+ java.util.Base64.getEncoder().encodeToString(password.getBytes("UTF-8")) + "\"}}").getJSONObject("session");
	}

	/** Clicks the views under root that show the given text (a dialog's button, say) until one takes the click; false if none. */
	public static boolean clickText(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Signs in through DDYSignInActivity as a user would; returns the MainActivity reached. */
	public static Activity signIn(String account, String password) throws Exception {
		prepare();
		Activity signIn = start(new Intent(RuntimeEnvironment.getApplication(),
				com.fenvovel.doudouyou.android.autonavi.control.DDYSignInActivity.class));
		((android.widget.EditText) signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.account_edit_text)).setText(account);
		((android.widget.EditText) signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.pssword_edit_text)).setText(password);
		signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.signin_imagebtn).performClick();
		Intent main = nextStarted(30000);
		if (main == null) {
			throw new IllegalStateException("sign-in did not open the main screen");
		}
		return start(main);
	}

	/** Starts the chat service that the sign-in asked for, as the system would; waits until it has logged in. */
	public static void startChatService() {
		Intent asked = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			asked = NotificationService.class.getName().equals(i.getComponent().getClassName()) ? i : asked;
		}
		if (asked == null) {
			throw new IllegalStateException("the sign-in did not start NotificationService");
		}
		Robolectric.buildService(NotificationService.class, asked).create().startCommand(0, 1);
		if (!waitFor(() -> DouDouYouApp.getInstance().getService() != null && DouDouYouApp.getInstance().getService().isAuthenticated(), 30000)) {
			throw new IllegalStateException("NotificationService did not log in");
		}
	}

	/**
	 * Picks the album in the picture dialog that the screen shows: the crop screen
	 * (CropImageActivity) asks the album, which is another app, for a picture; the host's album
	 * gives a picture file of the phone; the user confirms the crop, and the crop screen returns.
	 */
	public static void pictureFromAlbum(Activity screen) throws Exception {
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
		cropFromAlbum(screen);
	}

	/** The crop screen that the screen has just started takes a picture from the album and hands it back. */
	public static void cropFromAlbum(Activity screen) throws Exception {
		Intent crop = nextStarted(1000);
		if (crop == null || !crop.getComponent().getClassName().endsWith(".CropImageActivity")) {
			throw new AssertionError("the album does not go on to the crop screen: " + crop);
		}
		Activity cropper = start(crop);
		Intent album = nextStarted(1000);
		File picture = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/album.jpg");
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(cropper).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		if (!cropper.isFinishing()) {
			cropper.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.btnSubmit).performClick();
		}
		if (shadowOf(cropper).getResultCode() != Activity.RESULT_OK) {
			throw new AssertionError("the crop screen took no picture: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
	}

	/** A small picture where the album, camera and crop screens leave theirs (the app's temp image); returns the file. */
	public static File tempImage() throws Exception {
		File file = new File(android.os.Environment.getExternalStorageDirectory(),
				"Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
