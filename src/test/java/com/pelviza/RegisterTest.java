/*
 * Walks the sign-up and forgotten-password paths that start from the login screen, against the
 * fake server from AppRun. The helpers are shared by the tests: chooser opens the register choice
 * screen from a new login screen, pickSchool drives a school picker through its ordering rules and
 * confirms, and codeSent types a number and waits for the code request's answer. Each test reads
 * the code the server recorded in smsCodes, finishes the form and then logs in with the new
 * credentials. Tests that build a screen directly call pointHosts first, as chooser does.
 */
package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.activity.forgot.ForgotActivity_;
import com.pelviza.activity.forgot.ForgotSecondActivity_;
import com.pelviza.activity.register.RegisterActivity_;
import com.pelviza.activity.register.RigisterUserActivity;
import com.pelviza.activity.register.StuGetSchActivity_;
import com.pelviza.activity.register.StuRigisterActivity_;
import com.pelviza.activity.register.TchGetSchActivity_;
import com.pelviza.activity.register.TeacherRigisterActivity_;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppRun {

	/**
	 * Province, city, district and school, each opening only after the one above it; a district
	 * picked again drops the school picked under it.
	 */
	private void pickSchool(Activity picker) {
		picker.findViewById(R.id.qu_bt).performClick();
		// Picking the district before the province and city is refused.
		toast("选择信息不完整");
		// After the first school is picked, the district is picked once more. That second district
		// pick drops the school, which is why StaticData.sch_bean is null before the school is
		// picked again.
		for (int id : new int[] { R.id.sheng_bt, R.id.shi_bt, R.id.qu_bt, R.id.school_bt, R.id.qu_bt }) {
			pick(picker, id, 0);
		}
		assertNull(StaticData.sch_bean);
		pick(picker, R.id.school_bt, 0);
		assertEquals("第一中学", text(picker, R.id.school_bt));
		picker.findViewById(R.id.right_title_text).performClick();
	}

	private Activity codeSent(Activity form, String phone) {
		type(form, R.id.phone_et, phone);
		// Clearing the toast record ensures the toast waited for next can only come from this
		// request.
		ShadowToast.reset();
		form.findViewById(R.id.yzm_bt).performClick();
		// The answer's toast, so that it cannot come after the next toast the test waits for.
		toast("成功");
		return form;
	}

	private Activity chooser() {
		pointHosts();
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.register_bt).performClick();
		Activity chooser = next();
		assertTrue(chooser instanceof RegisterActivity_);
		return chooser;
	}

	@Test
	public void studentRegistersWithSchoolAndTypeThenLogsIn() {
		chooser().findViewById(R.id.register_button_stu).performClick();
		Activity form = next();
		assertTrue(form instanceof StuRigisterActivity_);
		form.findViewById(R.id.stu_school_bt).performClick();
		Activity picker = next();
		assertTrue(picker instanceof StuGetSchActivity_);
		pickSchool(picker);
		form = next();
		assertEquals("第一中学", text(form, R.id.stu_school_bt));
		pick(form, R.id.type_bt, 1);
		assertEquals("理科", text(form, R.id.type_bt));
		form.findViewById(R.id.radiostu).performClick();
		codeSent(form, "13700000003");
		// The leading x makes the code wrong. The mismatch toast comes first and the code toast
		// only after the passwords match, so the form checks passwords before the code.
		type(form, R.id.yzm_et, "x" + server.smsCodes.get("13700000003"));
		type(form, R.id.password_et, "abc123");
		type(form, R.id.password_second_et, "abc124");
		form.findViewById(R.id.right_title_text).performClick();
		toast("2次密码不一致");
		type(form, R.id.password_second_et, "abc123");
		form.findViewById(R.id.right_title_text).performClick();
		toast("验证码错误");
		type(form, R.id.yzm_et, server.smsCodes.get("13700000003"));
		form.findViewById(R.id.right_title_text).performClick();
		// Success shows an LZDialog; its right button leads back to the login screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LZDialog);
		((LZDialog) ShadowDialog.getLatestDialog()).getRight_Butoon().performClick();
		assertTrue(next() instanceof LoginActivity);
		assertTrue(login("13700000003", "abc123") instanceof UserMainActivity_);
		// The new account logs in as a student at the school picked above.
		assertEquals("student", app().getCurrentUser().getRolekey());
		assertEquals("第一中学", app().getCurrentUser().getSchoolname());
	}

	@Test
	public void formRulesRefuseEmptyFieldsAndARegisteredPhone() {
		pointHosts();
		Activity form = Robolectric.buildActivity(StuRigisterActivity_.class).setup().get();
		form.findViewById(R.id.right_title_text).performClick();
		// An empty form is refused before any rule for a single field is checked.
		toast("注册信息不完整");
		type(form, R.id.phone_et, "123");
		form.findViewById(R.id.yzm_bt).performClick();
		toast("请输入11位手机号");
		type(form, R.id.phone_et, "13800000001");
		form.findViewById(R.id.yzm_bt).performClick();
		toast("该手机号已注册");
		// Neither refused number caused a code to be sent.
		assertTrue(server.smsCodes.isEmpty());
	}

	@Test
	public void teacherRegistersThroughTheChooserAndGetsAnInvitationCode() {
		chooser().findViewById(R.id.register_button_teh).performClick();
		Activity form = next();
		assertTrue(form instanceof TeacherRigisterActivity_);
		form.findViewById(R.id.school_type).performClick();
		Activity picker = next();
		assertTrue(picker instanceof TchGetSchActivity_);
		pickSchool(picker);
		// 锦江区 has no schools: none of 武侯区's is offered.
		pick(picker, R.id.qu_bt, 1);
		// The popup current before the click is kept for comparison. If the same popup is still
		// current afterwards, no school list was opened.
		PopupWindow before = popup();
		picker.findViewById(R.id.school_bt).performClick();
		toast("暂无学校");
		step();
		assertSame(before, popup());
		// With the district set back to entry 0, picking a school returns to the form, which next
		// yields.
		pick(picker, R.id.qu_bt, 0);
		pick(picker, R.id.school_bt, 0);
		form = next();
		assertEquals("第一中学", text(form, R.id.school_type));
		pick(form, R.id.teacher_type, 1);
		assertEquals("数学", text(form, R.id.teacher_type));
		codeSent(form, "13600000004");
		type(form, R.id.yzm_et, server.smsCodes.get("13600000004"));
		type(form, R.id.password_et, "t12345");
		type(form, R.id.password_second_et, "t12345");
		form.findViewById(R.id.right_title_text).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LZDialog && ShadowDialog.getLatestDialog().isShowing());
		LZDialog dialog = (LZDialog) ShadowDialog.getLatestDialog();
		// The success dialog shows the invitation code the server assigned. The later login's
		// initcode confirms it is T00003.
		assertTrue(dialog.getContent_str(), dialog.getContent_str().contains("T00003"));
		dialog.getRight_Butoon().performClick();
		assertTrue(next() instanceof LoginActivity);
		assertTrue(login("13600000004", "t12345") instanceof UserMainActivity_);
		assertEquals("T00003", app().getCurrentUser().getInitcode());
	}

	@Test
	public void plainRegisterFormSendsTheCodeAndRegisters() {
		pointHosts();
		Activity form = Robolectric.buildActivity(RigisterUserActivity.class).setup().get();
		form.findViewById(R.id.radiostu).performClick();
		codeSent(form, "13700000005");
		type(form, R.id.yzm_et, server.smsCodes.get("13700000005"));
		type(form, R.id.password_et, "abc123");
		type(form, R.id.password_second_et, "abc123");
		form.findViewById(R.id.right_title_text).performClick();
		// This form's success dialog is not dismissed before logging in, and the account works at
		// once.
		dialog("注册成功");
		assertTrue(login("13700000005", "abc123") instanceof UserMainActivity_);
		assertEquals("student", app().getCurrentUser().getRolekey());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		pointHosts();
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.password_bt).performClick();
		Activity forgot = next();
		assertTrue(forgot instanceof ForgotActivity_);
		codeSent(forgot, "13800000001");
		// As in ProfileTest's wrongCode, the entered code always differs from the sent one: 111111
		// if the sent code is 000000, else 000000.
		type(forgot, R.id.yzm_et, "000000".equals(server.smsCodes.get("13800000001")) ? "111111" : "000000");
		forgot.findViewById(R.id.right_title_text).performClick();
		toast("验证码错误");
		type(forgot, R.id.yzm_et, server.smsCodes.get("13800000001"));
		forgot.findViewById(R.id.right_title_text).performClick();
		Activity second = next();
		assertTrue(second instanceof ForgotSecondActivity_);
		type(second, R.id.password_et, "new123");
		type(second, R.id.password_second_et, "new123");
		second.findViewById(R.id.right_title_text).performClick();
		waitFor(second::isFinishing);

		// After the reset, the old password is refused and the new one logs in as user id 1.
		loginRefused("13800000001", "123456");
		assertTrue(login("13800000001", "new123") instanceof UserMainActivity_);
		assertEquals(1, StaticData.UserId);
	}
}
