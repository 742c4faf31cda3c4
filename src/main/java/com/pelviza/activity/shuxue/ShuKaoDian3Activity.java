/*
 * Shows a paged, pull-to-refresh list of questions for the point id passed in the starting intent,
 * and opens a question's detail screen when a row is tapped. onResume and onRefresh reset page to
 * 1 and call initData, while loadMore raises page before calling it. setBean replaces the rows
 * with a result's questionList, and addBean appends one until the shown count equals totalcnt. The
 * activity's list field and the adapter share one list object, so rows appended through the
 * adapter are the same ones the click listener reads by position.
 */
package com.pelviza.activity.shuxue;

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
public class ShuKaoDian3Activity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
	@ViewById
	TextView title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView right_title_text;
	/**
	 * Page number handed to initData; 1 is the first page, and each loadMore call raises it by one
	 * even when addBean then appends nothing.
	 */
	private int page=1;
	private int pointid;
	List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();
	private KaoDianAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so it is set before onResume sends the first request; a missing extra
		// gives 0.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns to the front, the request restarts at page 1.
		page =1;
		initData(page);
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("考点列表");
		}

	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager
				.popOneActivity(activity);
	}

	public void setBean(BaseResult bean) {
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("questionList");
		// An empty or missing questionList only shows a toast, and the rows already on screen are
		// kept.
		if (lists == null || lists.size() == 0) {
			Utils.setToast(m_context, "暂无列表");
		} else {
			// Cleared in place rather than replaced, because the new adapter and the click
			// listener both read this same field.
			list.clear();
			Map<String, Object> map = null;
			for (int i = 0; i < lists.size(); i++) {
				KaoDian3Bean k = new KaoDian3Bean();
				map = lists.get(i);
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
			/** 刷新页面 */
			adapter =  new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the shared list, which also holds rows appended by addBean,
					// so every shown row maps to its bean.
					KaoDian3Bean listBean = list.get(position);
					Intent intent = new Intent(m_context,
							ShuKaoDian4Activity_.class);
					// These four extras are the keys ShuKaoDian4Activity reads in its onCreate, so
					// the names must match on both sides.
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
		}
	}

	public void addBean(BaseResult bean) {
		// Nothing can be appended before setBean has created an adapter; this early return also
		// skips lv.onLoadComplete.
		if(adapter==null||bean==null){
			return;
		}
		// This local list shadows the field and only gathers this page's beans until addList
		// copies them into the adapter's list.
		List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();
		Map<String, Object> data = bean.getData();

		List<Map<String, Object>> lists = (List<Map<String, Object>>) data
				.get("questionList");
		Integer max = Utils.DoubleToInt(data.get("totalcnt"));
		// Example: totalcnt 23 with 20 rows shown appends a page of 3 to reach 23; the next call
		// finds 23 equal to 23, shows the toast and appends nothing.
		if(adapter.getListSize() ==max ){
			Utils.setToast(m_context, "没有更多了");
		}else{
			if (lists == null || lists.size() == 0) {
			} else {
				Map<String, Object> map = null;
				for (int i = 0; i < lists.size(); i++) {
					KaoDian3Bean k = new KaoDian3Bean();
					map = lists.get(i);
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
				adapter.addList(list);
				adapter.notifyDataSetChanged();
			} 
		}
		// Reached on both branches, so the list view's load-more state is closed even when there
		// was nothing to add.
		lv.onLoadComplete();
	}

	private void initData(int page){
		// pointid, page and 10 are passed with the request queue to the config object's
		// getShuQuestionList.
		m_application.getConfig().getShuQuestionList(m_context, mQueue,pointid,page,10);
	}


	@Override
	public void loadMore() {
		page++;
		initData(page);

	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once rather than when the response arrives; the page-1 request
		// then runs as in onResume.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page =1;
		initData(page);

	}

	class KaoDianAdapter extends BaseAdapter {
		List<KaoDian3Bean> list;

		public KaoDianAdapter(List<KaoDian3Bean> list) {
			this.list = list;
		}
		/**
		 * Appends in order to this.list, which is the activity's list field when the adapter was
		 * built by setBean.
		 */
		public void addList(List<KaoDian3Bean> list){
			for(int i =0;i<list.size();i++){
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
		public int getListSize(){
			// Returns 0 for a null list; addBean compares this count with totalcnt.
			return list!=null?list.size():0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.kaodian3_item, null);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHighPX(m_context)/7);
			view.setLayoutParams(ll);
			KaoDian3Bean bean = list.get(position);
			ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			// Difficulty level decides how many star icons are shown
			 switch (bean.getQuestionLevel()) {
			// Level 1 and any unlisted level reach default and turn none of the four icons on;
			// level n turns on icons 2 through n.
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
			// Counts are turned into text by joining them with an empty string, since setText with
			// a bare int would be read as a resource id.
			shoucang.setText(bean.getCollectionNum()+"");
			liulanshu.setText(bean.getReadNum()+"");
			fabushijian.setText(DateUtil.getDate2(m_context, bean.getReleaseTime()));

			return view;
		}

	}

}
