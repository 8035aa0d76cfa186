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

	/** The next activity the app asked to start, waiting up to the given app time for it. */
	public static Intent nextStarted(long millis) {
		for (long done = 0; done <= millis; done += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			run(100);
		}
		return null;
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

	/** Runs the app until the condition holds, up to the given app time; returns whether it held. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
		for (long done = 0; done <= millis; done += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(100);
		}
		return false;
	}

	/**
	 * A new e-mail account at the server stand-in, as another phone would register it; returns
	 * the address. The password travels as the app sends it (Base64).
	 */
	public static String newAccount(String nickname, int gender, String password) throws Exception {
		String email = "u" + System.nanoTime() + "@test.example";
		String body = "{\"account\":{\"email\":\"" + email + "\",\"nickname\":\"" + nickname + "\",\"genderType\":" + gender
				+ ",\"password\":\"" + java.util.Base64.getEncoder().encodeToString(password.getBytes("UTF-8")) + "\"}}";
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + "/accounts.cn.json").openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		if (connection.getResponseCode() != 200) {
			throw new IllegalStateException("registration refused: " + connection.getResponseCode());
		}
		return email;
	}

	/** Signs in through DDYSignInActivity as a user would; returns the MainActivity reached. */
	public static Activity signIn(String account, String password) throws Exception {
		prepare();
		Activity signIn = start(new Intent(RuntimeEnvironment.getApplication(),
				com.fenvovel.doudouyou.android.autonavi.control.DDYSignInActivity.class));
		((android.widget.EditText) signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.account_edit_text)).setText(account);
		((android.widget.EditText) signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.pssword_edit_text)).setText(password);
		signIn.findViewById(com.fenvovel.doudouyou.android.autonavi.R.id.signin_imagebtn).performClick();
		Intent main = nextStarted(10000);
		if (main == null) {
			throw new IllegalStateException("sign-in did not open the main screen");
		}
		return start(main);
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
