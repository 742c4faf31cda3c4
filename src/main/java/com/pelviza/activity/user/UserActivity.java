/*
 * Shows and edits the signed-in user's profile. onResume fills the name and phone, preferring
 * StaticData session values over the current user record, and initView loads the avatar. Tapping
 * the avatar row opens a photo menu. A camera shot (request 2) or gallery pick (request 1) goes to
 * the system crop screen (request 3). onActivityResult then saves the 150x150 crop, shows it,
 * uploads it on a worker thread through UploadCaller and sends the returned file name to the
 * server. Other rows open the name, phone and password editors, and exit clears the stored
 * password before posting sign-out.
 */
package com.pelviza.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.CacheUpload.CacheUpload;
import com.pelviza.utils.RoundedImageView;
import com.pelviza.utils.SelectPhotoPopupWindow;
import com.pelviza.utils.Smartclient;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.ToolImage;
import com.pelviza.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SdCardPath")
@EActivity(R.layout.user_view)
public class UserActivity extends BaseActivity {

    /**
     * The cropped avatar is saved here as myhead.jpg, in the app's own files folder (set in
     * onCreate). It is read back only for IS_OLD_USERNAME users who have no server image path.
     */
    private static String path;
    @ViewById
    TextView title_text, user_name, user_phone, title;
    @ViewById
    Button exit;
    @ViewById
    RoundedImageView img_title;
    @ViewById
    RelativeLayout user_pass_rt, user_phone_rt, user_name_rt, user_logo_rt;
    @ViewById
    LinearLayout main_view;
    /**
     * Built anew on each avatar tap; itemsOnClick dismisses it before acting on the chosen button.
     */
    private SelectPhotoPopupWindow menuWindow;
    /**
     * Latest bitmap returned by the crop screen.
     */
    private Bitmap head;
    private ImageView ivHead;
    /**
     * File handed to UploadCaller. Choosing the camera sets it to myhead.jpg at the external
     * storage root. setPicToView then replaces it with the internal copy, but only when external
     * storage is mounted. For a gallery pick, only setPicToView sets it.
     */
    private String PIC_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // path is static, so all instances share it. It is set here, before the layout is
        // injected, so setUserTitlePic can read it from initView.
        path = getFilesDir() + "/myHead/";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Name order: StaticData.user_nick_name, then nickname, then real name, then blank.
        // Because this runs in onResume, the text refreshes on return from the editor screens.
        if (Utils.isNotEmpty(StaticData.user_nick_name)) {
            user_name.setText(StaticData.user_nick_name);
        } else {
            if (Utils.isNotEmpty(m_application.getCurrentUser().getNickname())) {
                user_name.setText(m_application.getCurrentUser().getNickname());
            } else if (Utils.isNotEmpty(m_application.getCurrentUser().getRealname())) {
                user_name.setText(m_application.getCurrentUser().getRealname());
            } else {
                user_name.setText("");
            }

        }
        // Phone order: StaticData.user_phone, then the user record's mobile phone, then blank.
        if (Utils.isNotEmpty(StaticData.user_phone)) {
            user_phone.setText(StaticData.user_phone);
        } else {
            if (Utils.isNotEmpty(m_application.getCurrentUser().getMobilephone())) {
                user_phone.setText(m_application.getCurrentUser().getMobilephone());
            } else {
                user_phone.setText("");
            }

        }
    }

    @AfterViews
    void initView() {
        // Same view id as img_title, so ivHead is the injected avatar view typed as a plain
        // ImageView.
        ivHead = (ImageView) findViewById(R.id.img_title);
        setUserTitlePic();
    }

    /**
     * Picks the avatar source. StaticData.user_img_path always wins and is loaded as host +
     * "/sysFile/api/file?filename=" + name. Otherwise IS_OLD_USERNAME users get the local
     * myhead.jpg, and others get the record's head file. If there is none, the layout default
     * stays.
     */
    private void setUserTitlePic() {
        if (StaticData.IS_OLD_USERNAME) {
            if (Utils.isNotEmpty(StaticData.user_img_path)) {
                ToolImage.getInstance(m_context).displayImage(m_application.getHost() + "/sysFile/api/file?filename=" + StaticData.user_img_path, img_title);
            } else {
                // decodeFile returns null when the file is missing, which leaves the view
                // unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(path + "myhead.jpg");// 从应用的文件夹中找头像，转换成Bitmap
                if (bitmap != null) {
                    @SuppressWarnings("deprecation")
                    Drawable drawable = new BitmapDrawable(bitmap);// 转换成drawable
                    ivHead.setImageDrawable(drawable);
                }
            }
        } else {
            if (Utils.isNotEmpty(StaticData.user_img_path)) {
                ToolImage.getInstance(m_context).displayImage(m_application.getHost() + "/sysFile/api/file?filename=" + StaticData.user_img_path, img_title);
            } else if (Utils.isNotEmpty(m_application.getCurrentUser().getHeadfile())) {
                ToolImage.getInstance(m_context).displayImage(m_application.getHost() + "/sysFile/api/file?filename=" + m_application.getCurrentUser().getHeadfile(), img_title);
            } else {
                Log.d("设置", "头像为空");
            }
        }
    }

    @AfterViews
    void setTitleText() {
        if (title != null) {
            title.setText("个人信息设置");
        }
    }

    @Click(R.id.title_text_left)
    void Back1() {
        m_application.activity_manager.popOneActivity(activity);
    }

    @Click(R.id.user_logo_rt)
    void user_logo_rt() {
        // Popup is anchored at the bottom centre of main_view, with its buttons wired to
        // itemsOnClick.
        menuWindow = new SelectPhotoPopupWindow(this, itemsOnClick);
        menuWindow.showAtLocation(this.main_view, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    @Click(R.id.user_phone_rt)
    void user_phone_rt() {
        Utils.startActivity(m_context, ChangePhoneNumActivity_.class);
    }

    @Click(R.id.user_name_rt)
    void user_name_rt() {
        Intent intent = new Intent(m_context, ChangeNameActivity_.class);
        // Passes the name currently shown so the editor can start from it; the fade pair sets the
        // switch animation.
        intent.putExtra("nickname", user_name.getText().toString());
        m_context.startActivity(intent);
        ((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Click(R.id.user_pass_rt)
    void user_pass_rt() {
        Utils.startActivity(m_context, ChangePasswodActivity_.class);
    }

    @Click(R.id.exit)
    void exit() {
        // In the "user" preferences, the password is blanked and app_flag set to -1. commit writes
        // synchronously, before the sign-out request is posted.
        SharedPreferences sp = this.getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("password", "");
        edit.putInt("app_flag", -1);
        edit.commit();
        m_application.getConfig().postSignout(m_context, mQueue);

    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent takePhotoIntent; // 调用照相机
                    // The camera writes the full photo to this file; onActivityResult case 2
                    // rebuilds the same path to crop it.
                    File file = new File(Environment.getExternalStorageDirectory(), "myhead.jpg");
                    PIC_PATH = file.getPath();
                    takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(takePhotoIntent, 2);
                    break;
                case R.id.btn_pick_photo: // 从相册中选取
                    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, null);
                    pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    // Request code 1; the picked image's Uri comes back in data.getData().
                    startActivityForResult(pickPhotoIntent, 1);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1 gallery, 2 camera, 3 crop. Cases 1 and 2 both lead to cropPhoto, which
        // loops back here as case 3.
        switch (requestCode) {
            case 1: // 调用相册后返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case 2: // 调用相机后返回
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/myhead.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            case 3: // 调用相册照相机以后返回的截取图片
                // The crop result is accepted whenever data with extras is present; resultCode is
                // not checked here.
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    head = extras.getParcelable("data");
                    if (head != null) {
                        /**
                         * 上传服务器代码
                         */
                        setPicToView(head);// 保存在应用的文件夹中
                        ivHead.setImageBitmap(head);// 用ImageView显示出来
                        // take() waits until UploadCaller returns, so postEditUserHead runs only
                        // with a non-empty uploaded name. Any exception thrown by call arrives
                        // wrapped by get() and is only logged, so the server head is not changed.
                        ExecutorService exec = Executors.newCachedThreadPool();
                        CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
                        // Arguments: user id, file path, file type 1, 0 for now (not stored) and 1
                        // for max, which is passed on to the upload.
                        execcomp.submit(new UploadCaller(StaticData.UserId, PIC_PATH, 1, 0, 1));
                        try {
                            CacheUpload result = execcomp.take().get();
                            if (result != null) {
                                String filename = result.getFileName();
                                if (Utils.isNotEmpty(filename)) {
                                    m_application.getConfig().postEditUserHead(m_context, mQueue, filename);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("UPLOAD", "Upload file execution error");
                        }

                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Asks the crop screen for a 1:1 region scaled to 150x150. Because return-data is true,
        // the bitmap comes back inline under the "data" extra and is read in case 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param mBitmap
     */
    private void setPicToView(Bitmap mBitmap) {
        // Saving is skipped unless external storage is mounted, and PIC_PATH then keeps its
        // earlier value.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return;
        }
        FileOutputStream out = null;
        File file = new File(path);
        // mkdirs creates the myHead folder on first save; later calls find it present.
        file.mkdirs();// 创建文件夹
        String fileName = path + "myhead.jpg";

        // 图片名字
        PIC_PATH = fileName;

        try {
            out = new FileOutputStream(fileName);
            // JPEG at quality 100 overwrites any earlier myhead.jpg. A FileNotFoundException is
            // only printed, and finally still flushes and closes an opened stream.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one image and returns its CacheUpload record with the server file name filled in.
     */
    class UploadCaller implements Callable<CacheUpload> {

        private CacheUpload cacheupload = new CacheUpload();
        private int max;

        /**
         * The now argument is accepted but never stored.
         */
        UploadCaller(long userid, String path, int type, int now, int max) {
            this.cacheupload.setCreateDate(System.currentTimeMillis());
            this.cacheupload.setFilePath(path);
            this.cacheupload.setHolderId(userid);
            this.cacheupload.setFileType(type);
            this.max = max;
        }

        @Override
        public CacheUpload call() throws Exception {
            String filepath = this.cacheupload.getFilePath();
            /** 如果图片大小超过9字节 就进行压缩  **/
            if (new File(filepath).length() > 9) {
                String newfilepath = getCacheDir() + "/" + m_application.getUserImageFilePath();
                if (Utils.compress(filepath, newfilepath, 1280f, 720f, 240 * 1024)) {
                    filepath = newfilepath;
                }
            }
            File file = new File(filepath);
            // filelen is the length of the file actually sent, which is the compressed copy when
            // compression succeeded.
            String url = m_application.getHost() + "/sysFile/api/file?filetype=1&filelen="
                    + file.length();
            Smartclient smart = new Smartclient(m_context);
            String filename = smart.upload(url, file, StaticData.Token, this.max, m_context, mQueue);

            this.cacheupload.setFileName(filename);

            // The name is also published to StaticData, so setUserTitlePic and onResume consumers
            // load the new avatar from the server.
            StaticData.user_img_path = filename;
            return cacheupload;
        }
    }
}
