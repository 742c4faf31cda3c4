/*
 * Checks the server for a newer app build and, if the user agrees, downloads and installs it. A
 * button press sends the request, and a result of 0 with data is compared with the installed
 * version code. A differing code sets the shared StaticData.IS_NEW_VERSION flag and opens a
 * confirm dialog. Confirming shows a progress dialog and downloads the APK through Smartclient,
 * whose callbacks drive the bar and, through mhandler, the percent text. Installation is started
 * only when the downloaded package has this app's name and signatures.
 */
package com.pelviza.activity.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.Version;
import com.pelviza.utils.CustomDialog;
import com.pelviza.utils.FileIntent;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.SmartFileCallback;
import com.pelviza.utils.Smartclient;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.version_view)
public class AppVersionActivity extends BaseActivity {
	private Smartclient m_smartclient;
	private CustomDialog dialog_progress;
	private LZDialog dialog;
	private TextView tv_updataprogress_msg;
	private ProgressBar pb_updataprogress;
	/**
	 * Message code by which mhandler recognises progress updates.
	 */
	private static final int PROGRESS = 0x0369;

	@ViewById
	ImageView new_pic;

	@ViewById
	TextView title, title_text;
	
	int verCode;
	
	long releaseTime;
	
	/**
	 * fileSize, fileUrl, releaseTime, verCode and verName are filled from the server data in
	 * getVersion(BaseResult) and then copied into the Version object.
	 */
	int fileSize = 0;
	
	String fileUrl = "";
	
	String verName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_smartclient = new Smartclient(m_context);
		mQueue = Volley.newRequestQueue(m_context);
	}

	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("版本信息");
		}
		// The static flag keeps the result of the last check, so the new-version mark reflects a
		// check made before this screen opened.
		if (StaticData.IS_NEW_VERSION) {
			new_pic.setVisibility(View.VISIBLE);
		} else {
			new_pic.setVisibility(View.GONE);
		}
	}

	@Click(R.id.back_iv)
	void Back1() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.version_bt)
	void version_bt() {
		getVersion(m_context, mQueue);
	}

	/**
	 * Shows a blocking dialog and queues a GET request, because only a URL is given to the
	 * StringRequest. Both the success and error listeners close the dialog again.
	 */
	public void getVersion(Context context, RequestQueue queue) {
		BaseConfig.showDialogNoDie(m_context);
		StringRequest mStringRequest = new StringRequest(
				"http://update.example:80/sysAppversion/api/sysAppVersion",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("version", "response -> " + response.toString());
						BaseResult bean = Utils.toResult(response.toString());
						// Only result 0 with data is compared against the installed version. Any
						// other result, or an answer that is no JSON object, just closes the dialog.
						if (bean != null && bean.getResult() == 0 && bean.getData() != null) {
							getVersion(bean);
						}
						BaseConfig.cancelDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("version", error.getMessage(), error);
						BaseConfig.cancelDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		queue.add(mStringRequest);
	}

	/**
	 * Reads the installed version code and the server fields, then either reports that the app is
	 * current or starts the update prompt.
	 */
	private void getVersion(BaseResult bean) {
		int versionCode = Utils.getVersion(m_application);
		Map<String, Object> map = bean.getData();
		fileSize = Utils.DoubleToInt(map.get("fileSize"));
		fileUrl = Utils.getStr(map.get("fileUrl"));
		releaseTime = Utils.DoubleToLong(map.get("releaseTime"));
		verCode = Utils.DoubleToInt(map.get("verCode"));
		verName = Utils.getStr(map.get("verName"));
		// Only equality counts as current, so a server code lower than the installed one also
		// triggers the update prompt.
		if (versionCode == verCode) {
			StaticData.IS_NEW_VERSION = false;
			Utils.setToast(m_context, "当前已是最新版本");
		} else {
			StaticData.IS_NEW_VERSION = true;
			// 当从服务器检查到新版本,创建新版本对象
			Version ver = new Version();
			ver.setAppurl(fileUrl);
			ver.setFilesize(fileSize);
			ver.setReleasetime(releaseTime);
			ver.setAppvercode(verCode);
			ver.setAppvername(verName);
			procNewVerUpdate(ver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.cancel();
		}
		if (dialog_progress != null) {
			dialog_progress.dismiss();
		}
	}

	/**
	 * Builds the prompt from version name and build code. Cancel only dismisses it, and Update
	 * closes it, prepares the progress dialog and starts the download.
	 */
	private void procNewVerUpdate(final Version ver) {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		sb.append("\n" + Utils.getStr(ver.getDescription()));
		dialog = new LZDialog(m_context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle_str("版本更新");
		dialog.setContent_str(sb.toString());
		dialog.setLeft_button_str("取消");
		dialog.setRight_button_str("更新");
		dialog.show();
		dialog.getLeft_Butoon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getRight_Butoon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Must run before procDownloadFile, which shows dialog_progress and whose
				// callbacks use the bar and text created here.
				showupdataProgress();
				procDownloadFile(ver);
			}
		});
	}

	/**
	 * Creates the non-cancellable progress dialog and keeps its text and bar views, but does not
	 * show it.
	 */
	private void showupdataProgress() {

		dialog_progress = new CustomDialog(this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);
		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);
		tv_updataprogress_msg = (TextView) dialog_progress
				.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress
				.findViewById(R.id.pb_updataprogress);
		tv_updataprogress_msg.setText("完成0%");
	}

	/**
	 * Last percent sent to mhandler, used to avoid sending the same value twice.
	 */
	private int lastPercent = 0;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it handles
	 * messages on that thread's looper and updates the percent text there.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == PROGRESS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}

		};
	};

	/**
	 * Returns false when the archive cannot be read, has no signatures, or declares a different
	 * package name. Otherwise it compares the archive's signatures with those of the installed
	 * app.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, equal in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void procDownloadFile(Version ver) {
		dialog_progress.show();
		// The file is named by build code, e.g. code 12 gives zuv-android-12.apk in /zuv/update
		// under the storage root.
		String path = StorageUtil.getAvaRoot() + "/zuv/update";
		String name = "zuv-android" + "-" + ver.getAppvercode() + ".apk";
		FileIoUtil.makeFolder(path);
		File file = new File(path, name);
		String url = ver.getAppurl();
		m_smartclient.file(url, file, new SmartFileCallback() {
			private long length = 0;

			@Override
			public void onFailure(String msg) {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
				dialog_progress.dismiss();
			}

			@Override
			public void onSuccess(File apk) {
				dialog_progress.dismiss();
				if (apk != null && apk.exists()) {
					if (hasSameSignature(apk)) {
						startActivityForResult(FileIntent.getInstallIntent(apk),
								611);
					} else {
						// A package that fails the check is removed from storage and not
						// installed.
						apk.delete();
						Toast.makeText(getApplicationContext(), "安装包校验失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onLength(long length) {
				pb_updataprogress.setMax((int) length);
				this.length = length;
			}

			@Override
			public void onProgress(long progress) {
				pb_updataprogress.setProgress((int) progress);
				// Only even, changed percentages are posted: with length 5000, progress 1300 gives
				// 26 and is posted once, while 1350 gives 27 and is skipped.
				long percent = progress * 100 / length;
				if ((percent % 2 == 0) && lastPercent != ((int) percent)) {
					mhandler.obtainMessage(PROGRESS, (int) percent).sendToTarget();
					lastPercent = (int) percent;
				}
			}
		}, false, "");
	}
}
