/*
 * Each test seeds the server's JSON with daily question ids, praises or collections, logs in and
 * drives the screens through clicks and direct calls to loadMore and onRefresh. What the app saved
 * is read back from the same JSON. Pages shown in a WebView are fetched again over HTTP with the
 * WebView's own URL and headers, so their content can be checked. Shares are read from
 * StubWXAPI.SENT, which holds the requests sent in order.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelviza.activity.DailyQuestionDetailActivity;
import com.pelviza.activity.SearchActivity;
import com.pelviza.activity.english.EngKaoDian5Activity_;
import com.pelviza.activity.sc.ScShuxueActivity;
import com.pelviza.activity.sc.ScYuwenFragment;
import com.pelviza.activity.yuwen.DailyQuestionActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StubWXAPI;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The daily questions from the home tab, their page, search, and the collections. */
public class DailyTest extends AppRun {

	/**
	 * Set by daily() and by the collections test.
	 */
	private Activity main;

	/** Logs in as the student with the coins given and opens the Chinese daily questions. */
	private Activity daily(int coins) {
		// The balance is set on the server before login; R.id.daily_yuwen on the home tab opens
		// the Chinese daily list.
		student().addProperty("surplusexamcurrency", coins);
		main = login("13800000001", "123456");
		main.findViewById(R.id.daily_yuwen).performClick();
		return next();
	}

	/** The page the screen's WebView loads, asked for as the WebView asks: its URL and headers. */
	private static String page(Activity screen) throws Exception {
		// One step first, so the WebView has loaded. Its extra headers are copied onto the
		// request, so the server answers as it would for the app.
		step();
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
		HttpURLConnection c = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
		web.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void dailyQuestionsPageByPageWithUnreadMarkedAndOpeningOneMarksItRead() throws Exception {
		// Nine ids are added to subject "1". Shown in pages of ten, this gives 10 rows first, 11
		// after one loadMore, and a toast on the next call.
		JsonArray ids = server.data().getAsJsonObject("dailyQuestions").getAsJsonArray("1");
		for (int id : new int[] { 101, 102, 103, 104, 111, 112, 121, 122, 201 }) {
			ids.add(id);
		}
		Activity list = daily(0);
		assertEquals("语文每日一题", text(list, R.id.title));
		ListView lv = rows(list, 10);
		((DailyQuestionActivity) list).loadMore();
		rows(list, 11);
		((DailyQuestionActivity) list).loadMore();
		toast("没有更多了");
		// R.id.weidu shows on a row not yet opened.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.weidu).getVisibility());

		Activity question = open(lv, 0);
		assertEquals("语文每日一题", text(question, R.id.title));
		assertTrue(page(question).contains("萍水相逢"));
		((DailyQuestionActivity) list).onRefresh();
		waitFor(() -> row(lv, 0).findViewById(R.id.weidu).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.weidu).getVisibility());
	}

	@Test
	public void praiseCountsOnceCollectAndShareToAFriendOrTheTimeline() {
		Activity question = open(rows(daily(0), 2), 0);
		question.findViewById(R.id.dianzan_button).performClick();
		toast("点赞成功");
		assertEquals("已赞", text(question, R.id.dianzan_text));
		// A second praise from the same screen is refused with a toast.
		question.findViewById(R.id.dianzan_button).performClick();
		toast("已点赞");
		// A fresh detail screen for 901, the question open above as the share link below shows, is
		// told that the praise succeeded again. The server still holds one praise record.
		Intent intent = new Intent(app(), DailyQuestionDetailActivity.class).putExtra("questionid", 901);
		Robolectric.buildActivity(DailyQuestionDetailActivity.class, intent).setup().get()
				.findViewById(R.id.dianzan_button).performClick();
		toast("点赞成功");
		assertEquals(1, server.data().getAsJsonArray("praises").size());

		question.findViewById(R.id.shoucang_button).performClick();
		toast("收藏成功");
		assertEquals("已收藏", text(question, R.id.shoucang_text));

		// SENT is cleared so that entries 0 and 1 are this test's two shares.
		StubWXAPI.SENT.clear();
		question.findViewById(R.id.share_button).performClick();
		View share = shadowOf(app()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.collect_shear_wxs).performClick();
		share.findViewById(R.id.collect_shear_pys).performClick();
		assertEquals(2, StubWXAPI.SENT.size());
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) StubWXAPI.SENT.get(i);
			// The first share goes to WXSceneSession and the second to WXSceneTimeline, both with
			// the same share link for 901.
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("http://share-two.example/tsQuestionInfo/getQuestionForShare?questionid=901",
					((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}
	}

	@Test
	public void unlockingSpendsCoinsOrAsksToRechargeThenTheAnalysisOpens() {
		// Row 1 costs 3 coins. With 2 coins the confirmation leads to 余额不足. At 5 it succeeds and
		// leaves 5 − 3 = 2.
		Activity question = open(rows(daily(2), 2), 1);
		question.findViewById(R.id.suo_button).performClick();
		dialog("购买试题").getRight_Butoon().performClick();
		dialog("余额不足");
		student().addProperty("surplusexamcurrency", 5);
		question.findViewById(R.id.suo_button).performClick();
		assertEquals("本次解锁需花费3个考题币，是否确认解锁？", dialog("购买试题").getContent_str());
		dialog("购买试题").getRight_Butoon().performClick();
		toast("解锁成功");
		assertTrue(next() instanceof EngKaoDian5Activity_);
		assertEquals(2, student().get("surplusexamcurrency").getAsInt());
		// Once unlocked, R.id.jiexi_button opens the same analysis screen.
		question.findViewById(R.id.jiexi_button).performClick();
		assertTrue(next() instanceof EngKaoDian5Activity_);
	}

	@Test
	public void searchByKeywordFromPageOneAndSavedTermsRunAgain() {
		Activity list = daily(0);
		list.findViewById(R.id.right_sousuo_text).performClick();
		Activity search = next();
		((EditText) search.findViewById(R.id.btnSearch)).setText("每日一题");
		search.findViewById(R.id.right_sousuo).performClick();
		rows(search, 2);
		((SearchActivity) search).loadMore();
		toast("没有更多了");
		((EditText) search.findViewById(R.id.btnSearch)).setText("标点");
		search.findViewById(R.id.right_sousuo).performClick();
		assertTrue(texts(row(rows(search, 1), 0)).get(0).contains("标点符号"));

		list.findViewById(R.id.right_sousuo_text).performClick();
		Activity again = next();
		// Reopening search shows the saved terms, newest first: "标点" is row 0 of two.
		assertEquals(View.VISIBLE, again.findViewById(R.id.text).getVisibility());
		ListView history = rows(again, 2);
		assertEquals(Arrays.asList("标点"), texts(row(history, 0)));
		// A praise of 902 by user 1 is added before the saved term runs again, so the detail
		// opened from the results must already show it as praised.
		server.data().getAsJsonArray("praises").add(JsonParser.parseString("{userid: 1, questionid: 902}"));
		// Clicking a saved term runs its search again, and the history list empties at once.
		history.performItemClick(row(history, 0), 0, 0);
		// The list is told at once that the history it shows is gone.
		assertEquals(0, history.getCount());
		Activity praised = open(rows(again, 1), 0);
		assertTrue(praised instanceof DailyQuestionDetailActivity);
		assertEquals("已赞", text(praised, R.id.dianzan_text));
		praised.findViewById(R.id.dianzan_button).performClick();
		toast("已点赞");
	}

	/** The list of the collection tab of the type given, once it shows count rows. */
	private static ListView tab(FragmentActivity sc, Class<?> type, int count) {
		// The fragments are scanned on every poll because the pager creates tab fragments only
		// when they are needed; the last fragment of the type with a view wins.
		ListView[] lv = new ListView[1];
		waitFor(() -> {
			for (Fragment f : sc.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					lv[0] = f.getView().findViewById(R.id.lv);
				}
			}
			return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter().getCount() == count;
		});
		return lv[0];
	}

	@Test
	public void collectionsListEachSubjectsQuestionsOfTheUserAndOpenTheirDetail() {
		// User 1 collected 901 under subid 1 and 903 under subid 2. User 2's 902 must not show, so
		// each tab lists one row.
		server.data().add("collections", JsonParser.parseString("[{userid: 1, questionid: 901, subid: 1},"
				+ " {userid: 1, questionid: 903, subid: 2}, {userid: 2, questionid: 902, subid: 1}]"));
		main = login("13800000001", "123456");
		main.findViewById(R.id.wode_button).performClick();
		main.findViewById(R.id.button3).performClick();
		FragmentActivity sc = (FragmentActivity) next();
		assertTrue(texts(row(tab(sc, ScYuwenFragment.class, 1), 0)).contains("每日一题：下列句子中成语使用恰当的一项"));
		((ViewPager) sc.findViewById(R.id.id_vp)).setCurrentItem(1);
		Activity question = open(tab(sc, ScShuxueActivity.class, 1), 0);
		assertEquals("数学每日一题", text(question, R.id.title));
		assertEquals("已收藏", text(question, R.id.shoucang_text));
	}
}
