/*
 * Read-only invitation-code screen on the yqm_sz_view layout. It hides the entry box and the
 * content section and shows the user record's initcode, or a toast saying the code is empty.
 */
package com.pelviza.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邀请码
 */
@EActivity(R.layout.yqm_sz_view)
public class YqmTeacherActivity extends BaseActivity {
    @ViewById
    TextView title, title_text, right_title_text, yqm_text;
    @ViewById
    EditText yqm_num;
    @ViewById
    RelativeLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setTitleText() {
        if (title != null) {
            title.setText("邀请码设置");
        }
        // Both views are hidden whatever the code, so no entry is possible on this screen.
        yqm_num.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        yqm_text.setVisibility(View.VISIBLE);

        if (Utils.isNotEmpty(m_application.getCurrentUser().getInitcode())) {

            // Adding "" turns the initcode value into its text form for setText.
            yqm_text.setText(m_application.getCurrentUser().getInitcode() + "");

        }else {
            Utils.setToast(m_context,"邀请码为空");
        }
    }

    @Click(R.id.title_text_left)
    void Back1() {
        m_application.activity_manager.popOneActivity(activity);
    }

}
