/*
 * Lists the exercises for one key point (pointid from the intent) with pull-to-refresh and
 * load-more, and opens KaoDian4Activity_ for a tapped row. onResume, onRefresh and loadMore all
 * call initData, which asks the config object for page `page` of 10 questions for pointid. setBean
 * replaces the rows from a result's questionList, and addBean appends a later page until the row
 * count equals totalcnt. The list field is handed by reference to KaoDianAdapter, so the drawn
 * rows and the click lookup share the same objects.
 */
package com.pelviza.activity.yuwen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.KaoDian3Bean;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian3_view)
public class KaoDian3Activity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	private KaoDianAdapter adapter;
	private int pointid;
	/**
	 * Page number counted from 1; onResume and onRefresh reset it and loadMore increments it.
	 */
	private int page = 1;
	/**
	 * Rows shared with the adapter built in setBean, which holds this same reference.
	 */
	List<KaoDian3Bean> list=new ArrayList<KaoDian3Bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pointid = getIntent().getIntExtra("pointid", 0);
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

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("相关习题");
		}

	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	/**
	 * Rebuilds the rows from questionList, converting numbers with Utils.DoubleToInt or
	 * DoubleToLong. A null or empty list keeps the current rows and only shows a toast. Each call
	 * with rows builds a new adapter and click listener.
	 */
	public void setBean(BaseResult bean) {

		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");

		if (lists != null && lists.size() != 0) {
			 // Clearing after the check keeps old rows when the result has none.
			 list.clear();
			for (int i = 0; i < lists.size(); i++) {
				KaoDian3Bean k = new KaoDian3Bean();
				Map<String, Object> map = lists.get(i);
				k.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
				k.setQuestionLevel(Utils.DoubleToInt(map.get("questionLevel")));
				k.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
				k.setCurrency(Utils.DoubleToInt(map.get("currency")));
				k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
				k.setCollectionNum(Utils.DoubleToInt(map.get("collectionNum")));
				k.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
				k.setQuestionTitle(Utils.ObjToString(map.get("questionTitle")));

				k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));

				list.add(k);
			}

			adapter = new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// position indexes the shared list; the id goes under the lowercase key
					// "questionid" with the item's closeFlag, currency and collectionFlag.
					KaoDian3Bean listBean = list.get(position);
					Intent intent = new Intent(m_context,
							KaoDian4Activity_.class);
					intent.putExtra("questionid", listBean.getQuestionId());
					intent.putExtra("closeFlag", listBean.getCloseFlag());
				intent.putExtra("currency", listBean.getCurrency());
					intent.putExtra("collectionFlag",
							listBean.getCollectionFlag());
					startActivity(intent);
					((Activity) m_context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
		} else {
			Utils.setToast(m_context, "暂无列表");

		}
	}

	/**
	 * Adapter over a list it does not copy; addList appends to that same object.
	 */
	class KaoDianAdapter extends BaseAdapter {

		List<KaoDian3Bean> list;

		public KaoDianAdapter(List<KaoDian3Bean> list) {

			this.list = list;
		}

		public void addList(List<KaoDian3Bean> list) {

			for (int i = 0; i < list.size(); i++) {
				KaoDian3Bean bean = list.get(i);
				this.list.add(bean);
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
			if (list != null) {
				return list.size();
			} else {
				return 0;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and its height is set to a seventh of the
			// screen height in pixels, with integer division: 1920 gives 274.
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.kaodian3_item, null);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(m_context)/7);
			view.setLayoutParams(ll);
			KaoDian3Bean bean = list.get(position);
			ImageView nandu2, nandu3, nandu4, nandu5;
			nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			// Level n from 2 to 5 shows nandu2 up to nandu n, so 4 shows nandu2, nandu3 and
			// nandu4; 1 or any other value changes none of the four.
			int questionLevel = bean.getQuestionLevel();
			switch (questionLevel) {
			case 2:
				nandu2.setVisibility(View.VISIBLE);
				break;
			case 3:
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				break;

			case 4:
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				nandu4.setVisibility(View.VISIBLE);
				break;
			case 5:
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				nandu4.setVisibility(View.VISIBLE);
				nandu5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			TextView text, shoucang, liulanshu, fabushijian;

			text = (TextView) view.findViewById(R.id.text);
			shoucang = (TextView) view.findViewById(R.id.shoucang);
			liulanshu = (TextView) view.findViewById(R.id.liulanshu);
			fabushijian = (TextView) view.findViewById(R.id.fabushijian);
			text.setText(bean.getQuestionTitle());
			shoucang.setText(bean.getCollectionNum() + "");
			liulanshu.setText(bean.getReadNum() + "");
			// The release time is formatted by DateUtil.getDate2, not by a fixed pattern.
			fabushijian.setText(DateUtil.getDate2(m_context,
					bean.getReleaseTime()));

			return view;
		}

	}

	/**
	 * Asks for page pageNumber of 10 questions for pointid; nothing comes back here.
	 */
	private void initData(int pageNumber) {
		m_application.getConfig().getQuestionList(m_context, mQueue, pointid,
				pageNumber, 10);

	}

	@Override
	public void loadMore() {
		// The page advances before the request even when all rows are shown; addBean's totalcnt
		// check stops anything from being added.
		page++;
		initData(page);

	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once, then page 1 is requested again.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	/**
	 * Needs an adapter from setBean and a non-null bean. It compares the size before appending
	 * with totalcnt: with totalcnt 12 and 10 rows shown, page 2's 2 rows make 12, and the next
	 * call sees 12 equal to 12 and shows the no-more toast.
	 */
	public void addBean(BaseResult bean) {
		if (adapter != null && bean != null) {
			// This local list hides the field and only collects the new page for addList.
			List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data
					.get("questionList");
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			if (adapter.getListSize() != max) {
				if (lists != null&&lists.size()!=0) {
					for (int i = 0; i < lists.size(); i++) {
						KaoDian3Bean k = new KaoDian3Bean();
						Map<String, Object> map = lists.get(i);
						k.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
						k.setQuestionLevel(Utils.DoubleToInt(map
								.get("questionLevel")));
						k.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
						k.setCurrency(Utils.DoubleToInt(map.get("currency")));
						k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
						k.setCollectionNum(Utils.DoubleToInt(map.get("collectionNum")));
						k.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
						k.setQuestionTitle(Utils.ObjToString(map.get("questionTitle")));

						k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));

						list.add(k);
					}

					adapter.addList(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				Utils.setToast(m_context, "没有更多了");

			}
			// Runs in both the append and the no-more case, but not when adapter or bean is null.
			lv.onLoadComplete();
		}
	}

	@Override
	protected void onResume() {
		// 重新显示该页面时重新获取数据
		super.onResume();
		// Every return to this screen reloads from page 1.
		page = 1;
		initData(page);
	}
}
