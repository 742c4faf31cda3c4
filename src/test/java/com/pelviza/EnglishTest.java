/*
 * Drives the home tab's English menu end to end under Robolectric, against the test server the
 * base class runs. Each test sets a student's coin balance on the server, logs in, and opens a
 * menu row. It then walks into a list and a question screen and checks the loaded page, the lock
 * image before and after an unlock, a collect that the server records, and the screen that
 * follows. The audio tests register a length for the server's listening.wav with ShadowMediaPlayer
 * before pressing play, so the seek bar and the mm:ss text can move.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.english.EngChongCi2Activity;
import com.pelviza.activity.english.EngChongCi2Activity_;
import com.pelviza.activity.english.EngChongCiActivity_;
import com.pelviza.activity.english.EngKaoDian3Activity_;
import com.pelviza.activity.english.EngKaoDian5Activity_;
import com.pelviza.activity.english.EngKaoDianActivity_;
import com.pelviza.activity.english.TingLi3Activity_;
import com.pelviza.activity.english.TingLiActivity_;
import com.pelviza.utils.Player;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The home tab's English menu and the screens behind it. */
public class EnglishTest extends AppRun {
	/** The later English rows' date. */
	private static final long DAY_BEFORE = 1699913600000L;

	/** A media player called in a state it can't take goes to its error state, as on a device. */
	@BeforeClass
	public static void mediaPlayerErrorsAsOnADevice() {
		// Set in a @BeforeClass so it is in place before any test in the class creates a player.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
	}

	/** The English menu on a home tab. */
	private static ListView englishMenu(Activity main) {
		View waiyu = main.findViewById(R.id.waiyu);
		// The list only exists once the home tab has built the waiyu page, so the lookup is polled
		// rather than read once.
		waitFor(() -> waiyu.findViewById(R.id.lv) != null);
		return waiyu.findViewById(R.id.lv);
	}

	/** Logs in as the student with the coins given; the English menu. */
	private ListView menu(int coins) {
		// Written to the server's student record before login, so the balance is in place for
		// whatever the app fetches after logging in.
		student().addProperty("surplusexamcurrency", coins);
		return englishMenu(login("13800000001", "123456"));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String date(long time) {
		// The pattern has a space on each side, so the expected text keeps them; formatting uses
		// the JVM's default time zone.
		return new SimpleDateFormat(" yyyy-MM-dd ").format(time);
	}

	/** Clicks play on a screen whose audio is listening.wav, as long as millis; the seek bar once it has moved. */
	private SeekBar plays(Activity screen, int millis) throws Exception {
		String audio = host() + "/sysFile/api/file?filename=listening.wav";
		// Proves the server really serves a WAV, with a RIFF header, so a later failure points at
		// the player rather than the file.
		assertTrue(page(audio).startsWith("RIFF"));
		// ShadowMediaPlayer needs media info for the exact source the screen will set; the
		// duration is millis and the preparation delay is zero, so 65000 gives a length shown as
		// 01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(millis, 0));
		screen.findViewById(R.id.play).performClick();
		SeekBar bar = screen.findViewById(R.id.musicProgress);
		// Progress above zero shows the screen's periodic updates are running, not just that play
		// was tapped.
		waitFor(() -> bar.getProgress() > 0);
		assertEquals(R.drawable.eng_stop, image(screen.getWindow().getDecorView(), R.id.play));
		return bar;
	}

	@Test
	public void menuRowsOpenTheirScreensAndAGuestIsSentToLogin() {
		// A home tab built without logging in; its first row must lead to the login screen instead
		// of the content.
		ListView guest = englishMenu(Robolectric.buildActivity(UserMainActivity_.class).setup().get());
		assertTrue(open(guest, 0) instanceof LoginActivity);

		ListView lv = menu(0);
		step();
		// The step lets the list lay out, so the child count checks laid-out rows and not just the
		// adapter's count.
		assertEquals("all five rows are laid out in the home tab's page", 5, lv.getChildCount());
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			labels.addAll(texts(row(lv, i)));
		}
		assertEquals(Arrays.asList("考点精讲", "书面表达专项", "听力专项", "阅读理解专项", "最后一卷"), labels);
		assertTrue(open(lv, 0) instanceof EngKaoDianActivity_);
		// Rows 1 and 3 open screens that the test tells apart only by their titles.
		assertEquals("书面表达专项", text(open(lv, 1), R.id.title_text));
		assertTrue(open(lv, 2) instanceof TingLiActivity_);
		assertEquals("英语阅读理解专项", text(open(lv, 3), R.id.title_text));
		assertTrue(open(lv, 4) instanceof EngChongCiActivity_);
	}

	@Test
	public void keyPointsExplanationExercisesQuestionUnlockCollectAndAnalysis() throws Exception {
		Activity explanation = open(rows(open(menu(12), 0), 2), 0);
		assertTrue(page(url(explanation)).contains("先行词指物用 which"));
		Activity exercises = exercises(explanation, EngKaoDian3Activity_.class);

		Activity question = open(rows(exercises, 2), 1);
		View screen = question.getWindow().getDecorView();
		assertTrue(page(url(question)).contains("The girl ___ is singing"));
		assertEquals(R.drawable.suo, image(screen, R.id.suo));
		question.findViewById(R.id.jiexi).performClick();
		confirmUnlock(7);
		assertEquals(R.drawable.jiesuo, image(screen, R.id.suo));
		// A collect that the network fails can be tapped again.
		app().setHost("127.0.0.1", 1);
		question.findViewById(R.id.shoucang).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pointHosts();
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		assertEquals(R.drawable.shoucang2, image(screen, R.id.sou_image));
		// The server keeps the collected question's id as subid, 3 for the question opened from
		// row 1.
		assertEquals(3, server.data().getAsJsonArray("collections").get(0).getAsJsonObject().get("subid").getAsInt());
		// Once unlocked, tapping jiexi again opens the analysis instead of asking to unlock.
		question.findViewById(R.id.jiexi).performClick();
		Activity analysis = next();
		assertTrue(analysis instanceof EngKaoDian5Activity_);
		assertTrue(page(url(analysis)).contains("在从句中作主语"));
	}

	/** Eleven English key points, ten a page. */
	@Test
	public void keyPointsLoadTheNextPageAfterComingBack() {
		JsonArray points = server.data().getAsJsonArray("keyPoints");
		// Nine copies of the last point, ids 303 to 311, bring the list to eleven; deepCopy keeps
		// each copy separate, so setting pointId does not change the others.
		for (int id = 303; id <= 311; id++) {
			JsonObject k = points.get(points.size() - 1).getAsJsonObject().deepCopy();
			k.addProperty("pointId", id);
			points.add(k);
		}
		loggedIn(0);
		ActivityController<EngKaoDianActivity_> screen = Robolectric.buildActivity(EngKaoDianActivity_.class).setup();
		EngKaoDianActivity_ list = screen.get();
		// The first page holds ten of the eleven.
		rows(list, 10);
		// Extra steps give any unasked-for load time to happen, so the next check shows the
		// eleventh row comes only from loadMore.
		for (int i = 0; i < 5; i++) {
			step();
		}
		list.loadMore();
		rows(list, 11);
		// Leaving and coming back shows the first page again, and load more the second after it.
		screen.pause().resume();
		rows(list, 10);
		list.loadMore();
		rows(list, 11);
	}

	@Test
	public void readingAndWritingTraining() throws Exception {
		ListView menu = menu(10);
		ListView lv = rows(open(menu, 3), 2);
		// The second row carries the DAY_BEFORE publish time, formatted as the row shows it.
		assertEquals(date(DAY_BEFORE), text(row(lv, 1), R.id.fabushijian));
		Activity question = open(lv, 1);
		assertEquals("答案与导读", text(question, R.id.left_text));
		assertTrue(page(url(question)).contains("I have been in Canada for a month"));
		question.findViewById(R.id.jiexi).performClick();
		confirmUnlock(5);
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		question.findViewById(R.id.jiexi).performClick();
		Activity analysis = next();
		assertEquals("解析与导读", text(analysis, R.id.title_text));
		assertTrue(page(url(analysis)).contains("冬天又长又冷"));

		// Row 1 of the same menu opens the writing topics, which share the question flow but use
		// their own labels.
		Activity topic = open(rows(open(menu, 1), 2), 0);
		assertEquals("解题指导与参考范文", text(topic, R.id.left_text));
		topic.findViewById(R.id.jiexi).performClick();
		assertTrue(page(url(next())).contains("Dear Tom, I am glad"));
	}

	@Test
	public void listeningPlaysAndPausesWithTheSeekBarThenUnlockCollectAndTranscript() throws Exception {
		Activity listening = open(menu(5), 2);
		assertEquals("听力专项", text(listening, R.id.title_text));
		ListView lv = rows(listening, 2);
		assertEquals(date(DAY_BEFORE), text(row(lv, 1), R.id.fabushijian));
		Activity question = open(lv, 1);
		assertTrue(page(url(question)).contains("When does the train leave?"));

		SeekBar bar = plays(question, 65000);
		// Only a few seconds have played, so the elapsed part stays under 00:10 while the length
		// reads 01:05 for 65000 ms.
		assertTrue(text(question, R.id.jindu).matches("00:0\\d/01:05"));
		// A second tap on play pauses.
		question.findViewById(R.id.play).performClick();
		int paused = bar.getProgress();
		// Ten steps with the bar unchanged show the updates stopped with the audio.
		for (int i = 0; i < 10; i++) {
			step();
		}
		assertEquals(paused, bar.getProgress());
		assertEquals(R.drawable.eng_play, image(question.getWindow().getDecorView(), R.id.play));
		// Play again goes on from where it paused.
		question.findViewById(R.id.play).performClick();
		step();
		// At or above the paused value means playback resumed from there instead of restarting at
		// zero.
		assertTrue(bar.getProgress() >= paused);

		question.findViewById(R.id.jiexi).performClick();
		confirmUnlock(0);
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		question.findViewById(R.id.jiexi).performClick();
		Activity answer = next();
		assertTrue(answer instanceof TingLi3Activity_);
		assertTrue(page(url(answer)).contains("听力材料：W: When does the train leave? M: At ten to nine."));
	}

	@Test
	public void papersWithLocksUnlockStepWithTheAudioCollectAndAnalysis() throws Exception {
		// Row 4 opens the final papers; the first row is already unlocked and the second is
		// locked.
		ListView lv = rows(open(menu(10), 4), 2);
		assertEquals(date(1700000000000L), text(row(lv, 0), R.id.fabushijian));
		assertEquals(R.drawable.jiesuo, image(row(lv, 0), R.id.suo_pic));
		assertEquals(R.drawable.suo, image(row(lv, 1), R.id.suo_pic));
		// Tapping a locked row asks to unlock instead of opening; after the unlock the same tap
		// opens the paper.
		lv.performItemClick(row(lv, 1), 1, 1);
		confirmUnlock(2);
		assertEquals(R.drawable.jiesuo, image(row(lv, 1), R.id.suo_pic));

		lv.performItemClick(row(lv, 1), 1, 1);
		// The started Intent is taken and built by hand so the test holds the controller and can
		// drive the paper's pause, stop and destroy later.
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(EngChongCi2Activity_.class.getName(), opened.getComponent().getClassName());
		ActivityController<EngChongCi2Activity_> screen = Robolectric.buildActivity(EngChongCi2Activity_.class, opened).setup();
		Activity paper = screen.get();
		// jindu shows the question number over the count, so 1/2 means the first of two questions
		// is loaded.
		waitFor(() -> "1/2".equals(text(paper, R.id.jindu)));
		assertEquals(View.VISIBLE, paper.findViewById(R.id.ting).getVisibility());
		// The time played and the length as mm:ss, also from a minute on.
		SeekBar bar = plays(paper, 65000);
		// setProgress alone does not call the stop-tracking callback, so the listener is called
		// directly to seek; with a bar max of 100, 95 is 61750 of 65000 ms, shown as 01:01, or
		// 01:02 once playback moves on.
		bar.setProgress(95);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> text(paper, R.id.jindu_text).matches("01:0[12]/01:05"));
		// right_ti moves to the next question, shown as 2/2.
		paper.findViewById(R.id.right_ti).performClick();
		waitFor(() -> "2/2".equals(text(paper, R.id.jindu)));
		assertTrue(page(url(paper)).contains("I ___ my homework when the phone rang"));
		paper.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		assertEquals(R.drawable.shoucang2, image(paper.getWindow().getDecorView(), R.id.image));
		paper.findViewById(R.id.jiexi).performClick();
		assertTrue(page(url(next())).contains("用过去进行时"));

		// Leaving the paper while it plays releases its player.
		Field player = EngChongCi2Activity.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer audio = ((Player) player.get(paper)).mediaPlayer;
		screen.pause().stop().destroy();
		// END is the state a released player is in, so this shows destroy released it while it was
		// still playing.
		waitFor(() -> shadowOf(audio).getState() == ShadowMediaPlayer.State.END);
	}
}
