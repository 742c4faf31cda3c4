/*
 * Lists listening-practice questions in a pull-to-refresh list that fetches more pages as the user
 * scrolls. Each onResume and onRefresh resets page to 1 and requests ten items through the config
 * object; loadMore increments page and requests the next ten. Responses arrive as a BaseResult:
 * setBean replaces the rows and builds a new adapter, while addBean appends to the same list the
 * adapter holds. Tapping a row opens TingLi2Activity_ with that question's fields and the type
 * extra this activity received.
 */
package com.pelviza.activity.english;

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

/**
 * 听力
 */
@EActivity(R.layout.tingli_view)
public class TingLiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMore {
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;

	/**
	 * Copied from the "type" extra and forwarded unchanged to the detail screen for every tapped
	 * row.
	 */
	private String activity_type;
	private int page = 1;
	private KaoDianAdapter adapter;
	/**
	 * Backing list for the rows; the adapter keeps a reference to this same object, so adding here
	 * changes what the adapter shows.
	 */
	List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		activity_type = intent.getStringExtra("type");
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

		// Resetting here means that returning from the detail screen reloads the first page and
		// drops any extra pages already loaded.
		page = 1;
		initData(page);
	}

	/** 设置标题 */
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("听力专项");
		}
	}

	// 返回
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	public void setBean(BaseResult bean) {
		// The unchecked cast expects "questionList" to hold one map per question, whose numeric
		// fields are converted by Utils.DoubleToInt and DoubleToLong below.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");
		// On a null or empty list the toast shows and the old rows stay, because the return comes
		// before list.clear().
		if (lists == null || lists.size() == 0) {
			Utils.setToast(m_context, "暂无列表");
			return;
		}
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
			k.setFileName(Utils.ObjToString(map.get("fileName")));

			list.add(k);
		}

		// 填充数据
		adapter = new KaoDianAdapter(list);
		lv.setAdapter(adapter);

		// 条目点击监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				KaoDian3Bean listBean = list.get(position);
				Intent intent = new Intent(m_context, TingLi2Activity_.class);
				intent.putExtra("questionid", listBean.getQuestionId());
				intent.putExtra("closeFlag", listBean.getCloseFlag());
				intent.putExtra("currency", listBean.getCurrency());
				intent.putExtra("collectionFlag", listBean.getCollectionFlag());
				intent.putExtra("filename", listBean.getFileName());
				intent.putExtra("type", activity_type);
				startActivity(intent);
				((Activity) m_context).overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}

		});
	}

	public void addBean(BaseResult bean) {

		// Until setBean has built an adapter, load-more results are dropped and onLoadComplete is
		// not called.
		if (adapter != null) {
			if (bean == null) {
				return;
			}
			List<KaoDian3Bean> newList = new ArrayList<KaoDian3Bean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data
					.get("questionList");
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			// Stops when the row count reaches the server's total. With totalcnt 23 and ten per
			// page, pages 1–3 give 23 rows, so the response to page 4 only shows the "no more"
			// toast.
			if (adapter.getListSize() == max.intValue()) {
				Utils.setToast(m_context, "没有更多了");
			} else if (lists != null && lists.size() != 0) {

				for (int i = 0; i < lists.size(); i++) {
					KaoDian3Bean k = new KaoDian3Bean();
					Map<String, Object> map = lists.get(i);
					k.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
					k.setQuestionLevel(Utils.DoubleToInt(map
							.get("questionLevel")));
					k.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
					k.setCurrency(Utils.DoubleToInt(map.get("currency")));
					k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
					k.setCollectionNum(Utils.DoubleToInt(map
							.get("collectionNum")));
					k.setCollectionFlag(Utils.DoubleToInt(map
							.get("collectionFlag")));
					k.setQuestionTitle(Utils.ObjToString(map
							.get("questionTitle")));
					k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
					k.setFileName(Utils.ObjToString(map.get("fileName")));
					// Appending to list, which the adapter also references, is what makes the new
					// rows visible after notifyDataSetChanged.
					list.add(k);
				}

				adapter.addList(newList);
				adapter.notifyDataSetChanged();
			}
			// Called on every path past the null checks, so the list view leaves its loading state
			// even when nothing was added.
			lv.onLoadComplete();
		}
	}

	/**
	 * Row adapter over a KaoDian3Bean list it shares with the activity; it draws each row from a
	 * freshly inflated layout.
	 */
	class KaoDianAdapter extends BaseAdapter {
		List<KaoDian3Bean> list;

		public KaoDianAdapter(List<KaoDian3Bean> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addList(List<KaoDian3Bean> list) {

			for (int i = 0; i < list.size(); i++) {
				KaoDian3Bean bean = list.get(i);
				this.list.add(bean);
			}

		}

		public int getListSize() {

			return list != null ? list.size() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is replaced every time rather than reused, so the visibility changes
			// made below never carry over from a recycled row.
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.kaodian3_item, null);
			// Each row is one seventh of the screen height; for example, a 1920 px screen gives
			// 274 px rows.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(m_context) / 7);
			convertView.setLayoutParams(layoutParams);

			KaoDian3Bean bean = list.get(position);

			// 难度
			ImageView nandu2 = (ImageView) convertView
					.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) convertView
					.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) convertView
					.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) convertView
					.findViewById(R.id.nandu5);
			int nandu = bean.getQuestionLevel();
			// The level sets how many extra difficulty icons show: 2 shows nandu2, and 5 shows
			// nandu2 through nandu5. Level 1 and any other value change none of them, leaving the
			// visibility set by the inflated layout.
			switch (nandu) {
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

			// 题目
			TextView text = (TextView) convertView.findViewById(R.id.text);
			// 收藏数
			TextView shoucang = (TextView) convertView
					.findViewById(R.id.shoucang);
			// 浏览数
			TextView liulanshu = (TextView) convertView
					.findViewById(R.id.liulanshu);
			// 发布时间
			TextView fabushijian = (TextView) convertView
					.findViewById(R.id.fabushijian);

			text.setText(bean.getQuestionTitle());
			shoucang.setText(bean.getCollectionNum() + "");
			liulanshu.setText(bean.getReadNum() + "");
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			// The long releaseTime is boxed, and DateFormat.format reads a Number as milliseconds
			// since the epoch in the device's time zone.
			String str = sdf.format(bean.getReleaseTime());
			fabushijian.setText(str);
			return convertView;
		}
	}

	private void initData(int currentPage) {
		// Asks for currentPage with ten items per page, keyed by BaseConfig.ENGLISH_TINGLI_KEY.
		m_application.getConfig().getEngTingLiTrainQuestionList(m_context,
				mQueue, BaseConfig.ENGLISH_TINGLI_KEY, currentPage, 10);

	}

	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The spinner stops at once instead of waiting for the reply.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

}
