package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelviza.activity.LoginActivity;
import com.pelviza.application.MyApplication;
import com.pelviza.config.BaseConfig;
import com.pelviza.utils.StaticData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Runs the app under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer().start();
		server.proxyAll();
		StaticData.APP_TYPE_FLAG = 1;
		StaticData.UserId = 0;
		StaticData.Token = "";
		StaticData.clear();
		((MyApplication) RuntimeEnvironment.getApplication()).setUser(null);
	}

	@After
	public void stopServer() {
		// A WebView never finishes loading here, so the loading dialog its screen shows stays open.
		BaseConfig.cancelDialog();
		server.stop();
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
		return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public Activity login(String phone, String password) {
		pointHosts();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edt)).setText(phone);
		((EditText) login.findViewById(R.id.password_edt)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		return next();
	}

	/** Lets the main thread run, its clock go on by step, and the network threads answer. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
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
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts shown in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The screen's list (id lv) once it shows count rows. */
	public static ListView rows(Activity screen, int count) {
		ListView lv = screen.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	public static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Clicks a row and returns the screen it opens. */
	public static Activity open(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
		return next();
	}

	/** The drawable resource an ImageView shows. */
	public static int image(View screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for a toast with the text; if none comes, fails showing the last toast. */
	public static void toast(String text) {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}
}
