/*
 * Lists the user's recharge records. After the views bind, post sends the recharge request through
 * the app config and the shared queue, and setTitleText sets the title. getList turns each
 * returned map into a PayBean in the activity's list and attaches a new adapter. Each row shows
 * the date, a channel label and a plus-signed count.
 */
package com.pelviza.activity.payManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.PayBean;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

//充值记录
@EActivity(R.layout.paymanger_view2)
public class PayManagerActivity2 extends BaseActivity {
	@ViewById
	TextView title, title_text;
	@ViewById
	ListView lv;
	/**
	 * The adapter holds this same list object, and getList clears and refills it in place.
	 */
	List<PayBean> list = new ArrayList<PayBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 请求 post 方法
	@AfterViews
	@UiThread
	void post() {
		m_application.getConfig().postRecharge(m_context, mQueue);
	}

	// 设置标题的文字
	@AfterViews
	void setTitleText() {
		if (null != title)
			title.setText("充值记录");
	}

	@Click(R.id.title_text)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	public void getList(BaseListResult bean) {
		List<Map<String, Object>> data = bean.getData();
		// A null or empty batch leaves the list and the current adapter untouched, so earlier rows
		// stay on screen.
		if (data != null && data.size() > 0) {
			list.clear();
			for (int i = 0; i < data.size(); i++) {
				PayBean b = new PayBean();
				Map<String, Object> map = data.get(i);
				// Each map is read for currencyTime, currencyCount and currencyChannel, and the
				// Utils helpers do the type conversion.
				b.setCurrencyTime(Utils.DoubleToLong(map.get("currencyTime")));// 时间
				b.setCurrencyCount(Utils.DoubleToInt(map.get("currencyCount")));// 充值考题数
				b.setCurrencyChannel(Utils.getStr(map.get("currencyChannel")));
				list.add(b);
			}
			lv.setAdapter(new myAdapter(list));
		}
	}

	class myAdapter extends BaseAdapter {

		List<PayBean> list;

		public myAdapter(List<PayBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.pay_item_view, null);
			// Each row is fixed at one ninth of the screen height from Utils. For example, a 1920
			// px screen gives 1920 / 9 = 213 px rows after integer division.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils
							.getScreenHighPX(m_context) / 9);
			view.setLayoutParams(ll);

			TextView time = (TextView) view.findViewById(R.id.time);
			TextView num = (TextView) view.findViewById(R.id.num);
			TextView type = (TextView) view.findViewById(R.id.type);

			PayBean payBean = list.get(position);
			long currencyTime = payBean.getCurrencyTime();
			String currencyChannel = payBean.getCurrencyChannel();
			int currencyCount = payBean.getCurrencyCount();

			// 时间
			time.setText(DateUtil.getDate2(m_context, currencyTime));
			// 类型：wx为微信支付，其余为支付宝支付
			if (currencyChannel.equals("wx")) {
				type.setText("微信支付");
			} else {
				type.setText("支付宝支付");
			}
			// 数量
			num.setText("+" + currencyCount);
			return view;
		}

	}
}
