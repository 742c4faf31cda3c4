/*
 * Shows a paged list of daily questions for one subject, picked by the "position" extra stored in
 * pos, with pull-to-refresh and load-more. Every onResume, onRefresh and loadMore goes through
 * initData, which asks the application's config object for page `page` with 10 items. setDailyBean
 * rebuilds the rows from a result's questionList, and addDailyBean appends a later page until the
 * row count reaches totalcnt. The list field is handed by reference to DayQuestionAdapter, so the
 * drawn rows and the item-click lookup read the same objects. Tapping a row opens
 * DailyQuestionDetailActivity, and the search icon opens SearchActivity with the same pos.
 */
package com.pelviza.activity.yuwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.DailyQuestionDetailActivity;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.SearchActivity;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.DailyQuestionBean;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyQuestionActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

	private LoadMoreListView listView;
	private TextView title_text;
	private ImageView right_sousuo_text;
	private DayQuestionAdapter adapter;
	private SwipeRefreshLayout swip_index;
	private TextView title;
	/**
	 * Page number counted from 1; onResume and onRefresh reset it to 1 and loadMore increments it.
	 */
	private int page = 1;
	/**
	 * Backing rows, shared with the adapter: setDailyBean clears and refills this object, and the
	 * adapter built there holds this same reference, so addList grows it too.
	 */
	List<DailyQuestionBean> list=new ArrayList<DailyQuestionBean>();
	/**
	 * Read once in onCreate; it picks the title and is passed to the request, the search screen
	 * and the detail screen.
	 */
	private int pos;// 传过来的位置

	Dialog dialog;// 未登录提示弹窗

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaodian3_view);
		// A missing extra gives 0, which matches no branch in setTitleText.
		pos = getIntent().getIntExtra("position", 0);
		initView();
		setTitleText();
		// initView must run before setTitleText and setListener, because both use the views it
		// looks up.
		setListener();
	}

	private void setListener() {
		title_text.setOnClickListener(this);
		right_sousuo_text.setOnClickListener(this);
		listView.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_text = (TextView) findViewById(R.id.title_text);
		right_sousuo_text = (ImageView) findViewById(R.id.right_sousuo_text);
		listView = (LoadMoreListView) findViewById(R.id.lv);
		swip_index = (SwipeRefreshLayout) findViewById(R.id.swip_index);

	}

	/**
	 * Only pos 1, 2 or 3 sets a title; any other value leaves the layout's text, and a null title
	 * view is skipped.
	 */
	private void setTitleText() {
		if (title != null) {
			if (pos == 1) {
				title.setText("语文每日一题");
			} else if (pos == 2) {
				title.setText("数学每日一题");

			} else if (pos == 3) {
				title.setText("英语每日一题");
			}
		}
	}

	@Override
	protected void onResume() {
		// 重新显示该页面时重新获取数据
		super.onResume();
		// Going back to page 1 means a later loadMore asks for page 2 again.
		page = 1;
		initData(page);
	}

	/**
	 * Sends pos, the page number, a page size of 10 and an empty final string; nothing comes back
	 * here, and the rows change only when setDailyBean or addDailyBean is called with a result.
	 */
	private void initData(int pageNumber) {
		m_application.getConfig().postDailyQuestionList(m_context, mQueue, pos,
				pageNumber, 10, "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			// The back title closes this screen through the application's activity manager.
			m_application.activity_manager.popOneActivity(activity);
			break;
		case R.id.right_sousuo_text:
			Intent intent = new Intent(m_context, SearchActivity.class);// 搜索
			intent.putExtra("position", pos);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;

		default:
			break;
		}

	}

	@Override
	public void loadMore() {
		// The page advances before the request, whether or not rows remain; addDailyBean's
		// totalcnt check decides if anything is appended.
		page++;
		initData(page);

	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once, not when data arrives, and then page 1 is requested
		// again.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);

	}

	/**
	 * Replaces the rows with those in the result's questionList, converting numeric fields with
	 * Utils.DoubleToInt or DoubleToLong. A null or empty list keeps the current rows and only
	 * shows a toast. Each call with rows builds a new adapter and click listener over the same
	 * list field.
	 */
	public void setDailyBean(BaseResult bean) {
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");
		if (lists != null&&lists.size()!=0) {
			 // Clearing only after the null and empty check keeps the old rows when the result has
			 // none.
			 list.clear();
			for (int i = 0; i < lists.size(); i++) {
				DailyQuestionBean k = new DailyQuestionBean();
				Map<String, Object> map = lists.get(i);
				k.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
				k.setQuestionTitle(Utils.ObjToString(map.get("questionTitle")));
				k.setQuestionLevel(Utils.DoubleToInt(map.get("questionLevel")));
				k.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
				k.setCurrency(Utils.DoubleToInt(map.get("currency")));
				k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
				k.setReadFlag(Utils.DoubleToInt(map.get("readFlag")));
				k.setCollectionNum(Utils.DoubleToInt(map.get("collectionNum")));
				k.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
				k.setPraiseNum(Utils.DoubleToInt(map.get("praiseNum")));
				k.setPraiseFlag(Utils.DoubleToInt(map.get("praiseFlag")));
				k.setSortNo(Utils.DoubleToInt(map.get("sortNo")));

				list.add(k);
			}

			// The adapter gets the field itself, so list.get(position) in the click handler
			// matches the tapped row.
			adapter = new DayQuestionAdapter(list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					DailyQuestionBean listBean = list.get(position);
					Intent intent = new Intent(m_context,
							DailyQuestionDetailActivity.class);// 每日一题详情页面
					// These extras carry pos and the tapped question's title, id and flags; the id
					// goes under the lowercase key "questionid".
					intent.putExtra("position", pos);
					intent.putExtra("questionTitle",
							listBean.getQuestionTitle());
					intent.putExtra("questionid", listBean.getQuestionId());
					intent.putExtra("closeFlag", listBean.getCloseFlag());
				intent.putExtra("currency", listBean.getCurrency());
					intent.putExtra("collectionFlag",
							listBean.getCollectionFlag());
					intent.putExtra("praiseFlag", listBean.getPraiseFlag());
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
	 * Appends one page, and only once setDailyBean has created the adapter and bean is non-null.
	 * It compares the size before appending with totalcnt: with totalcnt 25 and 20 rows shown,
	 * page 3's 5 rows are added to make 25, and the next call sees 25 equal to 25 and shows the
	 * no-more toast instead.
	 */
	public void addDailyBean(BaseResult bean) {
		if (adapter != null && bean != null) {
			// This local list hides the field; it only gathers the new page before addList copies
			// it into the shared list.
			List<DailyQuestionBean> list = new ArrayList<DailyQuestionBean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data
					.get("questionList");
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			if (adapter.getListSize() != max) {
				if (lists != null&&lists.size()!=0) {
					for (int i = 0; i < lists.size(); i++) {
						DailyQuestionBean k = new DailyQuestionBean();
						Map<String, Object> map = lists.get(i);
						k.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
						k.setQuestionTitle(Utils.ObjToString(map.get("questionTitle")));
						k.setQuestionLevel(Utils.DoubleToInt(map.get("questionLevel")));
						k.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
						k.setCurrency(Utils.DoubleToInt(map.get("currency")));
						k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
						k.setReadFlag(Utils.DoubleToInt(map.get("readFlag")));
						k.setCollectionNum(Utils.DoubleToInt(map.get("collectionNum")));
						k.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
						k.setPraiseNum(Utils.DoubleToInt(map.get("praiseNum")));
						k.setPraiseFlag(Utils.DoubleToInt(map.get("praiseFlag")));
						k.setSortNo(Utils.DoubleToInt(map.get("sortNo")));
	
						list.add(k);
					}
	
					adapter.addList(list);
					// Needed after addList so the ListView asks getCount again and draws the new
					// rows.
					adapter.notifyDataSetChanged();
				}
			} else {
				Utils.setToast(m_context, "没有更多了");

			}
			// Reached in both the append and the no-more case, but skipped when adapter or bean is
			// null.
			listView.onLoadComplete();
		}

	}

	/**
	 * Adapter over a list it does not copy; getItemId returns the row position.
	 */
	class DayQuestionAdapter extends BaseAdapter {

		List<DailyQuestionBean> list;

		public DayQuestionAdapter(List<DailyQuestionBean> list) {

			this.list = list;
		}

		/**
		 * Adds the items in order to the held list, which is the activity's field when the adapter
		 * was built by setDailyBean.
		 */
		public void addList(List<DailyQuestionBean> list) {

			for (int i = 0; i < list.size(); i++) {
				DailyQuestionBean bean = list.get(i);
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's defaults.
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.daily_question_item, null);
			DailyQuestionBean bean = list.get(position);

			TextView text_content = (TextView) view
					.findViewById(R.id.text_content);
			TextView shoucang = (TextView) view.findViewById(R.id.shoucang);
			TextView dianzan = (TextView) view.findViewById(R.id.dianzan);
			ImageView weidu = (ImageView) view.findViewById(R.id.weidu);
			TextView text_time = (TextView) view.findViewById(R.id.text_time);

			text_content.setText(bean.getQuestionTitle());
			shoucang.setText(bean.getCollectionNum() + "");
			dianzan.setText(bean.getPraiseNum() + "");
			// The pattern puts a space on each side of the date; format takes the long releaseTime
			// as milliseconds since the epoch.
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			String str = sdf.format(bean.getReleaseTime());
			text_time.setText(str);
			// Any readFlag other than 0 or 1 leaves the marker and text colors as the layout sets
			// them.
			if (bean.getReadFlag() == 0) {
				weidu.setVisibility(View.VISIBLE);// 0未读1已读 未读显示 已读不显示
			} else if (bean.getReadFlag() == 1) {
				weidu.setVisibility(View.GONE);
				text_time.setTextColor(Color.parseColor("#999999"));
				text_content.setTextColor(Color.parseColor("#999999"));
			}

			return view;
		}

	}

	/**
	 * Builds and shows a new prompt dialog on each call and stores it in dialog; the sure button
	 * opens LoginActivity and then dismisses, and the other button only dismisses.
	 */
	protected void dialogLog() {
		dialog = new Dialog(this, R.style.LZDialogStyle);
		dialog.setContentView(R.layout.activity_prompt);
		Button sureButton = (Button) dialog.findViewById(R.id.sure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				Utils.startActivity(m_context, LoginActivity.class);
				dialog.dismiss();
			}
		});
		Button fanButton = (Button) dialog.findViewById(R.id.fan);
		fanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	 
	}
}
