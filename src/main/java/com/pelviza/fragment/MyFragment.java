/*
 * Builds the account screen: onCreateView inflates the layout, binds its rows to one shared click
 * handler and starts loading the avatar when a user id is set. onResume posts a refresh that
 * switches between the logged-out layout (login and register buttons) and the logged-in layout
 * (name text, avatar, role-dependent row), because login state lives in static StaticData fields
 * that other screens change. Avatar loading picks a server URL from StaticData.user_img_path or
 * the current user's headfile, or falls back to a local myhead.jpg under path. When the headfile
 * URL is used, a background thread also downloads the image and saves it to that file. MyClick
 * sends each row to its activity, routing logged-out users to LoginActivity for rows that need an
 * account.
 */
package com.pelviza.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.R;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.activity.payManager.PayManagerActivity_;
import com.pelviza.activity.register.StuRigisterActivity_;
import com.pelviza.activity.sc.ScActivity_;
import com.pelviza.activity.user.AppVersionActivity_;
import com.pelviza.activity.user.SchoolDataActivity_;
import com.pelviza.activity.user.TuiGuangActivity_;
import com.pelviza.activity.user.UserActivity_;
import com.pelviza.activity.user.YjfkActivity_;
import com.pelviza.activity.user.YqmActivity_;
import com.pelviza.activity.user.YqmTeacherActivity_;
import com.pelviza.util.bean.User;
import com.pelviza.utils.RoundedImageView;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.ToolImage;
import com.pelviza.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.androidannotations.annotations.EFragment;

@EFragment
public class MyFragment extends BaseFragment {

	private RoundedImageView img_title;
	private TextView img_text;
	private RelativeLayout button1;
	private RelativeLayout button2;
	private RelativeLayout button3;
	private RelativeLayout button4;
	private RelativeLayout button5;
	private RelativeLayout button6;
	private RelativeLayout button7;
	private RelativeLayout button8;
	private RelativeLayout button9;
	private LinearLayout linear;
	private Button register;
	private Button login;
	/**
	 * Set by setPicToView to the full path of the avatar file it writes.
	 */
	private String PIC_PATH;
	/**
	 * Kept as a field so the anonymous button listeners in dialogLog can dismiss it.
	 */
	Dialog dialog;

	/**
	 * Static, so every instance, the local decode and the background save all use the value from
	 * the latest onCreateView.
	 */
	private static String path;// 应用的文件夹中的 myHead/，在 onCreateView 中设置，与 UserActivity 相同
	private Bitmap head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before onResume runs setUsetTitlePic. For example, a files dir of
		// /data/x/files gives /data/x/files/myHead/.
		path = m_context.getFilesDir() + "/myHead/";
		// Inflated without a parent, so the container does not apply the root's layout_*
		// attributes.
		View view = LayoutInflater.from(m_context).inflate(
				R.layout.my_frag_view, null);
		img_title = (RoundedImageView) view.findViewById(R.id.img_title);
		img_text = (TextView) view.findViewById(R.id.img_text);
		button1 = (RelativeLayout) view.findViewById(R.id.button1);
		button2 = (RelativeLayout) view.findViewById(R.id.button2);
		button3 = (RelativeLayout) view.findViewById(R.id.button3);
		button4 = (RelativeLayout) view.findViewById(R.id.button4);
		button5 = (RelativeLayout) view.findViewById(R.id.button5);
		button6 = (RelativeLayout) view.findViewById(R.id.button6);
		button7 = (RelativeLayout) view.findViewById(R.id.button7);
		button8 = (RelativeLayout) view.findViewById(R.id.button8);
		button9 = (RelativeLayout) view.findViewById(R.id.button9);
		linear = (LinearLayout) view.findViewById(R.id.linear);
		register = (Button) view.findViewById(R.id.register);
		login = (Button) view.findViewById(R.id.login);

		// One listener instance serves all eleven views; MyClick tells them apart by view id.
		MyClick listener = new MyClick();
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);
		button4.setOnClickListener(listener);
		button5.setOnClickListener(listener);
		button6.setOnClickListener(listener);
		button7.setOnClickListener(listener);
		button8.setOnClickListener(listener);
		register.setOnClickListener(listener);
		login.setOnClickListener(listener);
		button9.setOnClickListener(listener);
		// A UserId of 0 means no one is logged in; the same test gates onResume and most clicks.
		if (StaticData.UserId == 0) {

			button9.setVisibility(View.GONE);
		} else {
			if (button9 != null) {
				// button9 is shown only for logged-in non-students; onResume sets it again after a
				// login or logout made on another screen.
				if (m_application.isStudent()) {

					button9.setVisibility(View.GONE);
				} else {

					button9.setVisibility(View.VISIBLE);
				}

			}

			// Dereferenced without a null check, so a non-zero UserId is expected to come with a
			// current user.
			User user = m_application.getCurrentUser();
			// The avatar URL is host + "/sysFile/api/file?filename=" + the file name, e.g.
			// headfile "a.jpg" gives host/sysFile/api/file?filename=a.jpg.
			String url = m_application.getHost()
					+ "/sysFile/api/file?filename=" + user.getHeadfile();
			ToolImage.getInstance(m_context).displayImage(url, img_title);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting to a Handler created on the main thread defers the refresh until after onResume
		// returns, on the same thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (StaticData.UserId == 0) {
					img_text.setVisibility(View.GONE);
					linear.setVisibility(View.VISIBLE);
					button9.setVisibility(View.GONE);
				} else {
					// 登录了 显示昵称 昵称都没有显示手机号
					img_text.setVisibility(View.VISIBLE);
					linear.setVisibility(View.GONE);
					button9.setVisibility(m_application.isStudent() ? View.GONE : View.VISIBLE);

					// Fallback order: static nick name, then the user's nickname, then the mobile
					// phone, else empty text. For example, no static nick name and no nickname but
					// phone 123 shows 123.
					if (Utils.isNotEmpty(StaticData.user_nick_name)) {
						img_text.setText(StaticData.user_nick_name);
					} else if (Utils.isNotEmpty(m_application.getCurrentUser()
							.getNickname())) {
						img_text.setText(m_application.getCurrentUser()
								.getNickname());
					} else if (Utils.isNotEmpty(m_application.getCurrentUser()
							.getMobilephone())) {
						img_text.setText(m_application.getCurrentUser()
								.getMobilephone());
					} else {
						img_text.setText("");
					}
					setUsetTitlePic(); // 加载头部头像
				}
			}
		});

	}

	/**
	 * Blocking network read, so it must run off the main thread, as the thread in setUsetTitlePic
	 * does. Returns null on a malformed URL, an I/O failure or data BitmapFactory cannot decode.
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			InputStream in = myFileURL.openStream();
			bitmap = BitmapFactory.decodeStream(in);

			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 加载头部头像
	 */
	private void setUsetTitlePic() {
		try {
			// In this branch nothing is downloaded: a server path is shown if present, otherwise
			// only the cached local file is tried.
			if (StaticData.IS_OLD_USERNAME) {
				// 从服务器端加载头像
				if (Utils.isNotEmpty(StaticData.user_img_path)) {
					String url = m_application.getHost()
							+ "/sysFile/api/file?filename="
							+ StaticData.user_img_path;
					ToolImage.getInstance(m_context).displayImage(url,
							img_title);
				} else {
					// 从本地加载头像
					Bitmap bt = BitmapFactory.decodeFile(path + "myhead.jpg");// 从应用的文件夹中找头像，转换成Bitmap
					// decodeFile returns null when myhead.jpg is missing or unreadable, leaving
					// the current image in place.
					if (bt != null) {
						@SuppressWarnings("deprecation")
						Drawable drawable = new BitmapDrawable(bt);// 转换成drawable
						img_title.setImageDrawable(drawable);
					}
				}

			} else {
				// In this branch the static path wins; the user's headfile is used only when that
				// path is empty.
				if (Utils.isNotEmpty(StaticData.user_img_path)) { // 已有用户头像
					String url = m_application.getHost()
							+ "/sysFile/api/file?filename="
							+ StaticData.user_img_path;
					ToolImage.getInstance(m_context).displayImage(url,
							img_title);
				} else {
					// 用户没有设置头像，从服务器端加载设置头像
					if (Utils.isNotEmpty(m_application.getCurrentUser().getHeadfile())) {
						String url = m_application.getHost()
								+ "/sysFile/api/file?filename="
								+ m_application.getCurrentUser().getHeadfile();
						ToolImage.getInstance(m_context).displayImage(url,
								img_title);

						// Fetches the same URL a second time and writes it to myhead.jpg, which
						// the local fallback branch above later reads.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Bitmap bm = getHttpBitmap(url);
								setPicToView(bm);

							}
						}).start();
					} else {
						Log.d("设置", "头像为空");
					}
				}

			}
		} catch (Exception e) {
			// Any exception, such as one from a missing current user, is logged only, and the
			// avatar stays unchanged.
			Log.e("设置", "头像加载失败");
		}
	}

	/**
	 * Every row except button7, button8, register and login first checks UserId and sends
	 * logged-out users to LoginActivity.
	 */
	class MyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.button9:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {

					// A logged-in student's click on button9 does nothing; the row is also hidden
					// for students.
					if (!m_application.isStudent()) { // 老师
						Utils.startActivity(m_context, TuiGuangActivity_.class);
					}

				}

				break;
			case R.id.register:
				Utils.startActivity(m_context, StuRigisterActivity_.class);
				break;
			case R.id.login:
				Utils.startActivity(m_context, LoginActivity.class);
				break;
			case R.id.button1:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					Utils.startActivity(m_context, UserActivity_.class);
				}
				break;
			case R.id.button2:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					Utils.startActivity(m_context, SchoolDataActivity_.class);
				}
				break;
			case R.id.button3:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					Utils.startActivity(m_context, ScActivity_.class);
				}

				break;
			case R.id.button4:

				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					// The same row opens a different activity for students and for other users.
					if (m_application.isStudent()) {
						Utils.startActivity(m_context, YqmActivity_.class);
					} else {
						Utils.startActivity(m_context,
								YqmTeacherActivity_.class);
					}
				}

				break;
			case R.id.button5:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					Utils.startActivity(m_context, PayManagerActivity_.class);
				}

				break;
			case R.id.button6:
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
				} else {
					Utils.startActivity(m_context, PayOneActivity_.class);
				}

				break;
			case R.id.button7:
				// Opens without a login check.
				Utils.startActivity(m_context, YjfkActivity_.class);
				break;
			case R.id.button8:
				Utils.startActivity(m_context, AppVersionActivity_.class);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shows a modal prompt: "sure" opens LoginActivity then dismisses, "fan" only dismisses.
	 */
	protected void dialogLog() {
		dialog = new Dialog(getActivity(), R.style.LZDialogStyle);
		dialog.setContentView(R.layout.activity_prompt);
		Button btn = (Button) dialog.findViewById(R.id.sure);
		btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Utils.startActivity(m_context, LoginActivity.class);
				dialog.dismiss();
			}
		});
		Button btn1 = (Button) dialog.findViewById(R.id.fan);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 将头像保存到应用的文件夹
	 * 
	 * @param mBitmap
	 */

	private void setPicToView(Bitmap mBitmap) {
		// A failed download yields null, so nothing is written and any earlier file stays.
		if (mBitmap == null) {
			return;
		}
		// Saving happens only while external storage reports MEDIA_MOUNTED; otherwise the bitmap
		// is dropped.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			File file = new File(path);
			// Creates myHead/ when absent; an existing folder is left as is.
			file.mkdirs();// 创建文件夹
			String fileName = path + "myhead.jpg";// 图片名字
			PIC_PATH = fileName;
			try {
				out = new FileOutputStream(fileName);
				// FileOutputStream truncates, so each save replaces the previous myhead.jpg with a
				// quality-100 JPEG.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// out stays null when opening the file failed, so there is nothing to flush or
				// close.
				if (out != null) {
					try {
						// 关闭流
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
