/*
 * Base class of every test here, run by RobolectricTestRunner. Before each test it starts an
 * AppServer, resets the static login state and the current user, and records every activity
 * created. After the test it closes the loading dialog, stops the timers, Volley queues and image
 * loads held by those activities and their fragments, and only then stops the server. The static
 * helpers drive the main looper in 100 ms steps with a 20 ms real sleep between them, so Volley
 * threads can answer; waitFor polls a condition for up to 250 such steps. next() and start() turn
 * started intents into built activities. Tests share the server's JSON through server.data(),
 * which student() and coins() read and write directly.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviza.activity.LoginActivity;
import com.pelviza.application.MyApplication;
import com.pelviza.config.BaseConfig;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Runs the app under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	/**
	 * A new server is started for each test; port() gives the port that hosts, host() and the
	 * direct HTTP calls use.
	 */
	protected AppServer server;

	/** The screens this test made, whose work stops when it ends. */
	private final List<Activity> made = new ArrayList<>();

	/**
	 * Runs before every test, so each test starts logged out with an empty user, against a fresh
	 * server.
	 */
	@Before
	public void startServer() throws Exception {
		// Every created activity is recorded, including those tests build directly rather than
		// through next(), so stopWork can find their background work.
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				made.add(a);
			}

			public void onActivityStarted(Activity a) {}

			public void onActivityResumed(Activity a) {}

			public void onActivityPaused(Activity a) {}

			public void onActivityStopped(Activity a) {}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {}

			public void onActivityDestroyed(Activity a) {}
		});
		// The server is started before any host is pointed at its port.
		server = new AppServer().start();
		server.proxyAll();
		// These statics live on between tests in the same class, so they are reset here; otherwise
		// one test's login would carry into the next.
		StaticData.APP_TYPE_FLAG = 1;
		StaticData.UserId = 0;
		StaticData.Token = "";
		StaticData.clear();
		((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
	}

	/**
	 * The order matters: the dialog and the background work are stopped before the server, so no
	 * request is still answering when it goes away.
	 */
	@After
	public void stopServer() throws IllegalAccessException {
		// A WebView never finishes loading here, so the loading dialog its screen shows stays open.
		BaseConfig.cancelDialog();
		stopWork();
		server.stop();
	}

	/**
	 * Stops the countdowns, requests and image loads that this test's screens and their fragments
	 * started, so that none reaches the main looper while the next test is set up.
	 */
	private void stopWork() throws IllegalAccessException {
		// Activities come first, then the fragments of each FragmentActivity; all are searched the
		// same way below.
		List<Object> parts = new ArrayList<>(made);
		for (Activity a : made) {
			if (a instanceof FragmentActivity) {
				// The support library's list is null before the first fragment, and keeps null where one was removed.
				List<Fragment> fragments = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
				if (fragments != null) {
					parts.addAll(fragments);
				}
			}
		}
		// Null entries left by removed fragments are dropped before their classes are read.
		parts.removeIf(Objects::isNull);
		for (Object part : parts) {
			// The walk goes up from the runtime class while the name is still in com.pelviza, so
			// fields of generated subclasses and their app superclasses are both seen; it stops at
			// the first framework class.
			for (Class<?> c = part.getClass(); c.getName().startsWith("com.pelviza."); c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					f.setAccessible(true);
					// Only field values that are TimerTask or RequestQueue are acted on. Every
					// queued request is cancelled before the queue is stopped; all other fields
					// are left alone.
					Object work = f.get(part);
					if (work instanceof TimerTask) {
						((TimerTask) work).cancel();
					} else if (work instanceof RequestQueue) {
						((RequestQueue) work).cancelAll(request -> true);
						((RequestQueue) work).stop();
					}
				}
			}
		}
		// ImageLoader is one shared instance, stopped only if some screen initialised it.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Points the app at the server stand-in, as choosing student or teacher does. */
	public void pointHosts() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setHost("127.0.0.1", server.port());
		app.setLoginHost("127.0.0.1", server.port());
		app.setFileHost("127.0.0.1", server.port());
		app.setPayHost("127.0.0.1", server.port());
	}

	/** The student 13800000001 in the server's data. */
	public JsonObject student() {
		// The first entry of the server's "users" array; changes to it, such as
		// surplusexamcurrency, take effect on the server directly.
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public Activity login(String phone, String password) {
		// Hosts are pointed first, so login works even when the type-selection screen was never
		// shown.
		pointHosts();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edt)).setText(phone);
		((EditText) login.findViewById(R.id.password_edt)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// The screen returned is whatever the app starts next; on a refused login no screen starts
		// and next() fails with "timed out".
		return next();
	}

	/** Confirms the open 购买试题 dialog; the unlock goes through and leaves the coins given. */
	protected void confirmUnlock(int coinsLeft) {
		// Waits for the LZDialog with that title, confirms it with the right button, waits for the
		// success toast, then checks the balance held on the server.
		dialog("购买试题").getRight_Butoon().performClick();
		toast("解锁成功");
		assertEquals(coinsLeft, coins());
	}

	protected int coins() {
		// Reads the balance from the server's data rather than from any screen.
		return student().get("surplusexamcurrency").getAsInt();
	}

	/**
	 * Set by loggedIn() and used by tests that go on from the main screen.
	 */
	protected Activity main;

	/** Logs in as the student with the coins given. */
	protected void loggedIn(int coins) {
		// The balance is written on the server before login, so the app reads it as the account's
		// balance.
		student().addProperty("surplusexamcurrency", coins);
		main = login("13800000001", "123456");
	}

	/** Logs in as the student with the coins given and clicks a home tab entry. */
	protected Activity home(int coins, int entry) {
		loggedIn(coins);
		main.findViewById(entry).performClick();
		return next();
	}

	protected String url(Activity screen) {
		// One step first, so a load the screen has queued on the main looper has run before the
		// last URL is read.
		step();
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The page at url as the app's WebView asks for it, with the session token. */
	protected String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends the current StaticData.Token as "Token" + token, with no space.
		c.setRequestProperty("Authorization", "Token" + StaticData.Token);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected String host() {
		return "http://127.0.0.1:" + server.port();
	}

	protected int image(View screen, int id) {
		// The drawable's resource id, so a test can tell which image a view shows.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Logs in through the login screen with a password that should be refused. */
	public void loginRefused(String phone, String password) {
		// Unlike login(), this does not point the hosts; an earlier call in the same test must
		// have done so.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_edt, phone);
		type(login, R.id.password_edt, password);
		login.findViewById(R.id.login_bt).performClick();
		toast("用户名或密码错误");
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with the text. */
	public static void toast(String text) {
		// When the wait times out, the assertEquals turns the bare "timed out" into a message
		// showing the expected and the latest toast text.
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	public static PopupWindow popup() {
		// The most recently shown popup in the application, or null if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Clicks a view, waits for the popup list it opens, and picks a row. */
	public static void pick(Activity a, int id, int row) {
		// The popup shown before the click is kept, so the wait can tell the new one from it and
		// also waits for its list to get an adapter.
		PopupWindow before = popup();
		a.findViewById(id).performClick();
		waitFor(() -> popup() != before && ((ListView) popup().getContentView().findViewById(R.id.listview)).getAdapter() != null);
		step();
		PopupWindow shown = popup();
		// The row is clicked through the list's shadow; the popup is then dismissed and one step
		// runs what the click queued.
		shadowOf((ListView) shown.getContentView().findViewById(R.id.listview)).performItemClick(row);
		shown.dismiss();
		step();
	}

	/** Lets the main thread run, its clock go on by step, and the network threads answer. */
	public static void step() {
		// The main looper's clock moves 100 ms and runs every task due by then. The real 20 ms
		// sleep lets Volley threads finish, and their answers are posted to run on the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		// The condition is checked before each step, so one already true returns at once.
		// Otherwise the limit is 250 steps, that is 25 s of looper time and at least 5 s of real
		// sleep, before "timed out".
		for (int i = 0; i < 250; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			step();
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next activity the app starts, and starts it. */
	public static Activity next() {
		// The one-element array lets the lambda hand out the intent it took;
		// getNextStartedActivity removes the intent it returns, so each intent is handed out once.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		// Only explicit intents with a component can be started this way.
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The activity is built with the intent it was started with, so its extras reach it.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static ListView rows(Activity screen, int count) {
		ListView lv = screen.findViewById(R.id.lv);
		// Waits for exactly count rows; a list that goes past count without stopping on it ends in
		// "timed out".
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	public static View row(ListView lv, int position) {
		// No view is passed to reuse, so the adapter builds a fresh row for the position even when
		// it is not laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	public static Activity open(ListView lv, int position) {
		// The position is passed as the id too, then the screen the click starts is returned.
		lv.performItemClick(row(lv, position), position, position);
		return next();
	}

	public static LZDialog dialog(String title) {
		// Polls until the newest dialog is an LZDialog whose title matches, so an older dialog
		// with another title is not taken.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LZDialog
				&& title.equals(((LZDialog) ShadowDialog.getLatestDialog()).getTitle_str()));
		return (LZDialog) ShadowDialog.getLatestDialog();
	}

	/** The views shown in a view tree that match, in order. */
	public static List<View> shown(View view, Predicate<View> match) {
		List<View> out = new ArrayList<>();
		// Views that are not VISIBLE are skipped with their whole subtree; the rest are walked
		// depth first, parents before children.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (match.test(view)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(shown(((ViewGroup) view).getChildAt(i), match));
			}
		}
		return out;
	}

	/** The texts shown in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// TextViews with empty text are left out, so only text a user would see is listed.
		for (View v : shown(view, v -> v instanceof TextView && ((TextView) v).getText().length() > 0)) {
			out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	/** The difficulty stars a list row shows. */
	public static int stars(View row) {
		// Counts visible ImageViews whose drawable was made from android.R.drawable.star_on; other
		// images and empty ones do not count.
		return shown(row, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == android.R.drawable.star_on).size();
	}

	/** Taps the middle of a view as a finger does: down and up on the screen's window. */
	public static void tap(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre in window coordinates; for example a view at x 100 that is 80 wide is tapped
		// at x 140.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Events go through the decor view, so the tap reaches whichever view lies on top at that
		// point, as a finger's would.
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down on the event clock, and a step then runs what
		// the tap queued.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		step();
	}

	/**
	 * Taps each 相关习题 a key point screen shows, at the title bar's right end; each opens the
	 * exercises, the last of which is returned. Then the back arrow's tap closes the key point screen.
	 */
	public static Activity exercises(Activity explanation, Class<?> exercises) {
		// One step first, so the views are laid out and their positions can be read.
		step();
		View decor = explanation.getWindow().getDecorView();
		List<View> related = shown(decor, v -> v instanceof TextView && "相关习题".contentEquals(((TextView) v).getText()));
		assertFalse(related.isEmpty());
		Activity opened = null;
		for (View v : related) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			// The right edge of each 相关习题 label must meet the right edge of the window.
			assertEquals(decor.getWidth(), at[0] + v.getWidth());
			tap(explanation, v);
			// Every tap must start exactly one screen of the given class; only the last one is
			// returned.
			opened = next();
			assertTrue(exercises.isInstance(opened));
		}
		// The back arrow must finish the key point screen without starting any other.
		tap(explanation, explanation.findViewById(R.id.left_title_button));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(explanation.isFinishing());
		return opened;
	}
}
