/*
 * Invitation-code screen. If a code is already known, from StaticData.user_yqm or the user
 * record's initcode, it is shown read-only. Otherwise an entry box and a finish button let the
 * user submit one through postInvitationCodeSet.
 */
package com.pelviza.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 邀请码
 */
@EActivity(R.layout.yqm_sz_view)
public class YqmActivity extends BaseActivity {
    @ViewById
    TextView title, title_text, right_title_text, yqm_text;
    @ViewById
    EditText yqm_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setTitleText() {
        if (title != null) {
            title.setText("邀请码设置");
        }

        // Either source counts as an existing code; the entry box is hidden and the text view
        // shows it.
        if (Utils.isNotEmpty(m_application.getCurrentUser().getInitcode()) || Utils.isNotEmpty(StaticData.user_yqm)) {
            yqm_num.setVisibility(View.GONE);
            yqm_text.setVisibility(View.VISIBLE);
            // The session value wins over initcode. A code submitted here is kept there once the
            // server takes it; a refused code is not kept.
            if (Utils.isNotEmpty(StaticData.user_yqm)) {
                yqm_text.setText(StaticData.user_yqm);
            } else {
                yqm_text.setText(m_application.getCurrentUser().getInitcode());
            }


        } else {
            // Reached only when neither source holds a code, so the entry box and the finish
            // button are shown.
            if (!Utils.isNotEmpty(StaticData.user_yqm)) {
                yqm_text.setVisibility(View.GONE);
                yqm_num.setVisibility(View.VISIBLE);

                if (right_title_text != null) {
                    right_title_text.setVisibility(View.VISIBLE);
                    right_title_text.setText("完成");
                }
            }
        }

    }

    @Click(R.id.right_title_text_left)
    void setFinish() {
        // Empty input gets a toast asking for a code; otherwise the trimmed code is posted.
        if (Utils.isNotEmpty(yqm_num)) {
            String invitationcode = yqm_num.getText().toString().trim();
            m_application.getConfig().postInvitationCodeSet(m_context, mQueue, invitationcode);
        } else {
            Utils.setToast(m_context, "请输入邀请码");
        }

    }

    @Click(R.id.title_text_left)
    void Back1() {
        m_application.activity_manager.popOneActivity(activity);
    }

}
