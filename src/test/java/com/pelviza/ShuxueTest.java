/*
 * Checks the maths entries on the home tab. The key-point list leads to an explanation, its
 * exercises, a locked question and that question's analysis. The exam-paper list shows lock icons,
 * unlocks a paper and steps through its questions. Both tests enter through AppRun's home with a
 * coin balance and an entry view, then read the pages screens load through url and page. collected
 * checks that the first stored collection is the given question, filed under subject id 2.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelviza.activity.shuxue.ShuChongCi2Activity_;
import com.pelviza.activity.shuxue.ShuKaoDian3Activity_;
import com.pelviza.activity.shuxue.ShuKaoDian4Activity_;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** The home tab's maths entries and the screens behind them. */
public class ShuxueTest extends AppRun {

	private void collected(int questionid) {
		JsonObject c = server.data().getAsJsonArray("collections").get(0).getAsJsonObject();
		assertEquals(questionid, c.get("questionid").getAsInt());
		assertEquals(2, c.get("subid").getAsInt());
	}

	@Test
	public void keyPointExplanationExercisesUnlockCollectAndAnalysis() throws Exception {
		Activity points = home(12, R.id.shuxue_kaodian);
		ListView lv = rows(points, 2);
		assertTrue(texts(row(lv, 0)).contains("函数的单调性"));
		Activity explanation = open(lv, 0);
		assertTrue(page(url(explanation)).contains("“函数的单调性”是高考数学的常考考点"));

		Activity question = open(rows(exercises(explanation, ShuKaoDian3Activity_.class), 2), 1);
		assertTrue(question instanceof ShuKaoDian4Activity_);
		assertTrue(page(url(question)).contains("求函数 f(x)=x³−3x 的单调递减区间"));
		View screen = question.getWindow().getDecorView();
		// The question starts locked. Opening its analysis asks for the unlock first, and the icon
		// switches once the unlock is confirmed.
		assertEquals(R.drawable.suo, image(screen, R.id.suo));
		question.findViewById(R.id.jiexi).performClick();
		confirmUnlock(7);
		assertEquals(R.drawable.jiesuo, image(screen, R.id.suo));
		question.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		collected(2002);

		// Once unlocked, the same button opens the analysis page for question 2002.
		question.findViewById(R.id.jiexi).performClick();
		Activity analysis = next();
		assertEquals(host() + "/tsQuestionInfo/api/getQuestionAnalysis?questionid=2002", url(analysis));
		assertTrue(page(url(analysis)).contains("由 f′(x)=3x²−3<0 得 −1<x<1"));
	}

	@Test
	public void examPapersWithLocksUnlockStepCollectAndAnalysis() throws Exception {
		Activity papers = home(10, R.id.shuxue_chongci);
		ListView lv = rows(papers, 2);
		assertEquals(R.drawable.jiesuo, image(row(lv, 0), R.id.suo_pic));
		assertEquals(R.drawable.suo, image(row(lv, 1), R.id.suo_pic));
		// Formatted with the default time zone, so the expected text matches the row's wherever
		// the test runs.
		String date = new SimpleDateFormat(" yyyy-MM-dd ").format(1699913600000L);
		assertEquals(date, ((TextView) row(lv, 1).findViewById(R.id.fabushijian)).getText().toString());

		// Clicking the locked row asks to unlock it; after confirming, the row's icon changes to
		// unlocked.
		lv.performItemClick(row(lv, 1), 1, 1);
		confirmUnlock(2);
		assertEquals(R.drawable.jiesuo, image(row(lv, 1), R.id.suo_pic));

		Activity paper = open(lv, 1);
		assertTrue(paper instanceof ShuChongCi2Activity_);
		TextView jindu = paper.findViewById(R.id.jindu);
		// The paper opens on its first of two questions; right_ti moves on to question 2112.
		waitFor(() -> "1/2".equals(jindu.getText().toString()));
		assertTrue(page(url(paper)).contains("计算 (1+i)²"));
		paper.findViewById(R.id.right_ti).performClick();
		waitFor(() -> "2/2".equals(jindu.getText().toString()));
		assertTrue(url(paper).endsWith("questionid=2112&userid=1"));
		paper.findViewById(R.id.shoucang).performClick();
		toast("收藏成功");
		collected(2112);
		paper.findViewById(R.id.jiexi).performClick();
		assertTrue(page(url(next())).contains("a₅=a₁q⁴=16"));
	}
}
