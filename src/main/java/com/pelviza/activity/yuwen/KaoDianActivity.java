/*
 * Lists key points in a paged, pull-to-refresh list. Page 1 goes through setBean, which rebuilds
 * the shared list and a fresh adapter. Later pages go through addBean, which appends while the
 * loaded count is below totalcnt. page is the shared cursor: loadMore advances it, while onRefresh
 * and onResume reset it to 1. Tapping a row opens KaoDian2Activity_ with that row's pointId.
 */
package com.pelviza.activity.yuwen;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.KaoDianListBean;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.LoadMoreListView.OnLoadMore;
import com.pelviza.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian_view)
public class KaoDianActivity extends BaseActivity implements
		OnRefreshListener, OnLoadMore {
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;

	/**
	 * 1-based index of the last requested page, with a page size of 10.
	 */
	private int page = 1;
	private KaoDianAdapter adapter;

	/**
	 * The adapter built in setBean holds this same list object. addList therefore grows it too,
	 * and item clicks index into it.
	 */
	List<KaoDianListBean> list = new ArrayList<KaoDianListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initView() {
		lv.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 on every resume reloads the first page, including when returning
		// from a detail screen.
		page = 1;
		initData(page);
	}

	@AfterViews
	@UiThread
	void get() {
		initData(1);
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("考点列表");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	/**
	 * Rebuilds the list from a first-page result. Map values arrive as plain objects, so numeric
	 * fields go through Utils.DoubleToInt and DoubleToLong.
	 */
	public void setBean(BaseResult bean) {
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("pointList");
		// A missing or empty pointList leaves the current rows and adapter untouched and only
		// shows a toast.
		if (lists != null && lists.size() != 0) {
			list.clear();
			for (int i = 0; i < lists.size(); i++) {
				KaoDianListBean k = new KaoDianListBean();
				Map<String, Object> map = lists.get(i);
				k.setPointId(Utils.DoubleToInt(map.get("pointId")));
				k.setSubId(Utils.DoubleToInt(map.get("subId")));
				k.setPointTitle(Utils.ObjToString(map.get("pointTitle")));
				k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
				k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
				list.add(k);
			}
			// A new adapter is created each time, so the list scrolls back to the top after a
			// refresh.
			adapter = new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					KaoDianListBean listBean = list.get(position);
					Utils.startActivity(m_context, KaoDian2Activity_.class,
							"pointid", listBean.getPointId());
				}
			});
		} else {
			Utils.setToast(m_context, "暂无列表");
		}
	}

	public void addBean(BaseResult bean) {
		// Does nothing until setBean has created an adapter. Example: totalcnt 25 grows the list
		// 10, 20, 25, and the next load sees 25 equal to max and shows the no-more toast.
		if (adapter != null && bean != null) {
			List<KaoDianListBean> newList = new ArrayList<KaoDianListBean>();
			Map<String, Object> data = bean.getData();
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			if (adapter.getListSize() != max) {
				List<Map<String, Object>> lists = (List<Map<String, Object>>) data
						.get("pointList");
				if (lists != null && lists.size() != 0) {
					for (int i = 0; i < lists.size(); i++) {
						KaoDianListBean k = new KaoDianListBean();
						Map<String, Object> map = lists.get(i);
						k.setPointId(Utils.DoubleToInt(map.get("pointId")));
						k.setSubId(Utils.DoubleToInt(map.get("subId")));
						k.setPointTitle(Utils.ObjToString(map.get("pointTitle")));
						k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
						k.setReleaseTime(Utils.DoubleToLong(map
								.get("releaseTime")));
						newList.add(k);
					}
					adapter.addList(newList);
					adapter.notifyDataSetChanged();
				}
			} else {
				Utils.setToast(m_context, "没有更多了");
			}
			// Called whether or not rows were added, so the load-more state is always released
			// once an adapter exists.
			lv.onLoadComplete();
		}
	}

	private void initData(int pageIndex) {
		// Every request uses BaseConfig.YUWEN_SUBID with a page size of 10.
		m_application.getConfig().getKeyPointList(m_context, mQueue,
				BaseConfig.YUWEN_SUBID, pageIndex, 10);
	}

	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The spinner is hidden right away rather than when the data arrives.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	class KaoDianAdapter extends BaseAdapter {
		List<KaoDianListBean> list;

		public KaoDianAdapter(List<KaoDianListBean> list) {
			// Keeps the caller's list itself, not a copy.
			this.list = list;
		}

		public void addList(List<KaoDianListBean> newItems) {
			for (int i = 0; i < newItems.size(); i++) {
				KaoDianListBean bean = newItems.get(i);
				list.add(bean);
			}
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

		public int getListSize() {
			return list != null ? list.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Row height is one
			// seventh of the screen height in integer pixels, for example 1920 / 7 = 274.
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.kaodian_item, null);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils
							.getScreenHighPX(m_context) / 7);
			view.setLayoutParams(ll);

			KaoDianListBean bean = list.get(position);

			TextView text = (TextView) view.findViewById(R.id.text);
			TextView liulanshu = (TextView) view.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView) view
					.findViewById(R.id.fabushijian);
			text.setText(bean.getPointTitle() + "");
			liulanshu.setText(bean.getReadNum() + "");
			// format takes the releaseTime long as epoch milliseconds and renders it in the
			// device's default time zone, padded by the spaces in the pattern.
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			String str = sdf.format(bean.getReleaseTime());
			fabushijian.setText(str);

			return view;
		}
	}
}
