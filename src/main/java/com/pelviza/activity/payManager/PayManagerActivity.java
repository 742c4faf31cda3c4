/*
 * Shows the user's exam-currency balance. After the views bind, it sets the title and sends the
 * balance request through the app config and the shared queue. setBean then writes the returned
 * count into num_id. Two buttons open the recharge and spending record screens, and the title text
 * pops this activity.
 */
package com.pelviza.activity.payManager;

import android.os.Bundle;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

//考题币管理页面
@EActivity(R.layout.paymanager_view)
public class PayManagerActivity extends BaseActivity {
	@ViewById
	TextView title, title_text;
	@ViewById
	TextView num_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 设置标题并请求 post 方法
	@AfterViews
	@UiThread
	void setTitleText() {
		if (null != title)
			title.setText("考题币管理");
		m_application.getConfig().postExamAmount(m_context, mQueue);
	}

	// post方法回调
	public void setBean(BaseResult bean) {
		// Only a result code of 0 updates the view. Any other code leaves whatever num_id already
		// shows.
		if (bean.getResult() == 0) {
			Integer currencyCount = Utils.DoubleToInt(bean.getData().get(
					"currencyCount"));
			num_id.setText(currencyCount + "");
		}
	}

	@Click(R.id.title_text)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	/**
	 * 充值记录
	 */
	@Click(R.id.chongzhi)
	void ChongZhiJiLu() {
		// Starts the underscore subclass that AndroidAnnotations generates, because that subclass
		// does the view binding and click wiring.
		Utils.startActivity(m_context, PayManagerActivity2_.class);
	}

	/**
	 * 消费记录
	 */
	@Click(R.id.xiaofei)
	void XiaoFeiJiLu() {
		Utils.startActivity(m_context, PayManagerActivity3_.class);
	}
}
