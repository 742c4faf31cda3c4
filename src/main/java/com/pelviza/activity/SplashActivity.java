/*
 * Splash screen that waits three seconds, asks the server for the latest app version, then either
 * offers an update or moves on to the next screen. onResume schedules procCheckVer on mhandler.
 * procCheckVer checks the network and sends a Volley request whose answer reaches
 * getVersion(BaseResult), which compares version codes. For a newer server build a dialog opens:
 * skipping calls procNext, while updating shows a progress dialog, downloads the APK through
 * Smartclient and hands it to the installer only if its package name and signatures match the
 * installed app. procNext chooses between the feature introduction on first run and initUser, and
 * failure paths fall back to SelectTypeActivity_.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.pelviza.R;
import com.pelviza.application.MyApplication;
import com.pelviza.fragment.FeatureActivity;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.User;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 闪屏页，用于检测版本，下载新版本及跳转页面
 */
public class SplashActivity extends Activity {
    /**
     * Both context fields refer to this activity, and the helpers, dialogs and requests below use
     * them interchangeably.
     */
    private Context context = this;
    private Context m_context = this;
    /**
     * Opened in onCreate from the "user" preferences file; it holds the firstIn flag and the saved
     * username and password read by procNext and initUser.
     */
    private SharedPreferences sp;
    private MyApplication m_application;
    private Smartclient m_smartclient;
    /**
     * The progress views exist only after showupdataProgress has set up the progress dialog, and
     * the download callbacks depend on them.
     */
    private ProgressBar pb_updataprogress;
    private TextView tv_updataprogress_msg;
    private CustomDialog dialog_progress;
    private User m_user;

    /**
     * One Volley queue, created in onCreate and shared by the version request and initUser.
     */
    private RequestQueue mQueue;
    StringRequest mStringRequest;
    private static String TAG = "splash";

    // 下载进度消息标识
    private static final int PROGRESS = 873;
    private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    /**
     * Base addresses for the version request: qgurl is used when StaticData.APP_TYPE_FLAG is 0 and
     * jsurl when it is 1.
     */
    private String jsurl = "http://server-one.example:80";
    private String qgurl = "http://server-two.example:80";

    // 版本检测尚未执行
    boolean checkPending = true;
    /**
     * The update prompt is kept in a field so the button listeners can dismiss it.
     */
    LZDialog dialog;

    /**
     * Last percentage posted to mhandler, so onProgress sends each even value only once.
     */
    private int lastProgress = 0;

    /**
     * Runs on the main thread. Besides showing download percentages it also runs the delayed
     * version check posted in onResume, so clearing it in onPause cancels both.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS) {
                tv_updataprogress_msg.setText("完成" + msg.obj + "%");
            }
        }
    };

    /**
     * Values from the latest version answer, filled in by getVersion(BaseResult) before verCode is
     * compared.
     */
    int fileSize = 0;
    String fileUrl = "";
    long releaseTime;
    int verCode;
    String verName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        m_application = (MyApplication) getApplication();
        // Registered on the same activity manager that UserMainActivity calls finishAllActivity
        // on.
        m_application.activity_manager.pushOneActivity(this);
        m_smartclient = new Smartclient(m_context);

        m_user = m_application.getCurrentUser();
        mQueue = Volley.newRequestQueue(m_context);
        sp = getSharedPreferences("user", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkPending is cleared only when the Runnable actually runs. If the user leaves within
        // the three seconds, onPause removes it and the next onResume waits a full three seconds
        // again; after one run the check is not repeated in this instance.
        if (checkPending) mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPending = false;
                procCheckVer();
            }

        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开闪屏时取消尚未执行的检测，回来时重新计时
        mhandler.removeCallbacksAndMessages(null);
    }

    /**
     * 检测版本信息
     */
    private void procCheckVer() {
        // Without a network the version check is skipped, and the splash closes after opening
        // SelectTypeActivity_.
        if (!Utils.isNetworkConnected(context)) {
            Toast.makeText(context, "未检测到网络，请登陆", Toast.LENGTH_SHORT).show();
            Utils.startActivity(context, SelectTypeActivity_.class);
            finish();
            return;
        }
        getVersion(m_context, mQueue);
    }

    /**
     * 从服务器获取版本信息
     */
    public void getVersion(final Context context, RequestQueue queue) {
        // The flag only chooses the server; both branches build the same request with identical
        // handlers and differ only in the base address.
        if (StaticData.APP_TYPE_FLAG == 0) {
            mStringRequest = new StringRequest(qgurl + "/sysAppversion/api/sysAppVersion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response.toString());
                    // An answer that is no JSON object is handled as a refused check.
                    BaseResult bean = Utils.toResult(response.toString());
                    // Only result 0 with a data map counts as a version answer; a null bean, any
                    // other result code or a missing data map goes straight to SelectTypeActivity_
                    // without asking about updates.
                    if (bean != null && bean.getResult() == 0 && bean.getData() != null) {
                        getVersion(bean);
                    } else {
                        Utils.startActivity(context, SelectTypeActivity_.class);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, HTTP errors and connection failures all take the same fallback as
                    // a refused answer.
                    Log.e(TAG, error.getMessage(), error);
                    Utils.startActivity(context, SelectTypeActivity_.class);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The headers ask for JSON and declare it; the request itself is a GET, since
                    // no method is passed to StringRequest.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
        } else if (StaticData.APP_TYPE_FLAG == 1) {
            mStringRequest = new StringRequest(jsurl + "/sysAppversion/api/sysAppVersion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "response -> " + response.toString());
                    // An answer that is no JSON object is handled as a refused check.
                    BaseResult bean = Utils.toResult(response.toString());
                    if (bean != null && bean.getResult() == 0 && bean.getData() != null) {
                        getVersion(bean);
                    } else {
                        Utils.startActivity(context, SelectTypeActivity_.class);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.getMessage(), error);
                    Utils.startActivity(context, SelectTypeActivity_.class);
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
        }
        queue.add(mStringRequest);
    }

    /**
     * 获取版本信息
     */
    private void getVersion(BaseResult bean) {
        if (bean != null) {
            // versionCode is the installed build and verCode the server's. For example, installed
            // 12 and server 14 leads to the update prompt, while server 12 or 10 sets
            // IS_NEW_VERSION false and continues with procNext.
            int versionCode = Utils.getVersion(m_application);
            Map<String, Object> map = bean.getData();
            fileSize = Utils.DoubleToInt(map.get("fileSize"));
            fileUrl = Utils.getStr(map.get("fileUrl"));
            releaseTime = Utils.DoubleToLong(map.get("releaseTime"));
            verCode = Utils.DoubleToInt(map.get("verCode"));
            verName = Utils.getStr(map.get("verName"));
            if (versionCode == verCode) {
                StaticData.IS_NEW_VERSION = false;
                procNext();
            } else if (versionCode < verCode) {
                StaticData.IS_NEW_VERSION = true;
                // The values copied here are the ones the prompt and the download read back.
                Version ver = new Version();
                ver.setAppurl(fileUrl);
                ver.setFilesize(fileSize);
                ver.setReleasetime(releaseTime);
                ver.setAppvercode(verCode);
                ver.setAppvername(verName);
                procNewVerUpdate(ver);
            } else {
                StaticData.IS_NEW_VERSION = false;
                procNext();
            }
        }
    }

    /**
     * 提示新版本更新
     */
    private void procNewVerUpdate(final Version ver) {
        // The prompt shows the version name and build number; for example, build 14 yields "(build
        // 14), 是否更新?" on the first line.
        StringBuffer sb = new StringBuffer();
        sb.append("发现新版本: v ");
        sb.append(Utils.getStr(ver.getAppvername()));
        sb.append(" (build ");
        sb.append(Utils.DoubleToInt(ver.getAppvercode()));
        sb.append("), 是否更新?");
        sb.append("\n" + Utils.getStr(ver.getDescription()));

        dialog = new LZDialog(m_context);
        dialog.setTitle_str("版本更新");
        dialog.setContent_str(sb.toString());
        dialog.setLeft_button_str("直接登录");
        dialog.setRight_button_str("更新");
        // Not cancelable, so the two buttons are the only ways on from this dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getLeft_Butoon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                procNext();
            }
        });
        dialog.getRight_Butoon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // showupdataProgress must run first, because it creates dialog_progress and the
                // two progress views that procDownloadFile shows and its callbacks update.
                showupdataProgress();
                procDownloadFile(ver);

            }
        });
    }

    private void showupdataProgress() {
        // The dialog is only built here, and procDownloadFile shows it; back presses and outside
        // touches cannot close it.
        dialog_progress = new CustomDialog(this, R.style.cDialog);
        dialog_progress.setContentView(R.layout.dialog_updata_progress);
        dialog_progress.setCancelable(false);
        dialog_progress.setCanceledOnTouchOutside(false);
        tv_updataprogress_msg = (TextView) dialog_progress.findViewById(R.id.tv_updataprogress_msg);
        pb_updataprogress = (ProgressBar) dialog_progress.findViewById(R.id.pb_updataprogress);
        tv_updataprogress_msg.setText("完成0%");
    }

    private void procDownloadFile(final Version ver) {
        dialog_progress.show();
        // The APK goes under the storage root in zuv/update and is named by build code, so build
        // 14 is saved as zuv-android-14.apk; makeFolder prepares the directory before the download
        // writes into it.
        final String path = StorageUtil.getAvaRoot() + "/zuv/update";
        final String name = "zuv-android-" + ver.getAppvercode() + ".apk";
        FileIoUtil.makeFolder(path);

        File file = new File(path, name);
        String url = ver.getAppurl();

        logger.info("URL: " + url + ", File: " + file.getPath());
        m_smartclient.file(url, file, new SmartFileCallback() {
            // Total size from onLength, used as the divisor for percentages.
            private long length = 0;

            @Override
            public void onFailure(String message) {
                // A failed download does not stop the start flow: the progress dialog closes and
                // procNext continues as if the update had been skipped.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                dialog_progress.dismiss();
                procNext();
            }

            @Override
            public void onSuccess(File result) {
                dialog_progress.dismiss();
                if (result != null && result.exists()) {
                    // The installer is started only when hasSameSignature passes. A package that
                    // does not match is deleted, and the app carries on with procNext.
                    if (hasSameSignature(result)) {
                        startActivityForResult(FileIntent.getInstallIntent(result), 0x263);
                    } else {
                        Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
                        result.delete();
                        procNext();
                    }
                }
            }

            @Override
            public void onLength(long length) {
                // The progress bar works in bytes, so its maximum is the total length cast to int.
                pb_updataprogress.setMax((int) length);
                this.length = length;
            }

            @Override
            public void onProgress(long size) {
                pb_updataprogress.setProgress((int) size);

                // The integer percentage is posted only when it is even and differs from the last
                // one sent. For example, with length 2,000,000, a size of 510,000 gives 25, which
                // is odd and skipped, while 560,000 gives 28, which is sent once and stored in
                // lastProgress.
                long incr = size * 100 / length;
                if (incr % 2 == 0 && lastProgress != (int) incr) {
                    // The percentage travels through mhandler, and handleMessage writes it into
                    // the text view.
                    mhandler.obtainMessage(PROGRESS, (int) incr).sendToTarget();
                    lastProgress = (int) incr;
                }
            }

        }, false, "");
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        // Reads the downloaded archive's package name and signatures without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Archives that cannot be parsed, carry no signatures or name another package are rejected
        // before any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element, so both count and
            // order must match the installed app's.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's own info cannot be read, the archive is treated as not matching.
            return false;
        }
    }

    /**
     * 判断是否第一次登陆,是：跳转功能介绍界面；否：初始化用户
     */
    private void procNext() {
        // The network is checked again here; without one the user goes to SelectTypeActivity_
        // whatever the first-run flag says.
        if (Utils.isNetworkConnected(context)) {
            // firstIn defaults to true, so a fresh install shows FeatureActivity once. commit
            // writes false synchronously before that screen starts, and later launches take
            // initUser.
            boolean firstIn = sp.getBoolean("firstIn", true);
            if (firstIn) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("firstIn", false);
                edit.commit();
                startActivity(new Intent(context, FeatureActivity.class));
            } else {
                initUser();
            }
        } else {
            Toast.makeText(context, "未检测到网络，请登陆", Toast.LENGTH_SHORT).show();
            Utils.startActivity(context, SelectTypeActivity_.class);
        }
    }

    /**
     * 获取用户信息
     */
    private void initUser() {
        // The saved values are copied into StaticData even when empty, replacing whatever was
        // there before.
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        StaticData.username = username;
        StaticData.password = password;
        // Both values must be non-empty to continue with getSysGslbServers; otherwise the user is
        // sent to SelectTypeActivity_.
        if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password)) {
            m_application.getConfig().getSysGslbServers(m_context, mQueue, true);
        } else {
            Utils.startActivity(context, SelectTypeActivity_.class);
        }
    }

}
