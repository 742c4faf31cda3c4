/*
 * Shows a paged list of Chinese reading ("yuedu") or writing ("xiezuo") training questions, with
 * the type taken from the "type" extra. initData asks BaseConfig.getTrainQuestionList for 10 items
 * of the page using the type's key. setBean replaces the rows with a first page, and addBean
 * appends a later page until the total count is reached. Resume and pull-to-refresh start again
 * from page 1, and scrolling to the end increments page. Tapping a row opens YueDu2Activity_ with
 * that row's lock, price and collection fields.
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
 * 语文阅读理解 / 作文写作专项试题列表
 */
@EActivity(R.layout.yuedu_view)
public class YueDuActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,  LoadMoreListView.OnLoadMore {

	@ViewById
	TextView title_text;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	/**
	 * One-based page index; it is reset to 1 on resume and refresh, and loadMore increments it.
	 */
	private int page = 1;
	private String activity_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		activity_type = intent.getStringExtra("type");
	} 

	/**
	 * The same list object is passed to KaoDianAdapter, so rows added here are the rows the
	 * ListView shows.
	 */
	List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();
	// 适配器
	private KaoDianAdapter adapter;

	@AfterViews
	void initView() {
		// This activity serves as both the load-more and the refresh listener.
		lv.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}
	
	@AfterViews
	void setTitleText(){
		if (title_text != null) {
			if (activity_type.equals("yuedu")) {
				title_text.setText("语文阅读理解专项");
			}else if(activity_type.equals("xiezuo")){
				title_text.setText("语文作文写作专项");
			}
		}
	}
	
	
	/**
	 * 返回
	 */
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	
	public void setBean(BaseResult bean) {
		// Each entry of "questionList" is a map that is converted field by field into a
		// KaoDian3Bean.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean.getData().get("questionList");

		// A missing or empty page only shows a toast, and the current rows stay as they are.
		if (lists == null || lists.size() == 0) {
			Utils.setToast(m_context, "暂无列表");
		} else {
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
			// A new adapter is built on every first-page load, wrapping the refilled shared list.
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the shared list directly, so the adapter and the list
					// must stay in step.
					KaoDian3Bean listBean = list.get(position);
					Intent intent = new Intent(m_context, YueDu2Activity_.class);
					intent.putExtra("questionid", listBean.getQuestionId());
					intent.putExtra("closeFlag", listBean.getCloseFlag());
					intent.putExtra("currency", listBean.getCurrency());
					intent.putExtra("collectionFlag", listBean.getCollectionFlag());
					intent.putExtra("type", activity_type);
					startActivity(intent);
					((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
		}
	}

	// 添加加载更多得到的数据
	public void addBean(BaseResult bean) {
		// Replies are ignored until setBean has built an adapter.
		if (adapter != null) {
			if (bean != null) {
				List<KaoDian3Bean> list2 = new ArrayList<KaoDian3Bean>();
				Map<String, Object> data = bean.getData();
				List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("questionList");
				Integer max = Utils.DoubleToInt(data.get("totalcnt"));
				// Example: with totalcnt 23, pages 1 to 3 bring the adapter to 20 and then 23
				// rows, so the page 4 reply only shows "没有更多了".
				if (adapter.getListSize() == max.intValue()) {
					Utils.setToast(m_context, "没有更多了");
				} else {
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
							// Rows go into the activity's list, which the adapter also holds, so
							// notifyDataSetChanged below displays them.
							list.add(k);
						}
						adapter.addList(list2);
						adapter.notifyDataSetChanged();
					}
				}
				// Runs for every non-null reply, including "no more", so the ListView can request
				// another page later.
				lv.onLoadComplete();
			}
		}
	}

	/**
	 * Adapter over the activity's shared question list; it builds a fresh row view for every
	 * position.
	 */
	class KaoDianAdapter extends BaseAdapter {
		List<KaoDian3Bean> list;

		public KaoDianAdapter(List<KaoDian3Bean> list) {
			this.list = list;
		}

		/**
		 * 添加新数据（加载更多时使用）
		 */
		public void addList(List<KaoDian3Bean> newItems) {
			for (int i = 0; i < newItems.size(); i++) {
				KaoDian3Bean bean = newItems.get(i);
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
		 * 得到适配器里list 的size
		 */
		public int getListSize() {
			// Returns 0 if the adapter was built without a list.
			if (list != null) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is never reused; each row is one seventh of the screen height, e.g. 274
			// px on a 1920 px screen.
			View view = LayoutInflater.from(m_context).inflate(R.layout.kaodian3_item, null);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(m_context) / 7);
			view.setLayoutParams(ll);
			KaoDian3Bean bean = list.get(position);

			ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			int questionLevel = bean.getQuestionLevel();
			// Level n shows difficulty icons nandu2 through nandun; level 1 or any other value
			// adds none.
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
			TextView fabushijian = (TextView) view.findViewById(R.id.fabushijian);
			text.setText(bean.getQuestionTitle());
			shoucang.setText(bean.getCollectionNum() + "");
			liulanshu.setText(bean.getReadNum() + "");
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			// releaseTime is formatted as epoch milliseconds, with a space on each side of the
			// date.
			String format = sdf.format(Long.valueOf(bean.getReleaseTime()));
			fabushijian.setText(format);

			return view;

		}

	}

	/**
	 * Any type other than "yuedu" or "xiezuo" sends no request.
	 */
	private void initData(int page) {
		if(activity_type.equals("yuedu")){
			m_application.getConfig().getTrainQuestionList(m_context, mQueue, BaseConfig.YUWEN_YUEDU_KEY, page, 10);	
		}else{
			if (activity_type.equals("xiezuo")) {
				m_application.getConfig().getTrainQuestionList(m_context, mQueue, BaseConfig.YUWEN_XIEZUO_KEY, page, 10);
			}
		}
		
	}

	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The spinner is hidden straight away and does not wait for the reload to finish.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so returning from a question refreshes counts, lock
		// state and collection flags.
		page = 1;
		initData(page);
	}
	
}
