/*
 * Feedback screen. The send button in the title bar posts the trimmed text of the input box,
 * together with the app's version name, to the server. If the box is empty, a toast is shown
 * instead.
 */
package com.pelviza.activity.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 意见反馈
 */
@EActivity(R.layout.yjfk_view)
public class YjfkActivity extends BaseActivity {

    @ViewById
    TextView title, title_text, right_title_text;
    @ViewById
    EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setRightTitleText() {
        if (right_title_text != null) {
            right_title_text.setVisibility(View.VISIBLE);
            right_title_text.setText("发送");
        }
    }

    @AfterViews
    void setTitleText() {
        if (title != null) {
            title.setText("意见反馈");
        }
    }

    @Click(R.id.right_title_text_left)
    void setFinish() {
        // Sends the trimmed text with getVersion's result; otherwise shows a toast saying the
        // content cannot be empty.
        if (Utils.isNotEmpty(text)) {
            String suggestion = text.getText().toString().trim();
            m_application.getConfig().postAddSysSuggestion(m_context, mQueue, suggestion, getVersion());
        } else {
            Utils.setToast(m_context, "内容不能为空");
        }

    }

    @Click(R.id.title_text_left)
    void Back1() {
        m_application.activity_manager.popOneActivity(activity);
    }

    /**
     * 获取当前客户端版本信息
     */
    public String getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }
}
