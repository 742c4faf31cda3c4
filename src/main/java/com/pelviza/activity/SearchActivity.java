/*
 * Runs a search screen for questions. On open, past search terms are read from local SQLite
 * storage into searchList and, if there are any, listed through SearchAdapter. Tapping a past term
 * or the search button sends a request for page 1, size 10, through the application config.
 * setDailyBean swaps the same listView over to a DayQuestionAdapter of results, whose rows open
 * the detail screen, and addDailyBean appends later pages requested by loadMore. The cursor field
 * is opened in onCreate, replaced in readDataFromSql and closed in onDestroy.
 */
package com.pelviza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.DailyQuestionBean;
import com.pelviza.util.bean.SearchBean;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.SQLiteHelper;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener {
	private LoadMoreListView listView;
	private TextView left_title_button;
	private EditText btnSearch;
	private TextView search;
	private SwipeRefreshLayout swip_index;
	/**
	 * Read from the "position" extra (0 if absent); passed to every search request and on to the
	 * detail screen.
	 */
	private int pos;
	/**
	 * Page numbers start at 1: each new search or refresh resets this to 1, and loadMore raises it
	 * by one.
	 */
	private int page = 1;
	private DayQuestionAdapter adapter;
	/**
	 * setDailyBean hands this same list object to DayQuestionAdapter, so items added here are what
	 * the adapter shows.
	 */
	List<DailyQuestionBean> list = new ArrayList<DailyQuestionBean>();
	/**
	 * Kept so that paging requests through initData reuse the last searched term.
	 */
	String keyword = "";
	private SQLiteHelper helper;
	private Cursor cursor;
	private TextView text;
	private SearchAdapter sadapter;

	/**
	 * Inflates a fresh daily_item row on every getView call, ignoring convertView, and shows only
	 * the question title.
	 */
	class DayQuestionAdapter extends BaseAdapter {

		List<DailyQuestionBean> list;

		public DayQuestionAdapter(List<DailyQuestionBean> list) {
			this.list = list;
		}

		/**
		 * Appends in order with no duplicate check.
		 */
		public void addList(List<DailyQuestionBean> list2) {
			for (int i = 0; i < list2.size(); i++) {
				DailyQuestionBean bean = list2.get(i);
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

		/**
		 * Gives 0 rather than failing when the list is null; addDailyBean compares this count with
		 * the server total.
		 */
		public int getListSize() {
			return list != null ? list.size() : 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.daily_item, null);
			DailyQuestionBean bean = list.get(position);
			TextView text_content = (TextView) view
					.findViewById(R.id.text_content);
			text_content.setText(bean.getQuestionTitle());
			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		pos = getIntent().getIntExtra("position", 0);
		// The helper must exist before select() and readDataFromSql; initView must run before
		// setListener because the listeners attach to those views.
		helper = new SQLiteHelper(this);
		cursor = helper.select();
		initView();
		setListener();
		readDataFromSql();
		// With no saved terms, no adapter is set and the text header keeps its layout visibility.
		if (searchList.size() > 0) {
			text.setVisibility(View.VISIBLE);
			sadapter = new SearchAdapter();
			listView.setAdapter(sadapter);
		}
	}

	private void initView() {

		text = (TextView) findViewById(R.id.text);

		left_title_button = (TextView) findViewById(R.id.left_title_button);
		btnSearch = (EditText) findViewById(R.id.btnSearch);
		search = (TextView) findViewById(R.id.right_sousuo);
		listView = (LoadMoreListView) findViewById(R.id.lv);
		swip_index = (SwipeRefreshLayout) findViewById(R.id.swip_index);

	}

	private void setListener() {
		search.setOnClickListener(this);
		listView.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		left_title_button.setOnClickListener(this);
		listView.requestFocus();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				text.setVisibility(View.GONE);
				System.out.println("" + searchList);
				// The position indexes searchList, so this holds only while the history adapter is
				// on the list; setDailyBean later replaces this listener.
				keyword = searchList.get(position).getSearchcontent();
				// The assignment page = 1 both resets paging and passes 1 as the page.
				m_application.getConfig().postSearchDailyQuestionList(
						m_context, mQueue, pos, page = 1, 10, keyword);
				btnSearch.setText(keyword);
				// Clearing the history after a pick leaves the list empty until results arrive.
				if (searchList.size() > 0) {
					searchList.clear();
					sadapter.notifyDataSetChanged();
				}
			}
		});
		swip_index
				.setColorSchemeResources(android.R.color.holo_blue_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_green_light);

	}

	/**
	 * Empty input is ignored; otherwise the term is stored and the history cursor is requeried.
	 */
	private void insertData() {
		if (!btnSearch.getText().toString().equals("")) {
			helper.insert(btnSearch.getText().toString());
			cursor.requery();
			listView.invalidateViews();
		}
	}

	/**
	 * Requests the given page, 10 items, for the current keyword and pos.
	 */
	private void initData(int pageNum) {
		m_application.getConfig().postSearchDailyQuestionList(m_context,
				mQueue, pos, pageNum, 10, keyword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_button:
			// The back arrow closes only this activity.
			m_application.activity_manager.popOneActivity(activity);
			break;
		case R.id.right_sousuo:
			text.setVisibility(View.GONE);
			keyword = btnSearch.getText().toString();
			// An empty keyword sends nothing and saves nothing.
			if (Utils.isNotEmpty(keyword)) {
				m_application.getConfig().postSearchDailyQuestionList(
						m_context, mQueue, pos, page = 1, 10, keyword);
				// A term is saved only if no history entry equals it, for example history ["abc"]
				// and search "abc" gives matches 1, so no insert.
				int matches = 0;
				for (int i = 0; i < searchList.size(); i++) {

					if (keyword.equals(searchList.get(i).getSearchcontent())) {
						matches++;
					}
				}
				if (matches == 0) {
					insertData();
				}
			}

			break;

		}

	}

	/**
	 * Reads searchList directly, so clearing that list and notifying empties the view; rows are
	 * reused through the ViewHolder stored as the view tag.
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.pomenu_item, null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.textView);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.colorlayout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(searchList.get(position).getSearchcontent());
			return convertView;
		}

		class ViewHolder {
			TextView groupItem;
			LinearLayout layout;
		}

	}

	String searchName = "";
	List<SearchBean> searchList = new ArrayList<SearchBean>();

	/**
	 * Closes the cursor opened in onCreate, then walks every row of queryAll, adding each "name"
	 * value to searchList as a SearchBean in cursor order.
	 */
	private void readDataFromSql() {
		cursor.close();
		cursor = helper.queryAll();
		// The count check skips the loop for an empty table; otherwise the loop runs until
		// moveToNext returns false after the last row.
		if (cursor.getCount() > 0) {
			for (boolean toFirst = cursor.moveToFirst(); toFirst;) {

				searchName = cursor.getString(cursor.getColumnIndex("name"));

				SearchBean searchBean = new SearchBean(searchName);

				searchList.add(searchBean);

				toFirst = cursor.moveToNext();

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes whichever cursor is current, the one from queryAll.
		cursor.close();
		super.onDestroy();
	}

	@Override
	public void loadMore() {
		page++;

		initData(page);
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once, before any answer, and the list is reloaded from page 1.
		if (swip_index.isShown())
			swip_index.setRefreshing(false);
		page = 1;
		initData(page);

	}

	/**
	 * Reads "questionList" from the result data. A null or empty list shows a toast and leaves the
	 * current list untouched. Otherwise it clears list, converts each map's fields with the Utils
	 * helpers, installs a new adapter, and replaces the item listener so that taps open question
	 * details.
	 */
	public void setDailyBean(BaseResult bean) {
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");
		if (lists == null || lists.size() == 0) {
			Utils.setToast(m_context, "暂无列表");
			return;
		}
		list.clear();

		for (int i = 0; i < lists.size(); i++) {
			DailyQuestionBean dailyQuestion = new DailyQuestionBean();
			Map<String, Object> map = lists.get(i);
			dailyQuestion.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
			dailyQuestion.setQuestionTitle(Utils.ObjToString(map
					.get("questionTitle")));
			dailyQuestion.setQuestionLevel(Utils.DoubleToInt(map
					.get("questionLevel")));
			dailyQuestion.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
			dailyQuestion.setCurrency(Utils.DoubleToInt(map.get("currency")));
			dailyQuestion.setReleaseTime(Utils.DoubleToLong(map
					.get("releaseTime")));
			dailyQuestion.setReadFlag(Utils.DoubleToInt(map.get("readFlag")));
			dailyQuestion.setCollectionNum(Utils.DoubleToInt(map
					.get("collectionNum")));
			dailyQuestion.setCollectionFlag(Utils.DoubleToInt(map
					.get("collectionFlag")));
			dailyQuestion.setPraiseNum(Utils.DoubleToInt(map.get("praiseNum")));
			dailyQuestion.setPraiseFlag(Utils.DoubleToInt(map.get("praiseFlag")));
			dailyQuestion.setSortNo(Utils.DoubleToInt(map.get("sortNo")));
			list.add(dailyQuestion);
		}
		adapter = new DayQuestionAdapter(list);
		listView.setAdapter(adapter);
		// Passes pos and the tapped question's title, id and flags to the detail activity, with a
		// fade transition.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DailyQuestionBean listBean = list.get(position);
				Intent intent = new Intent(m_context,
						DailyQuestionDetailActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("questionTitle", listBean.getQuestionTitle());
				intent.putExtra("questionid", listBean.getQuestionId());
				intent.putExtra("closeFlag", listBean.getCloseFlag());
				intent.putExtra("currency", listBean.getCurrency());
				intent.putExtra("collectionFlag", listBean.getCollectionFlag());
				intent.putExtra("praiseFlag", listBean.getPraiseFlag());
				startActivity(intent);
				((Activity) m_context).overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

	}

	/**
	 * Does nothing until setDailyBean has created an adapter, or when bean is null.
	 */
	public void addDailyBean(BaseResult bean) {
		if (adapter != null && bean != null) {
			List<DailyQuestionBean> newList = new ArrayList<DailyQuestionBean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data
					.get("questionList");
			// If the count already shown equals "totalcnt", for example 10 of 10, a no-more toast
			// is shown and nothing is added.
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			if (adapter.getListSize() == max.intValue()) {
				Utils.setToast(m_context, "没有更多了");
			} else if (lists != null && lists.size() != 0) {
				for (int i = 0; i < lists.size(); i++) {
					DailyQuestionBean dailyQuestion = new DailyQuestionBean();
					Map<String, Object> map = lists.get(i);
					dailyQuestion.setQuestionId(Utils.DoubleToInt(map
							.get("questionId")));
					dailyQuestion.setQuestionTitle(Utils.ObjToString(map
							.get("questionTitle")));
					dailyQuestion.setQuestionLevel(Utils.DoubleToInt(map
							.get("questionLevel")));
					dailyQuestion.setCloseFlag(Utils.DoubleToInt(map
							.get("closeFlag")));
					dailyQuestion.setCurrency(Utils.DoubleToInt(map
							.get("currency")));
					dailyQuestion.setReleaseTime(Utils.DoubleToLong(map
							.get("releaseTime")));
					dailyQuestion.setReadFlag(Utils.DoubleToInt(map
							.get("readFlag")));
					dailyQuestion.setCollectionNum(Utils.DoubleToInt(map
							.get("collectionNum")));
					dailyQuestion.setCollectionFlag(Utils.DoubleToInt(map
							.get("collectionFlag")));
					dailyQuestion.setPraiseNum(Utils.DoubleToInt(map
							.get("praiseNum")));
					dailyQuestion.setPraiseFlag(Utils.DoubleToInt(map
							.get("praiseFlag")));
					dailyQuestion.setSortNo(Utils.DoubleToInt(map.get("sortNo")));
					list.add(dailyQuestion);
				}
				adapter.addList(newList);
				// The new items go into list, which the adapter shares, so the notify shows them.
				adapter.notifyDataSetChanged();
			}
			// Reached in every branch inside the guard, so the load-more footer is released even
			// when nothing was added.
			listView.onLoadComplete();

		}
	}
}
