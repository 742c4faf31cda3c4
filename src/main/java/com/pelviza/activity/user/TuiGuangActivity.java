/*
 * Shows the user's credit count and a list of the people linked to their invite code, each with a
 * name, phone and amount. Initial load, pull-to-refresh and load-more all go through initData,
 * which posts the invite code through the app config. The response is handed to setList, which
 * replaces the rows. The page counter changes on refresh and load-more, but the request carries
 * only the invite code.
 */
package com.pelviza.activity.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.TuiGuangBean;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 应用推广
 */
@EActivity(R.layout.yuedu_view)
public class TuiGuangActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMore
{

	/**
	 * Page counter, reset to 1 on refresh and advanced by loadMore.
	 */
	private int page = 1;

	private String activity_type;

	@ViewById
	LinearLayout tuiguang_view;

	@ViewById
	SwipeRefreshLayout swip_index;

	@ViewById
	TextView title, right_title_text, title_text, jifen;

	@ViewById
	LoadMoreListView lv;

	private KaoDianAdapter adapter;

	List<TuiGuangBean> list = new ArrayList<TuiGuangBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The "type" extra from the starting intent; it is null if the intent has none.
		activity_type = this.getIntent().getStringExtra("type");
	}

	@AfterViews
	void initView()
	{
		tuiguang_view.setVisibility(View.VISIBLE);
		lv.setLoadMoreListen(TuiGuangActivity.this);
		swip_index.setOnRefreshListener(TuiGuangActivity.this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		// Appending "" turns the numeric credit count into text.
		jifen.setText(m_application.getCurrentUser().getCreditcnt() + "");
	}

	@AfterViews
	@UiThread
	void get()
	{
		initData(1);
	}

	@AfterViews
	void setTitleText()
	{
		if (title != null)
			title.setText("应用推广");
	}

	@Click(R.id.backeit)
	void Back1()
	{
		m_application.activity_manager.popOneActivity(activity);
	}

	private void initData(int pageNum)
	{
		// Without an invite code no request is sent, and a toast tells the user why.
		if (Utils.isNotEmpty(m_application.getCurrentUser().getInitcode()))
			m_application.getConfig().postTeacherDistanceStudent(m_context, mQueue,
					m_application.getCurrentUser().getInitcode());
		else
			Utils.setToast(m_context, "您的邀请码为空");
	}

	@Override
	public void loadMore()
	{
		page++;
		initData(page);
	}

	@Override
	public void onRefresh()
	{
		// The spinner is stopped right away rather than when data arrives.
		if (swip_index.isShown())
			swip_index.setRefreshing(false);
		page = 1;
		initData(page);
	}

	public void setList(BaseListResult bean)
	{
		List<Map<String, Object>> data = bean.getData();
		// A null or empty response keeps the current rows; otherwise the rows are replaced, not
		// appended.
		if (data != null && data.size() > 0)
		{
			list.clear();
			for (int i = 0; i < data.size(); i++)
			{
				Map<String, Object> map = data.get(i);
				TuiGuangBean b = new TuiGuangBean();
				b.setRealname(Utils.getStr(map.get("realname")));
				b.setUserphone(Utils.getStr(map.get("userphone")));
				// amount is converted with Utils.DoubleToInt before it is stored.
				b.setAmount(Utils.DoubleToInt(map.get("amount")));
				list.add(b);
				adapter = new KaoDianAdapter(list);
				lv.setAdapter(adapter);
			}
		}
	}

	class KaoDianAdapter extends BaseAdapter
	{

		/**
		 * Holds the activity's own list object, so a change made through either reference shows in
		 * the rows.
		 */
		List<TuiGuangBean> list;

		public KaoDianAdapter(List<TuiGuangBean> list)
		{
			this.list = list;
		}

		/**
		 * Appends each entry to the shared list without notifying the ListView.
		 */
		public void addList(List<TuiGuangBean> newList)
		{
			for (int i = 0; i < newList.size(); i++)
			{
				TuiGuangBean bean = newList.get(i);
				list.add(bean);
			}
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public int getListSize()
		{
			// Returns 0 when no list is held.
			return list != null ? list.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(m_context).inflate(R.layout.tui_item, null);
			android.widget.AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHighPX(m_context) / 8);
			view.setLayoutParams(ll);

			TuiGuangBean bean = list.get(position);
			TextView name, phone, money;
			name = (TextView) view.findViewById(R.id.name);
			phone = (TextView) view.findViewById(R.id.phone);
			money = (TextView) view.findViewById(R.id.money);

			name.setText(bean.getRealname());
			phone.setText(bean.getUserphone());
			// The amount is shown with a leading plus, so 5 becomes "+5".
			money.setText("+" + bean.getAmount());
			return view;
		}
	}
}
