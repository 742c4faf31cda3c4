/*
 * Covers the Chinese entries of the home tab: guests are sent to login, and key points page and
 * refresh. Questions unlock with coins or lead to recharge, and locked analysis is served only to
 * unlockers or big customers. Collecting marks a question, exam papers step through their
 * questions, and the reading and writing screens load their pages. exercises builds the exercise
 * list for key point 1 without going through the home tab. lockedQuestion logs a user in with a
 * given balance and opens that list's second row. Coin balances and server records are read back
 * after each unlock to check what was spent.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.activity.yuwen.ChongCi2Activity_;
import com.pelviza.activity.yuwen.ChongCiActivity;
import com.pelviza.activity.yuwen.KaoDian2Activity_;
import com.pelviza.activity.yuwen.KaoDian3Activity_;
import com.pelviza.activity.yuwen.KaoDian4Activity_;
import com.pelviza.activity.yuwen.KaoDian5Activity_;
import com.pelviza.activity.yuwen.KaoDianActivity;
import com.pelviza.activity.yuwen.YueDu2Activity_;
import com.pelviza.activity.yuwen.YueDu3Activity_;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.utils.LZDialog;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab's Chinese entries and the screens behind them. */
public class YuwenTest extends AppRun {

	private Activity exercises() {
		// The exercise screen needs a pointid extra; 1 is the key point whose questions these
		// tests open.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaoDian3Activity_.class).putExtra("pointid", 1);
		return Robolectric.buildActivity(KaoDian3Activity_.class, intent).setup().get();
	}

	@Test
	public void guestOnTheHomeTabIsSentToLogin() {
		Activity main = Robolectric.buildActivity(UserMainActivity_.class).setup().get();
		// Each entry is clicked on a main screen with no login, and each must open the login
		// screen.
		for (int entry : new int[] { R.id.yuwen_kaodian, R.id.yuwen_chongci, R.id.yuwen_yuedu, R.id.yuwen_xiezuo }) {
			main.findViewById(entry).performClick();
			assertTrue(next() instanceof LoginActivity);
		}
	}

	@Test
	public void keyPointsPageByPageThenExplanationExercisesQuestionAndAnalysis() throws Exception {
		Activity points = home(0, R.id.yuwen_kaodian);
		// The first page holds 10 points. loadMore adds the other 2, a further loadMore toasts
		// that nothing is left and keeps 12 rows, and onRefresh brings back the first 10.
		ListView lv = rows(points, 10);
		assertTrue(texts(row(lv, 0)).contains("字音辨析"));
		((KaoDianActivity) points).loadMore();
		rows(points, 12);
		((KaoDianActivity) points).loadMore();
		toast("没有更多了");
		assertEquals(12, lv.getAdapter().getCount());
		((KaoDianActivity) points).onRefresh();
		rows(points, 10);

		Activity explanation = open(lv, 0);
		assertTrue(explanation instanceof KaoDian2Activity_);
		String url = url(explanation);
		assertEquals(host() + "/tsKeyPoint/api/getKeyPointInfo?pointid=1&userid=1", url);
		assertTrue(page(url).contains("“字音辨析”是高考语文的常考考点"));

		Activity exercises = exercises(explanation, KaoDian3Activity_.class);
		ListView questions = rows(exercises, 3);
		// The second question row shows 3 stars.
		assertEquals(3, stars(row(questions, 1)));

		Activity question = open(questions, 0);
		assertTrue(question instanceof KaoDian4Activity_);
		assertTrue(page(url(question)).contains("A. 潜力 B. 脸颊"));
		// Question 101 is already unlocked, so its lock view opens the analysis directly.
		assertEquals(R.drawable.jiesuo, image(question.getWindow().getDecorView(), R.id.suo));
		question.findViewById(R.id.suo).performClick();
		Activity analysis = next();
		assertTrue(analysis instanceof KaoDian5Activity_);
		assertEquals(host() + "/tsQuestionInfo/api/getQuestionAnalysis?questionid=101", url(analysis));
		assertTrue(page(url(analysis)).contains("“档案”的“档”读 dàng"));
	}

	private Activity lockedQuestion(int coins) {
		loggedIn(coins);
		return open(rows(exercises(), 3), 1);
	}

	@Test
	public void unlockingAQuestionSpendsItsCoinsOnceAndOpensItsAnalysis() throws Exception {
		// With 12 coins, one unlock costing 5 leaves 7.
		Activity question = lockedQuestion(12);
		View screen = question.getWindow().getDecorView();
		assertEquals(R.drawable.suo, image(screen, R.id.suo));
		question.findViewById(R.id.suo).performClick();
		LZDialog confirm = dialog("购买试题");
		assertEquals("本次解锁需花费5个考题币，是否确认解锁？", confirm.getContent_str());
		confirm.getRight_Butoon().performClick();
		toast("解锁成功");
		assertEquals(7, coins());
		assertEquals(R.drawable.jiesuo, image(screen, R.id.suo));
		// The server stores the spend as 5 coins in the question-unlock mode.
		JsonObject spent = server.data().getAsJsonArray("currency").get(0).getAsJsonObject();
		assertEquals(5, spent.get("currencyCount").getAsInt());
		assertEquals("解锁试题", spent.get("currencyMode").getAsString());
		// Asking to unlock question 102 again must not charge a second time, so the balance stays
		// 7.
		page(host() + "/tsQuestionUnlock/api/getQuestionUnlock?questionid=102");
		assertEquals(7, coins());

		question.findViewById(R.id.suo).performClick();
		Activity analysis = next();
		assertTrue(page(url(analysis)).contains("答案 A"));
	}

	@Test
	public void tooFewCoinsLeadToRecharge() {
		// 3 coins are fewer than the 5 needed. Confirming shows the short-balance dialog and
		// spends nothing, and its button opens recharge and finishes the question screen.
		Activity question = lockedQuestion(3);
		question.findViewById(R.id.suo).performClick();
		dialog("购买试题").getRight_Butoon().performClick();
		LZDialog shortOf = dialog("余额不足");
		assertTrue(shortOf.getContent_str().contains("余额不足"));
		assertEquals(3, coins());
		shortOf.getRight_Butoon().performClick();
		assertTrue(next() instanceof PayOneActivity_);
		assertTrue(question.isFinishing());
	}

	@Test
	public void lockedAnalysisIsOnlyForWhoUnlockedItOrABigCustomer() throws Exception {
		loggedIn(0);
		String analysis = host() + "/tsQuestionInfo/api/getQuestionAnalysis?questionid=102";
		// With no unlock on record, the analysis page reports the question as locked. Marking the
		// student a big customer then opens the same page.
		assertTrue(page(analysis).contains("未解锁"));
		assertTrue(page(host() + "/tsExamPaper/api/getQuestionIdList?paperid=2").contains("1604"));
		student().addProperty("isbigcustomer", 1);
		assertTrue(page(analysis).contains("答案 A"));
	}

	@Test
	public void collectingAQuestionShowsItCollected() {
		loggedIn(0);
		Activity exercises = exercises();
		Activity question = open(rows(exercises, 3), 0);
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		JsonObject collected = server.data().getAsJsonArray("collections").get(0).getAsJsonObject();
		assertEquals(101, collected.get("questionid").getAsInt());
		assertEquals(1, collected.get("subid").getAsInt());

		ListView lv = exercises.findViewById(R.id.lv);
		((KaoDian3Activity_) exercises).onRefresh();
		// After refresh, the first row's collected marker reads 1. Collecting the question again
		// only toasts that it is already collected.
		waitFor(() -> "1".equals(((TextView) row(lv, 0).findViewById(R.id.shoucang)).getText().toString()));
		open(lv, 0).findViewById(R.id.shoucang).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void examPapersWithLocksUnlockStepCollectAndAnalysis() throws Exception {
		// Nine copies of the first paper, with ids 3 to 11, make 11 papers. The first page then
		// holds 10, and loadMore adds one.
		for (int i = 3; i <= 11; i++) {
			JsonObject p = server.data().getAsJsonArray("papers").get(0).getAsJsonObject().deepCopy();
			p.addProperty("paperid", i);
			server.data().getAsJsonArray("papers").add(p);
		}
		Activity papers = home(10, R.id.yuwen_chongci);
		ListView lv = rows(papers, 10);
		assertEquals(4, stars(row(lv, 1)));
		assertEquals(R.drawable.jiesuo, image(row(lv, 0), R.id.suo_pic));
		assertEquals(R.drawable.suo, image(row(lv, 1), R.id.suo_pic));
		((ChongCiActivity) papers).loadMore();
		rows(papers, 11);
		// Row 10 is one of the copies. The date is formatted with the default time zone, as the
		// row's text is, so the two match.
		String date = new SimpleDateFormat(" yyyy-MM-dd ").format(1700000000000L);
		assertEquals(date, ((TextView) row(lv, 10).findViewById(R.id.fabushijian)).getText().toString());

		lv.performItemClick(row(lv, 1), 1, 1);
		confirmUnlock(2);
		assertEquals(R.drawable.jiesuo, image(row(lv, 1), R.id.suo_pic));

		Activity paper = open(lv, 1);
		assertTrue(paper instanceof ChongCi2Activity_);
		TextView jindu = paper.findViewById(R.id.jindu);
		waitFor(() -> "1/2".equals(jindu.getText().toString()));
		assertTrue(url(paper).endsWith("questionid=211&userid=1"));
		paper.findViewById(R.id.right_ti).performClick();
		waitFor(() -> "2/2".equals(jindu.getText().toString()));
		assertTrue(page(url(paper)).contains("补写出下列句子中的空缺部分"));
		// On the last question, stepping right only toasts and the counter stays at 2/2; left_ti
		// then returns to 1/2.
		paper.findViewById(R.id.right_ti).performClick();
		assertEquals("没有更多题目了", ShadowToast.getTextOfLatestToast());
		paper.findViewById(R.id.left_ti).performClick();
		waitFor(() -> "1/2".equals(jindu.getText().toString()));

		paper.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		assertEquals(R.drawable.shoucang2, image(paper.getWindow().getDecorView(), R.id.image));
		paper.findViewById(R.id.jiexi).performClick();
		assertTrue(page(url(next())).contains("答案：见解析中的断句"));
	}

	@Test
	public void readingAndWritingTraining() throws Exception {
		Activity reading = home(10, R.id.yuwen_yuedu);
		assertEquals("语文阅读理解专项", ((TextView) reading.findViewById(R.id.title_text)).getText().toString());
		Activity question = open(rows(reading, 2), 1);
		assertTrue(question instanceof YueDu2Activity_);
		assertTrue(page(url(question)).contains("父亲爬上月台买橘子"));
		assertEquals("答案与解析", ((TextView) question.findViewById(R.id.left_text)).getText().toString());
		question.findViewById(R.id.jiexi).performClick();
		confirmUnlock(5);
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		assertEquals(R.drawable.shoucang2, image(question.getWindow().getDecorView(), R.id.sou_image));
		question.findViewById(R.id.jiexi).performClick();
		Activity analysis = next();
		assertTrue(analysis instanceof YueDu3Activity_);
		assertEquals("解析与答案", ((TextView) analysis.findViewById(R.id.title_text)).getText().toString());
		assertTrue(page(url(analysis)).contains("动作描写"));

		// The writing entry is clicked on the same main screen used for the reading entry.
		main.findViewById(R.id.yuwen_xiezuo).performClick();
		Activity writing = next();
		assertEquals("语文作文写作专项", ((TextView) writing.findViewById(R.id.title_text)).getText().toString());
		Activity topic = open(rows(writing, 2), 0);
		assertEquals("写作指导与佳作展示", ((TextView) topic.findViewById(R.id.left_text)).getText().toString());
		topic.findViewById(R.id.jiexi).performClick();
		Activity guidance = next();
		assertEquals("写作指导与佳作展示", ((TextView) guidance.findViewById(R.id.title_text)).getText().toString());
		assertTrue(page(url(guidance)).contains("佳作展示：《坚持的力量》"));
	}
}
