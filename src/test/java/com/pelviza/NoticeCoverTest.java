/*
 * Checks the home tab's notice list and the cover purchase screen against the test server. Notice
 * rows show a subject image and a text colour for their read state; opening one marks it read on
 * the server, and the list recolours when it resumes. The covers() helper waits until the cover
 * name, its bitmap and the private coin count have all loaded. The buy popup is then driven with
 * enough coins, too few, an already bought subject, missing subject data and a guest. The last
 * test drives the big-image cache and loader without a context or a view.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelviza.activity.GongGaoSecondActivity_;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.ReserveLastActivity;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.utils.BitmapCache_manageBigImg;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.ImageLoaderTask_manageBigImg;
import com.pelviza.utils.LZDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

/** The home tab's notices and covers. */
public class NoticeCoverTest extends AppRun {

	private static int colour(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.text_id)).getCurrentTextColor();
	}

	/** The popup to buy a subject's cover. */
	private static View buyPopup() {
		// The latest popup is the one the last subject tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void buyNow() {
		buyPopup().findViewById(R.id.buy_now1).performClick();
	}

	/**
	 * Opens the covers from the home tab and waits for the cover, its picture and the user's coins
	 * (which the screen keeps without showing).
	 */
	private static Activity covers(Activity main, int coins) {
		main.findViewById(R.id.yuding).performClick();
		Activity covers = next();
		assertTrue(covers instanceof ReserveLastActivity);
		// The name, picture and coin count arrive separately, so all three are awaited together;
		// the coin count is read from a private field by reflection.
		waitFor(() -> "2024高考押题卷".equals(text(covers, R.id.tv_name))
				&& covers.findViewById(R.id.imageview).getBackground() instanceof BitmapDrawable
				&& (int) ReflectionHelpers.getField(covers, "currency") == coins);
		return covers;
	}

	@Test
	public void noticesShowTypeAndReadStateAndOpeningOneMarksItRead() {
		Activity main = login("13800000001", "123456");
		main.findViewById(R.id.gonggao).performClick();
		Activity notices = next();
		ListView lv = rows(notices, 2);
		assertEquals(R.drawable.yuwen_gonggao, image(row(lv, 0), R.id.img));
		assertEquals(R.drawable.shuxue_g, image(row(lv, 1), R.id.img));
		// Row 0 starts in #666666 and row 1 in #999999; after row 0 is read it turns #999999, so
		// that shade marks a read notice.
		assertEquals(Color.parseColor("#666666"), colour(lv, 0));
		assertEquals(Color.parseColor("#999999"), colour(lv, 1));

		Activity notice = open(lv, 0);
		assertTrue(notice instanceof GongGaoSecondActivity_);
		waitFor(() -> "语文押题卷开始预定".equals(text(notice, R.id.title_text_id)));
		assertTrue(text(notice, R.id.text_id).startsWith("2024 年高考语文押题卷开始预定"));
		// The expected date comes from DateUtil.getDate2 with the same time, so the test does not
		// fix the format.
		assertEquals(DateUtil.getDate2(notice, 1700000000000L), text(notice, R.id.date_text_id));
		JsonObject read = server.data().getAsJsonArray("notices").get(0).getAsJsonObject();
		waitFor(() -> read.get("isread").getAsInt() == 1);

		// The notices screen stays open under the notice, so its resume is called directly to make
		// it reload.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(notices);
		waitFor(() -> colour(lv, 0) == Color.parseColor("#999999"));
	}

	@Test
	public void buyingASubjectsCoverSpendsItsCoinsOnce() {
		student().addProperty("surplusexamcurrency", 20);
		Activity covers = covers(login("13800000001", "123456"), 20);
		// The introduction WebView loads the cover text for cover id 1 from the current host.
		assertEquals(app().getHost() + "/tsCoverInfo/api/getMobileCoverText?coverid=1",
				shadowOf((WebView) covers.findViewById(R.id.introduce)).getLastLoadedUrl());

		covers.findViewById(R.id.subject_shuxue).performClick();
		assertEquals("2024高考押题卷   数学  ￥15币", ((TextView) buyPopup().findViewById(R.id.content)).getText().toString());
		buyNow();
		// The cover is loaded again after buying: its picture comes anew.
		Object picture = covers.findViewById(R.id.imageview).getBackground();
		toast("订购成功");
		// 20 coins less the 15 price leaves 5.
		assertEquals(5, student().get("surplusexamcurrency").getAsInt());
		JsonObject spent = server.data().getAsJsonArray("currency").get(0).getAsJsonObject();
		assertEquals("订购数学押题卷", spent.get("currencyMode").getAsString());
		waitFor(() -> covers.findViewById(R.id.imageview).getBackground() != picture);
		covers.findViewById(R.id.subject_shuxue).performClick();
		assertEquals("您已经购买过了！", ShadowToast.getTextOfLatestToast());
		// The second tap is stopped in the app; the server records only one purchase.
		assertEquals(1, server.data().getAsJsonArray("coverBuys").size());
		// The 5 coins left do not buy 语文 at 15.
		waitFor(() -> (int) ReflectionHelpers.getField(covers, "currency") == 5);
		covers.findViewById(R.id.subject_yuwen).performClick();
		buyNow();
		assertEquals("余额不足", ((LZDialog) ShadowDialog.getLatestDialog()).getTitle_str());
	}

	@Test
	public void aSubjectWithoutItsCoverDataDoesNothing() {
		// No host yet: the cover data never comes.
		Robolectric.buildActivity(ReserveLastActivity.class).setup().get().findViewById(R.id.subject_yuwen).performClick();
		pointHosts();
		// Removing the third sub-cover leaves the yingyu button without data, so its tap must open
		// no popup.
		server.data().getAsJsonArray("covers").get(0).getAsJsonObject().getAsJsonArray("subCoverList").remove(2);
		Activity covers = Robolectric.buildActivity(ReserveLastActivity.class).setup().get();
		waitFor(() -> "2024高考押题卷".equals(text(covers, R.id.tv_name)));
		covers.findViewById(R.id.subject_yingyu).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void tooFewCoinsForACoverLeadToRecharge() {
		student().addProperty("surplusexamcurrency", 10);
		Activity covers = covers(login("13800000001", "123456"), 10);
		covers.findViewById(R.id.subject_yuwen).performClick();
		buyNow();
		LZDialog shortOf = (LZDialog) ShadowDialog.getLatestDialog();
		assertEquals("余额不足", shortOf.getTitle_str());
		// The right button leads to recharging; the covers screen finishes and the balance is
		// unchanged.
		shortOf.getRight_Butoon().performClick();
		assertTrue(next() instanceof PayOneActivity_);
		assertTrue(covers.isFinishing());
		assertEquals(10, student().get("surplusexamcurrency").getAsInt());
	}

	@Test
	public void guestSeesTheCoversButIsSentToLoginForNoticesAndBuying() {
		pointHosts();
		Activity main = Robolectric.buildActivity(UserMainActivity_.class).setup().get();
		main.findViewById(R.id.gonggao).performClick();
		assertTrue(next() instanceof LoginActivity);
		// A guest sees the covers with 0 coins, but buying sends them to login.
		Activity covers = covers(main, 0);
		covers.findViewById(R.id.subject_yingyu).performClick();
		buyNow();
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void aGifPictureIsKeptReadableAndALoadWithoutAViewEndsQuietly() throws Exception {
		// Storage is mounted so the cache can write its files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JsonObject files = server.data().getAsJsonObject("files");
		// The gif name is served with the png's bytes.
		files.add("cover-1.gif", files.get("cover-1.png"));
		String url = host() + "/sysFile/api/file?filename=cover-1.gif";
		assertEquals(8, new BitmapCache_manageBigImg(null, "main_banner", 500).query(url).getWidth());
		files.remove("cover-1.gif");
		// With the file gone from the server, a new cache still returns the 8-pixel-wide picture,
		// so the first query kept it locally.
		assertEquals(8, new BitmapCache_manageBigImg(null, "main_banner", 500).query(url).getWidth());

		// A null ImageView: the task must still reach FINISHED without failing.
		AsyncTask<ImageView, Void, ?> load = new ImageLoaderTask_manageBigImg(null, 500, "main_banner").execute((ImageView) null);
		waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
	}
}
