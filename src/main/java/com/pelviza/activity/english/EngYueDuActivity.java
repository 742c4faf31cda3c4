/*
 * Shows a paged list of English training questions, either reading or written expression depending
 * on the "type" extra, and opens EngYueDu2Activity_ for a tapped row. initData requests one page
 * of ten through the shared config. setBean replaces the rows with a first page and addBean
 * appends later pages, both turning the questionList maps into KaoDian3Bean objects. The page
 * counter goes back to 1 on resume and on pull-to-refresh, and goes up by one on the list's
 * load-more callback. The adapter holds the same list object the activity fills, so rows added to
 * list appear after notifyDataSetChanged.
 */
package com.pelviza.activity.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.KaoDian3Bean;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.yuedu_view)
public class EngYueDuActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	/**
	 * Page number passed to initData; reset to 1 on resume and refresh, incremented on load-more.
	 */
	private int page = 1;
	private KaoDianAdapter adapter;
	/**
	 * Backing rows, shared by reference with the adapter and read by position in the item click
	 * listener.
	 */
	List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();
	private String activity_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before the @AfterViews methods and initData use it; only "yuedu" and
		// "xiezuo" select a title and a request.
		activity_type = getIntent().getStringExtra("type");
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
		// Resetting to page 1 on every resume reloads the first page, including when the user
		// returns from the detail screen.
		page = 1;
		initData(page);
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			if (activity_type.equals("yuedu")) {
				title_text.setText("英语阅读理解专项");
			} else if (activity_type.equals("xiezuo")) {
				title_text.setText("书面表达专项");
			}
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	public void setBean(BaseResult bean) {
		// Each entry is a map from field name to value, copied field by field into a KaoDian3Bean
		// below.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");
		if (lists != null && lists.size() != 0) {
			// Clearing first makes this a replacement, so a refresh does not duplicate rows; an
			// empty or missing list keeps the old rows and only shows a toast.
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

			// A new adapter and click listener are installed on every full load.
			adapter = new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes list directly, so list must stay in step with what the
					// adapter shows.
					KaoDian3Bean listBean = list.get(position);
					Intent intent = new Intent(m_context,
							EngYueDu2Activity_.class);
					intent.putExtra("questionid", listBean.getQuestionId());
					intent.putExtra("closeFlag", listBean.getCloseFlag());
					intent.putExtra("currency", listBean.getCurrency());
					intent.putExtra("collectionFlag",
							listBean.getCollectionFlag());
					intent.putExtra("type", activity_type);
					startActivity(intent);
					((Activity) m_context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});

		} else {
			Utils.setToast(m_context, "暂无列表");
		}

	}

	// 追加数据
	public void addBean(BaseResult bean) {
		// Does nothing until setBean has created the adapter.
		if (adapter != null && bean != null) {
			List<KaoDian3Bean> newList = new ArrayList<KaoDian3Bean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data
					.get("questionList");
			// When the loaded count already equals this total, for example 25 rows with totalcnt
			// 25, no rows are added and the "no more" toast appears instead.
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			if (adapter.getListSize() != max) {
				if (lists != null && lists.size() != 0) {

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
						// Rows go straight into list, the same object the adapter holds, so the
						// notifyDataSetChanged below shows them.
						list.add(k);
					}
					adapter.addList(newList);
					adapter.notifyDataSetChanged();
				}
			}else {
				Utils.setToast(m_context, "没有更多了");
			}
			// Called whether or not rows were added, so the list leaves its loading state in every
			// case.
			lv.onLoadComplete();
		}
	}

	private void initData(int page) {
		// Both kinds request pages of ten; any other type sends no request.
		if (activity_type.equals("yuedu")) {
			// 阅读
			m_application.getConfig().getEngTrainQuestionList(m_context,
					mQueue, BaseConfig.ENGLISH_YUEDU_KEY, page, 10);
		} else if (activity_type.equals("xiezuo")) {
			// 表达
			m_application.getConfig().getEngTrainQuestionList(m_context,
					mQueue, BaseConfig.ENGLISH_BIAODA_KEY, page, 10);
		}
	}

	// 拉动列表处理
	@Override
	public void loadMore() {
		// The page is increased before the request and is not rolled back when no more data comes.
		page++;
		initData(page);
	}

	//刷新
	@Override
	public void onRefresh() {
		// The spinner is hidden at once rather than when the data arrives.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	/**
	 * Adapter over a list it shares with the activity; getView inflates a fresh row each time and
	 * does not reuse convertView.
	 */
	class KaoDianAdapter extends BaseAdapter {

		List<KaoDian3Bean> list;

		public KaoDianAdapter(List<KaoDian3Bean> list) {
			this.list = list;
		}

		// 添加
		public void addList(List<KaoDian3Bean> newList) {
			for (int i = 0; i < newList.size(); i++) {
				KaoDian3Bean bean = newList.get(i);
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
			View view = View.inflate(m_context,
					R.layout.kaodian3_item, null);
			// Each row is one seventh of the screen height, for example 274 px on a 1920 px
			// screen.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					Utils.getScreenHighPX(m_context) / 7);

			view.setLayoutParams(ll);
			KaoDian3Bean bean = list.get(position);
			// 难度条
			ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			// 显示难度
			int questionLevel = bean.getQuestionLevel();
			// Bars add up: level 3 shows nandu2 and nandu3, and level 5 shows all four; other
			// levels change none of them.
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

			TextView text = (TextView) view.findViewById(R.id.text);
			TextView shoucang = (TextView) view.findViewById(R.id.shoucang);
			TextView liulanshu = (TextView) view.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView) view
					.findViewById(R.id.fabushijian);

			text.setText(bean.getQuestionTitle());
			shoucang.setText(bean.getCollectionNum() + "");
			liulanshu.setText(bean.getReadNum() + "");

			// 发布时间的显示格式
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			// releaseTime is formatted as year-month-day with a space on each side.
			String str = sdf.format(bean.getReleaseTime());

			fabushijian.setText(str);

			return view;
		}

	}

}
