/*
 * Checks the account flows end to end: choosing a type, logging in and failing to, logging in
 * again by itself from the splash screen, browsing as a guest, logging out, tab switching and the
 * exit on back, thread cleanup and the wide about layout. Each test builds real activities with
 * Robolectric against the AppServer that AppRun starts. It then reads the outcome from the static
 * StaticData fields, the "user" preferences, the latest toast, the intents the app started and the
 * server's JSON. next() takes started intents one at a time in order, so each check of a started
 * screen must follow the click that starts it.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.SelectTypeActivity_;
import com.pelviza.activity.SplashActivity;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.sc.ScActivity_;
import com.pelviza.activity.user.UserActivity_;
import com.pelviza.fragment.AboutsFragment;
import com.pelviza.fragment.MainFragment;
import com.pelviza.fragment.MyFragment;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.StaticData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppRun {

	/**
	 * The preferences file named "user", where the tests below find the saved username, the
	 * password and the firstIn flag.
	 */
	private SharedPreferences prefs() {
		return app().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void choosingStudentOpensLogin() {
		// setup() runs create, start and resume, so the view tree exists and clicks reach their
		// listeners.
		Activity select = Robolectric.buildActivity(SelectTypeActivity_.class).setup().get();
		select.findViewById(R.id.select_type_student).performClick();
		// next() polls for a started intent for up to 250 steps and fails with "timed out" if none
		// comes.
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void wrongPasswordShowsTheServersDescriptionAndStays() {
		// The login screen is built directly here rather than reached by choosing a type, so the
		// hosts must point at the local server before the click sends a request.
		pointHosts();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edt)).setText("13800000001");
		((EditText) login.findViewById(R.id.password_edt)).setText("wrong");
		login.findViewById(R.id.login_bt).performClick();
		// The answer arrives on Volley's network threads, so the toast is polled for; its text is
		// the description the server sends back.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// No screen was started and UserId keeps the 0 set in AppRun's @Before, so a refused login
		// changes neither.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(0, StaticData.UserId);
	}

	@Test
	public void emptyFieldsAreNotSent() {
		// No hosts are pointed here, and the toast below is read without waiting, so the
		// empty-field check runs on the click itself before any request is made.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOpensMainSavesUsernameAndNextLaunchLogsInByItself() {
		// login() points the hosts, fills both fields, clicks and returns the screen the app
		// starts next.
		assertTrue(login("13800000001", "123456") instanceof UserMainActivity_);
		assertEquals(1, StaticData.UserId);
		assertFalse(StaticData.Token.isEmpty());
		assertEquals("小明", app().getCurrentUser().getNickname());
		assertEquals("13800000001", prefs().getString("username", ""));

		// A second login screen finds the username saved by the first login and fills it in.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.username_edt)).getText().toString());

		// Clearing the statics is like a fresh launch. With firstIn false and the saved login from
		// above, the splash screen must log in by itself.
		StaticData.UserId = 0;
		StaticData.Token = "";
		prefs().edit().putBoolean("firstIn", false).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// UserId is back at 1 only if that automatic login reached the server and succeeded.
		assertTrue(next() instanceof UserMainActivity_);
		assertEquals(1, StaticData.UserId);
	}

	@Test
	public void savedPasswordNoLongerValidLeadsToLogin() {
		// The saved password "old" is refused by the server, so the splash screen falls back to
		// the login screen instead of the main one.
		prefs().edit().putBoolean("firstIn", false).putString("username", "13800000001").putString("password", "old")
				.commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void guestLooksAroundAndAccountItemsLeadToLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// R.id.textView1 enters the main screen with no login, so UserId stays 0 and the app has
		// no current user.
		login.findViewById(R.id.textView1).performClick();
		Activity main = next();
		assertTrue(main instanceof UserMainActivity_);
		main.findViewById(R.id.wode_button).performClick();
		// The pager switch is handed to the main looper; one step lets the my tab get laid out
		// before its views are read.
		step();
		View my = main.findViewById(R.id.linear);
		// R.id.linear shows while no one is logged in; the test below checks that it is GONE after
		// a login.
		assertEquals(View.VISIBLE, my.getVisibility());
		main.findViewById(R.id.button1).performClick();
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void guestWhoLogsInFromTheMyTabSeesTheNameThereOnReturn() {
		pointHosts();
		// The controller is kept so that this same guest screen can be paused and resumed after
		// the login elsewhere.
		ActivityController<UserMainActivity_> guest = Robolectric.buildActivity(UserMainActivity_.class).setup();
		guest.get().findViewById(R.id.wode_button).performClick();
		step();
		guest.get().findViewById(R.id.login).performClick();
		Activity login = next();
		type(login, R.id.username_edt, "13800000001");
		type(login, R.id.password_edt, "123456");
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(next() instanceof UserMainActivity_);
		// The guest screen only picks up the new user when it comes back to the front; pause then
		// resume stands for returning from the login screen.
		guest.pause().resume();
		step();
		assertEquals(View.GONE, guest.get().findViewById(R.id.linear).getVisibility());
		assertEquals(View.VISIBLE, guest.get().findViewById(R.id.img_text).getVisibility());
		assertEquals("小明", text(guest.get(), R.id.img_text));
	}

	@Test
	public void closedScreensEndTheirRequestThreads() {
		// Threads that exist before the loop are left out of the check, so only dispatchers
		// started by these screens count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		for (int i = 0; i < 3; i++) {
			// Three rounds of both screens, each destroyed at once; the wait below fails if any
			// NetworkDispatcher or CacheDispatcher they started stays alive.
			Robolectric.buildActivity(LoginActivity.class).setup().destroy();
			Robolectric.buildActivity(ScActivity_.class).setup().destroy();
		}
		// Dispatcher threads end asynchronously after stop, so their absence is polled for rather
		// than asserted at once.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> (t instanceof NetworkDispatcher || t instanceof CacheDispatcher) && !before.contains(t)));
	}

	@Test
	@Config(qualifiers = "w1000dp-h600dp")
	public void aboutTextBesideTheLogoOnAWideScreen() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is given its context by hand before it is added, then attached at once with
		// commitNow so its views exist for the steps below.
		AboutsFragment about = new AboutsFragment();
		about.setContext(host);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
		step();
		// The fragment reads the logo's size at a drawing 50 ms on, after the first one: a new layout brings it.
		host.findViewById(R.id.test_image).requestLayout();
		// On a wide screen the full text goes beside the logo, ending in the last sentence shown
		// here, and the bottom text stays empty.
		waitFor(() -> text(host, R.id.test_tv_right).endsWith("全产业链运营。"));
		assertEquals("", text(host, R.id.test_tv_bottom));
	}

	@Test
	public void mainScreenTabsSwitchByButtonAndSwipeAndBackTwiceExits() {
		// The logged-in main screen, whose pager pages are 0 for R.id.zhuye_button and 2 for
		// R.id.wode_button.
		Activity main = login("13800000001", "123456");
		ViewPager pager = main.findViewById(R.id.pager);
		UserMainActivity_ screen = (UserMainActivity_) main;
		assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainFragment));
		main.findViewById(R.id.wode_button).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyFragment));
		main.findViewById(R.id.zhuye_button).performClick();
		assertEquals(0, pager.getCurrentItem());
		// The colour of the selected tab's label is taken from zhuye while page 0 is shown. After
		// a swipe to page 1 the ziyuan label must have that colour and zhuye must not.
		int blue = ((android.widget.TextView) main.findViewById(R.id.zhuye_text)).getCurrentTextColor();
		pager.setCurrentItem(1);
		step();
		assertEquals(blue, ((android.widget.TextView) main.findViewById(R.id.ziyuan_text)).getCurrentTextColor());
		assertFalse(blue == ((android.widget.TextView) main.findViewById(R.id.zhuye_text)).getCurrentTextColor());

		// Keys other than back go on to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The same event is sent twice: the first press only shows the toast, the second finishes
		// the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutGoesBackToTheStartAndTheOldTokenIsRefused() throws Exception {
		Activity main = login("13800000001", "123456");
		// The token is kept so that the server can be asked, after logout, whether it still
		// accepts it.
		String token = StaticData.Token;
		main.findViewById(R.id.wode_button).performClick();
		main.findViewById(R.id.button1).performClick();
		// R.id.button1 on the my tab opens the user screen when someone is logged in; for a guest
		// the same button opened the login screen above.
		Activity user = next();
		assertTrue(user instanceof UserActivity_);
		user.findViewById(R.id.exit).performClick();
		assertTrue(next() instanceof SelectTypeActivity_);
		assertEquals(0, StaticData.UserId);
		// Logging out returns to type selection, resets UserId to 0 and also finishes the main
		// screen left behind.
		assertTrue(main.isFinishing());

		// A new main screen opened after logout treats the user as a guest again.
		Activity guest = Robolectric.buildActivity(UserMainActivity_.class).setup().get();
		guest.findViewById(R.id.wode_button).performClick();
		step();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.linear).getVisibility());

		// The old token is sent straight to /login/signout, in the same "Token" + token header
		// form, with no space, that AppRun.page() uses.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/login/signout")
				.openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Authorization", "Token" + token);
		c.setRequestProperty("Content-Type", "application/json");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The reply must carry SESSION_INVALID as its result; the full answer is the failure
		// message if not.
		assertTrue(answer, answer.contains("\"result\":" + ErrorListenerUtils.SESSION_INVALID));
	}

	@Test
	public void aRefusedSessionSendsToLoginAndOtherCodesDoNothing() {
		// Any built activity serves as the context that pushOutOfApp starts screens from.
		Activity main = Robolectric.buildActivity(SelectTypeActivity_.class).setup().get();
		// Codes other than SESSION_INVALID, such as 1603 and 0 here, start no screen.
		ErrorListenerUtils.pushOutOfApp(1603, main, app());
		ErrorListenerUtils.pushOutOfApp(0, main, app());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// UserId is set to a nonzero value so that the reset to 0 by the session code below can be
		// seen.
		StaticData.UserId = 5;
		ErrorListenerUtils.pushOutOfApp(ErrorListenerUtils.SESSION_INVALID, main, app());
		assertEquals(0, StaticData.UserId);
		assertTrue(next() instanceof LoginActivity);
	}
}
