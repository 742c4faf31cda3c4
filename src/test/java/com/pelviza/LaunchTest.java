/*
 * Launches the splash screen under Robolectric and follows where it leads, using next() to take
 * each activity the previous one started. With a network and no newer version it shows the intro
 * pager and then the select type screen. With no network, or a version answer the app can't use,
 * it goes straight to select type. A newer version shows an update dialog whose download and skip
 * paths are checked. Smartclient file downloads are also driven directly, as is the select type
 * screen's setting of the hosts.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.pelviza.activity.SelectTypeActivity_;
import com.pelviza.activity.SplashActivity;
import com.pelviza.application.MyApplication;
import com.pelviza.fragment.FeatureActivity;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.SmartFileCallback;
import com.pelviza.utils.Smartclient;
import com.pelviza.utils.StaticData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppRun {

	private Activity launch() {
		// setup runs create, start and resume, so the splash begins its checks at once.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void sameVersionFirstRunShowsIntroThenSelectType() {
		launch();
		Activity feature = next();
		assertTrue(feature instanceof FeatureActivity);
		ViewPager pager = feature.findViewById(R.id.id_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button is on the last of the three pages; the step lets that page lay out
		// before its text is read.
		pager.setCurrentItem(2);
		step();
		assertTrue(texts(pager).contains("立即体验"));
		ArrayList<View> start = new ArrayList<>();
		pager.findViewsWithText(start, "立即体验", View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		assertTrue(next() instanceof SelectTypeActivity_);
		// The intro finishes, so going back does not return to it.
		assertTrue(feature.isFinishing());
	}

	@Test
	public void noNetworkToastsAndGoesToSelectType() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertTrue(next() instanceof SelectTypeActivity_);
		assertEquals("未检测到网络，请登陆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCheckWaitsWhileTheSplashIsAwayAndRunsOnce() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network the check opens the select type screen at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The splash is stopped straight after setup; idling five seconds gives any delayed check
		// time to run, and nothing must start while it is away.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, coming back to the front runs the check, which now goes to the
		// intro.
		splash.restart().start().resume();
		assertTrue(next() instanceof FeatureActivity);
		// The check has already run, so a second trip away and back with no network must start
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		splash.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void serverRefusingTheVersionCheckGoesToSelectType() {
		// Without verCode the version answer is treated as a refusal.
		server.data().getAsJsonObject("version").remove("verCode");
		launch();
		assertTrue(next() instanceof SelectTypeActivity_);
		// An answer that is no object, or one without data, goes there too.
		for (Object answer : new Object[] { "", Map.of("result", 0) }) {
			// Each pass replaces the route, so the splash sees first an empty answer and then an
			// object without data.
			server.route("/sysAppversion/api/sysAppVersion", req -> answer);
			launch();
			assertTrue(next() instanceof SelectTypeActivity_);
		}
	}

	private LZDialog newerVersionDialog() {
		// A higher version code on the server than the app's makes the update dialog appear.
		server.data().getAsJsonObject("version").addProperty("verCode", 2);
		launch();
		// The dialog comes after the asynchronous version check, so the test polls for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LZDialog && ShadowDialog.getLatestDialog().isShowing());
		LZDialog dialog = (LZDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本更新", dialog.getTitle_str());
		return dialog;
	}

	@Test
	public void updateDownloadsWithProgressAndRefusesAnUnsignedFile() {
		newerVersionDialog().getRight_Butoon().performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = progress.findViewById(R.id.pb_updataprogress);
		// The download completes before the file's signature check fails with this toast.
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		int size = server.data().getAsJsonObject("files").get("pelviza-1.apk").getAsString().length();
		// Max and progress both equal the stored file's string length, so progress reached the
		// full length that was reported.
		assertEquals(size, bar.getMax());
		assertEquals(size, bar.getProgress());
		assertFalse(progress.isShowing());
		// A file that fails the check is not left in the update folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "zuv/update/zuv-android-2.apk").exists());
		assertTrue(next() instanceof FeatureActivity);
	}

	/** Downloads through Smartclient; the file it gives on success, else null. */
	private static File download(String url, File dst, String token, boolean usecache) {
		// One-element arrays let the anonymous callback write results the method can read; got
		// stays null on failure, so null is returned then.
		File[] got = new File[1];
		boolean[] done = new boolean[1];
		new Smartclient(app()).file(url, dst, new SmartFileCallback() {
			public void onSuccess(File file) {
				got[0] = file;
				done[0] = true;
			}

			public void onFailure(String error) {
				done[0] = true;
			}

			public void onProgress(long progress) {}

			public void onLength(long length) {}
		}, token, usecache);
		waitFor(() -> done[0]);
		return got[0];
	}

	@Test
	public void downloadsCarryTheTokenIntoTheCacheFolderAndLeaveNoCutOffFile() throws Exception {
		// The route answers only a request carrying token t1, so getting the body back proves the
		// token was sent.
		server.route("/own", req -> "t1".equals(req.token) ? Collections.singletonMap("mine", 1) : null);
		File got = download(host() + "/own", null, "t1", false);
		assertEquals("{\"mine\":1}", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

		File part = new File(app().getFilesDir(), "part.apk");
		String url;
		// Port 0 takes a free port; the thread reads the request headers up to the blank line,
		// then promises 100 bytes, sends four and closes.
		try (ServerSocket cut = new ServerSocket(0)) {
			url = "http://127.0.0.1:" + cut.getLocalPort() + "/part.apk";
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty()) {}
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhalf".getBytes());
				} catch (IOException e) {}
			}).start();
			// A body cut short of its Content-Length counts as a failure.
			assertNull(download(url, part, "", false));
		}
		// The socket is closed by now, so a cached copy is the only way to succeed; null shows the
		// cut-off attempt left nothing behind.
		assertNull(download(url, part, "", true));
	}

	@Test
	public void skippingTheUpdateGoesOn() {
		// The left button skips the update; startup goes on and the new-version flag stays set.
		newerVersionDialog().getLeft_Butoon().performClick();
		assertTrue(next() instanceof FeatureActivity);
		assertTrue(StaticData.IS_NEW_VERSION);
	}

	@Test
	public void choosingTeacherOrStudentSetsTheServersHosts() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Activity select = Robolectric.buildActivity(SelectTypeActivity_.class).setup().get();
		select.findViewById(R.id.select_type_techer).performClick();
		assertEquals(1, StaticData.APP_TYPE_FLAG);
		// The teacher choice sets all four hosts; the wait is on the pay host, and the others are
		// checked once it is set.
		waitFor(() -> app.getPayHost().equals("http://127.0.0.1:" + server.port()));
		assertEquals("http://127.0.0.1:" + server.port(), app.getHost());
		assertEquals("http://127.0.0.1:" + server.port(), app.getLoginHost());
		assertEquals("http://127.0.0.1:" + server.port(), app.getFileHost());
		// Clearing the host first lets the next wait prove that the student choice sets it again.
		app.setHost("", 0);
		select.findViewById(R.id.select_type_student).performClick();
		assertEquals(0, StaticData.APP_TYPE_FLAG);
		waitFor(() -> app.getHost().equals("http://127.0.0.1:" + server.port()));
	}
}
