/*
 * Drives the profile screens of the app under Robolectric against the fake server from AppRun. It
 * checks that each change made from the 我的 tab reaches the server data, the stored preferences and
 * the screens shown after logging in again. The helpers build on each other: my logs in and
 * switches to the 我的 tab, open clicks one item there and returns the screen it starts, and relogin
 * exits through a new user screen and then calls my again. Tests read and edit server.data()
 * directly; its users array holds the student at index 0 and the teacher at index 1.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.user.ChangeNameActivity_;
import com.pelviza.activity.user.ChangePasswodActivity_;
import com.pelviza.activity.user.ChangePhoneNumActivity_;
import com.pelviza.activity.user.UserActivity_;
import com.pelviza.activity.user.YjfkActivity_;
import com.pelviza.activity.user.YqmActivity_;
import com.pelviza.utils.LZDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppRun {
	/**
	 * Phone numbers of the two seeded accounts. Both log in with the password 123456, which my
	 * always passes.
	 */
	private static final String STUDENT = "13800000001", TEACHER = "13900000002";

	/**
	 * Returns the i-th member of the server's users array itself, not a copy (Gson hands back the
	 * stored element). Tests can therefore check what a request saved, and can also change a user
	 * before the app asks for it.
	 */
	private JsonObject user(int i) {
		return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
	}

	/** Logs in; returns the main screen on its 我的 tab. */
	private Activity my(String phone) {
		Activity main = login(phone, "123456");
		// Switching tabs is handled asynchronously. step lets the switch take effect before the
		// caller looks up views on the tab.
		main.findViewById(R.id.wode_button).performClick();
		step();
		return main;
	}

	/** Logs in and opens an item of the 我的 tab. */
	private Activity open(String phone, int item) {
		// item must be a view on the 我的 tab that starts a screen; next yields that screen.
		my(phone).findViewById(item).performClick();
		return next();
	}

	/** Logs out through the user screen and logs in again. */
	private Activity relogin(String phone) {
		// The exit button is taken from a freshly built user screen, so relogin works wherever a
		// test stands. next consumes the screen that exiting starts before the login.
		build(UserActivity_.class).findViewById(R.id.exit).performClick();
		next();
		return my(phone);
	}

	private static Activity build(Class<? extends Activity> screen) {
		// setup runs the full create, start and resume sequence, so the returned screen has its
		// views inflated and ready to be clicked.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String wrongCode(String code) {
		// Gives a six-digit code that always differs from the sent one. A sent code of 000000
		// yields 111111; any other sent code yields 000000.
		return "000000".equals(code) ? "111111" : "000000";
	}

	@Test
	public void newNicknameShowsInTheUserScreenTheMyTabAndAfterTheNextLogin() {
		Activity user = open(STUDENT, R.id.button1);
		user.findViewById(R.id.user_name_rt).performClick();
		Activity name = next();
		// The name field opens holding the stored nickname.
		assertEquals("小明", text(name, R.id.name_num));
		type(name, R.id.name_num, "明明");
		name.findViewById(R.id.full_check).performClick();
		// The name screen finishes only once the save is done. The new name is then read from a
		// new user screen and, after relogin, from the 我的 tab's img_text.
		waitFor(name::isFinishing);
		assertEquals("明明", text(build(UserActivity_.class), R.id.user_name));
		assertEquals("明明", text(relogin(STUDENT), R.id.img_text));
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneThenTheNewOneLogsIn() {
		Activity user = open(STUDENT, R.id.button1);
		user.findViewById(R.id.user_pass_rt).performClick();
		Activity pass = next();
		type(pass, R.id.old_pass_num, "654321");
		type(pass, R.id.new_pass_num, "abc123");
		type(pass, R.id.new_pass_num2, "abc123");
		pass.findViewById(R.id.full_check).performClick();
		// The wrong old password is refused by toast and the screen stays open. The same fields
		// are reused, with only the old password corrected.
		toast("原密码错误");
		type(pass, R.id.old_pass_num, "123456");
		pass.findViewById(R.id.full_check).performClick();
		waitFor(pass::isFinishing);
		// Besides the server, the new password is written to the local "user" preferences.
		assertEquals("abc123", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", ""));
		// The old password must now fail, and the new one must reach the main screen.
		loginRefused(STUDENT, "123456");
		assertTrue(login(STUDENT, "abc123") instanceof UserMainActivity_);
	}

	@Test
	public void phoneChangeRefusesAWrongCodeThenTheNewNumberShowsAndLogsIn() {
		Activity user = open(STUDENT, R.id.button1);
		user.findViewById(R.id.user_phone_rt).performClick();
		Activity phone = next();
		type(phone, R.id.phone_et, "13700000009");
		phone.findViewById(R.id.yzm_bt).performClick();
		// The code is known only once the fake server records it in smsCodes, keyed by the new
		// number.
		waitFor(() -> server.smsCodes.containsKey("13700000009"));
		type(phone, R.id.yzm_et, wrongCode(server.smsCodes.get("13700000009")));
		phone.findViewById(R.id.right_title_text).performClick();
		toast("验证码错误");
		// A separate user screen still shows the old number, so the failed attempt saved nothing.
		assertEquals(STUDENT, text(build(UserActivity_.class), R.id.user_phone));
		type(phone, R.id.yzm_et, server.smsCodes.get("13700000009"));
		phone.findViewById(R.id.right_title_text).performClick();
		waitFor(phone::isFinishing);
		assertEquals("13700000009", text(build(UserActivity_.class), R.id.user_phone));
		// The new number also replaces the stored username preference.
		assertEquals("13700000009", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", ""));
		relogin("13700000009");
		// The session after relogin must belong to the new number.
		assertEquals("13700000009", app().getCurrentUser().getMobilephone());
	}

	/** Waits until the view shows a picture of that size. */
	private static void shows(ImageView view, int width, int height) {
		// Polls until the view holds a bitmap of exactly width by height. Each picture in the
		// avatar test has its own size, so the size tells which one is shown.
		waitFor(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
					&& ((BitmapDrawable) d).getBitmap().getHeight() == height;
		});
	}

	/** Answers the picture screen the avatar popup's button opens, then the crop screen with a crop of that size. */
	private static void cropped(Activity user, int button, Intent answer, int size) {
		// The avatar row opens a popup; button picks the camera or the gallery path.
		user.findViewById(R.id.user_logo_rt).performClick();
		popup().getContentView().findViewById(button).performClick();
		// The screen the popup started is answered as if the picker had returned answer with
		// RESULT_OK.
		shadowOf(user).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, answer);
		Intent crop = shadowOf(app()).getNextStartedActivity();
		// After the picker's result, the app must start the system crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A cancelled crop is delivered first. The later OK result for the same crop intent must
		// still be taken, so a cancel must not break the flow.
		shadowOf(user).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
		// The crop result carries a square bitmap of the given size in the "data" extra.
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
		shows((ImageView) user.findViewById(R.id.img_title), size, size);
	}

	@Test
	public void cameraAndGalleryCropsAreUploadedAndShownAsTheAvatar() throws Exception {
		// Marks external storage as mounted, so the app can write its picture files under
		// Robolectric's external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File machineSdcard = new File("/sdcard/myHead/myhead.jpg");
		// The literal /sdcard path is checked before and after the test. An unchanged lastModified
		// shows the app never wrote there.
		long untouched = machineSdcard.lastModified();
		Activity user = open(STUDENT, R.id.button1);
		File photo = new File(Environment.getExternalStorageDirectory(), "myhead.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The photo is 48 by 32, unlike either square crop, so shows cannot mistake it for a
			// crop.
			Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		cropped(user, R.id.btn_take_photo, new Intent(), 30);
		// The upload is done once the session's user has a headfile. That name must match the
		// server's user record and be a key in the server's files.
		waitFor(() -> !app().getCurrentUser().getHeadfile().isEmpty());
		String headfile = user(0).get("headfile").getAsString();
		assertEquals(headfile, app().getCurrentUser().getHeadfile());
		assertTrue(server.data().getAsJsonObject("files").has(headfile));
		// Saving the avatar leaves the user screen open.
		assertFalse(user.isFinishing());
		// After logging in again, the 我的 tab shows the 30 by 30 crop.
		shows((ImageView) relogin(STUDENT).findViewById(R.id.img_title), 30, 30);

		user = build(UserActivity_.class);
		// The gallery pass answers with the written photo's file URI and crops to 40, so its
		// picture can be told from the first one.
		cropped(user, R.id.btn_pick_photo, new Intent().setData(Uri.fromFile(photo)), 40);
		// headfile still holds the first upload's name, so a change in the server record proves a
		// second upload happened.
		waitFor(() -> !headfile.equals(user(0).get("headfile").getAsString()));
		assertEquals(untouched, machineSdcard.lastModified());
		shows((ImageView) relogin(STUDENT).findViewById(R.id.img_title), 40, 40);
		shows((ImageView) build(UserActivity_.class).findViewById(R.id.img_title), 40, 40);
	}

	@Test
	public void studentSetsSchoolAndTypeShownOnReturnAndAfterTheNextLogin() {
		Activity data = open(STUDENT, R.id.button2);
		// The starting school and type come from the student's seeded record.
		assertEquals(Arrays.asList("第一中学", "理科"), Arrays.asList(text(data, R.id.school_text), text(data, R.id.kemu_text)));
		data.findViewById(R.id.select_sch_bt).performClick();
		Activity picker = next();
		// Province, city and district each take their first entry. The school takes entry 1, which
		// the next screen shows as 实验中学.
		for (int id : new int[] { R.id.sheng_bt, R.id.shi_bt, R.id.qu_bt }) {
			pick(picker, id, 0);
		}
		pick(picker, R.id.school_bt, 1);
		// Confirming the picker leads back to a data screen that shows the chosen school.
		picker.findViewById(R.id.right_title_text).performClick();
		Activity back = next();
		assertEquals("实验中学", text(back, R.id.school_text));
		// The type is set to option 0. The screen closes only after saving, and the values are
		// then read back on a new screen after relogin.
		pick(back, R.id.select_type_bt, 0);
		back.findViewById(R.id.right_title_text).performClick();
		waitFor(back::isFinishing);

		relogin(STUDENT).findViewById(R.id.button2).performClick();
		Activity again = next();
		assertEquals(Arrays.asList("实验中学", "文科"), Arrays.asList(text(again, R.id.school_text), text(again, R.id.kemu_text)));
	}

	@Test
	public void teacherSetsTheSubjectKeepingTheSchool() {
		Activity data = open(TEACHER, R.id.button2);
		assertEquals("语文", text(data, R.id.kemu_text));
		// Option 2 gives 英语. After saving, the teacher's record gets the new subject, its school
		// is unchanged, and the session's user is updated without a new login.
		pick(data, R.id.select_type_bt, 2);
		data.findViewById(R.id.right_title_text).performClick();
		waitFor(data::isFinishing);
		assertEquals("英语", user(1).get("subname").getAsString());
		assertEquals("第一中学", user(1).get("schoolname").getAsString());
		assertEquals("英语", app().getCurrentUser().getSubname());
	}

	@Test
	public void studentEntersAnExistingTeachersCodeShownAfterTheNextLogin() {
		Activity yqm = open(STUDENT, R.id.button4);
		// A code that no teacher holds is refused. A fresh code screen still shows the entry
		// field, so nothing was saved.
		type(yqm, R.id.yqm_num, "T99999");
		yqm.findViewById(R.id.right_title_text_left).performClick();
		toast("邀请码不存在");
		assertEquals(View.VISIBLE, build(YqmActivity_.class).findViewById(R.id.yqm_num).getVisibility());
		// T00002 is the teacher's code, as the next test shows on the teacher's own code screen.
		type(yqm, R.id.yqm_num, "T00002");
		yqm.findViewById(R.id.right_title_text_left).performClick();
		waitFor(yqm::isFinishing);

		relogin(STUDENT).findViewById(R.id.button4).performClick();
		Activity again = next();
		// Once a code is set, the entry field is hidden and the code is shown as text.
		assertEquals(View.GONE, again.findViewById(R.id.yqm_num).getVisibility());
		assertEquals("T00002", text(again, R.id.yqm_text));
	}

	@Test
	public void teacherSeesTheOwnCodeAndTheStudentsWhoEnteredItWithWhatTheySpent() {
		// Makes the student (users entry 0) one of the teacher's invitees.
		user(0).addProperty("initcode", "T00002");
		for (String mode : new String[] { "解锁试题", "解锁试卷", null }) {
			JsonObject r = new JsonObject();
			r.addProperty("userid", 1);
			// Three records for user 1: two unlocks of 5 coins each and one with no mode and a
			// count of 100. The row's +10 shows that only the two unlocks are summed (5 + 5).
			r.addProperty("currencyCount", mode == null ? 100 : 5);
			r.addProperty("currencyMode", mode);
			server.data().getAsJsonArray("currency").add(r);
		}
		Activity main = my(TEACHER);
		main.findViewById(R.id.button4).performClick();
		assertEquals("T00002", text(next(), R.id.yqm_text));
		// button9 opens the invitee list. Its adapter is set only after the list request returns,
		// hence the wait.
		main.findViewById(R.id.button9).performClick();
		Activity list = next();
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("王明", STUDENT, "+10"), texts(lv.getAdapter().getView(0, null, lv)));
	}

	@Test
	public void feedbackIsKeptWithTheVersionAndTheUserOrAGuest() {
		Activity yjfk = open(STUDENT, R.id.button7);
		yjfk.findViewById(R.id.right_title_text_left).performClick();
		// Empty content is refused before any request is made.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(yjfk, R.id.text, "希望多些听力题");
		yjfk.findViewById(R.id.right_title_text_left).performClick();
		waitFor(yjfk::isFinishing);

		// After logging out, feedback sent from a newly built screen is stored as a guest's.
		build(UserActivity_.class).findViewById(R.id.exit).performClick();
		next();
		Activity guest = build(YjfkActivity_.class);
		type(guest, R.id.text, "好用");
		guest.findViewById(R.id.right_title_text_left).performClick();
		waitFor(guest::isFinishing);
		// The student's entry keeps userid 1 and the guest's keeps 0, each with version name 1.0.
		// The regex strips the time field because its value changes from run to run.
		assertEquals("[{\"userid\":1,\"content\":\"希望多些听力题\",\"versionname\":\"1.0\"},"
				+ "{\"userid\":0,\"content\":\"好用\",\"versionname\":\"1.0\"}]",
				server.data().getAsJsonArray("suggestions").toString().replaceAll(",\"time\":\\d+", ""));
	}

	@Test
	public void updateCheckSaysSoOrOffersTheDownloadCheckedAsAtLaunch() {
		Activity version = open(STUDENT, R.id.button8);
		// While the server's verCode is unchanged, the check reports that the app is current.
		version.findViewById(R.id.version_bt).performClick();
		toast("当前已是最新版本");
		server.data().getAsJsonObject("version").addProperty("verCode", 2);
		version.findViewById(R.id.version_bt).performClick();
		LZDialog update = dialog("版本更新");
		// The update message must not print any field as null.
		assertFalse(update.getContent_str(), update.getContent_str().contains("null"));
		update.getRight_Butoon().performClick();
		// Accepting the update ends in a verification-failure toast, with no apk left at the
		// update path.
		toast("安装包校验失败");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "zuv/update/zuv-android-2.apk").exists());
		// An answer that is no object, or one without data, closes the loading dialog and nothing more.
		for (Object answer : new Object[] { "", Map.of("result", 0) }) {
			server.route("/sysAppversion/api/sysAppVersion", req -> answer);
			version.findViewById(R.id.version_bt).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void formsRefuseEmptyAndMismatchedInputAndARegisteredPhone() {
		// A login gives the forms a session. Each form is then built directly and submitted empty
		// or with bad values.
		login(STUDENT, "123456");
		build(ChangeNameActivity_.class).findViewById(R.id.full_check).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		Activity pass = build(ChangePasswodActivity_.class);
		pass.findViewById(R.id.full_check).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.old_pass_num, "123456");
		type(pass, R.id.new_pass_num, "abc123");
		type(pass, R.id.new_pass_num2, "abc124");
		pass.findViewById(R.id.full_check).performClick();
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		Activity phone = build(ChangePhoneNumActivity_.class);
		phone.findViewById(R.id.yzm_bt).performClick();
		toast("请输入手机号");
		// A ten-digit number is refused for its length.
		type(phone, R.id.phone_et, "1370000000");
		phone.findViewById(R.id.yzm_bt).performClick();
		toast("请输入11位手机号");
		// The teacher's number is refused as already registered.
		type(phone, R.id.phone_et, TEACHER);
		phone.findViewById(R.id.yzm_bt).performClick();
		toast("该手机号已注册");
		phone.findViewById(R.id.right_title_text).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		build(YqmActivity_.class).findViewById(R.id.right_title_text_left).performClick();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		// None of these refusals sent a code or changed the student's password.
		assertTrue(server.smsCodes.isEmpty());
		assertEquals("123456", user(0).get("password").getAsString());
	}
}
