/*
 * Shows the result of a finished recharge. onCreate reads the PayFinishBean passed under
 * "pay_bean" and keeps its order number, expiry time and subject. setText runs after the views are
 * bound and writes those values and the user's phone number into labels. It also turns the
 * subject's yuan amount into a coin count. The button goes to the main user screen, and back pops
 * this activity.
 */
package com.pelviza.activity.pay;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.UserMainActivity_;
import com.pelviza.util.bean.PayFinishBean;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pay_finish_view)
public class PayFinishActivity extends BaseActivity {
	public static final String TAG = "PayFinishActivity";
	@ViewById
	Button button;
	@ViewById
	TextView title_text, num, time, subject_num,user_id;
	private String orderNo, timeExpire, subject;
	private int jine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a PayFinishBean under "pay_bean", as PayOneActivity sends it;
		// without one, bean is null and the getters throw.
		PayFinishBean bean=(PayFinishBean) getIntent().getSerializableExtra("pay_bean");
		orderNo=bean.getOrderNo();
		timeExpire=bean.getTimeExpire();
		subject=bean.getSubject();
	}
	@AfterViews
	@UiThread
	void setText() {
		if(Utils.isNotEmpty(orderNo)){
			num.setText("订单号:" + orderNo);
		}
		if(Utils.isNotEmpty(timeExpire)){
			time.setText("充值时间:" + timeExpire);
		}
		if(Utils.isNotEmpty(subject)){
			// The number before 元 is the yuan amount, and each yuan is shown as 10 coins: "50元"
			// splits to "50", so jine is 500.
			String[] str=subject.split("元");
			if(str[0]!=null){
				int jin=Integer.parseInt(str[0]);
				jine=jin*10;
			}
			// jine stays 0 when the amount is 0, and then only the raw subject is shown.
			if(jine>0){
				subject_num.setText("金额:" + subject+"(兑换为"+jine+"考题币)");
			}else{
				subject_num.setText("金额:" + subject);
			}		
		}
		user_id.setText("用户ID:"+StaticData.phoneNum);
	}

	@Click(R.id.button)
	void setOnButtonOnClickListener() {
		Utils.startActivity(m_context, UserMainActivity_.class);
	}

	@AfterViews
	@UiThread
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("");
		}
	}

	@Click(R.id.title_back_text)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}
}
