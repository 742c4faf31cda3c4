/*
 * Shows one subject's key points as a paged list with pull-to-refresh and load-more, ten items per
 * request. initData asks the config object for a page. setBean and addBean turn a result's
 * pointList maps into beans. setBean replaces the rows and rebuilds the adapter, and addBean
 * appends a page to them. The adapter and the item click listener both read the activity's list
 * object, and the page counter links refresh and load-more to the request made.
 */
package com.pelviza.activity.shuxue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.KaoDianListBean;
import com.pelviza.utils.LoadMoreListView;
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
public class ShuKaoDianActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

	private KaoDianAdapter adapter;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	TextView right_title_text;
	@ViewById
	SwipeRefreshLayout swip_index;
	@ViewById
	TextView title_text;

	/**
	 * Page number last requested. It is reset to 1 by onRefresh and raised by one on each
	 * loadMore.
	 */
	private int page=1;
	
	/**
	 * The adapter is built over this same list object, so pages appended through the adapter are
	 * also what the click listener reads by position.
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

	/**
	 * Loads the first page once the views are bound; page is already 1 here, so later loadMore
	 * calls continue from page 2.
	 */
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
	 * Copies pointId, subId, pointTitle, readNum and releaseTime from each map into a bean, then
	 * clears and refills the list. It attaches a fresh adapter and a click listener that opens the
	 * detail screen with the point id under "pointid".
	 */
	public void setBean(BaseResult bean) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean
				.getData().get("pointList");
		// When pointList is missing or empty the current rows stay unchanged and only a toast is
		// shown.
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
			// A new adapter is created on every call. addBean does nothing until one exists, so
			// load-more only takes effect after a first page has been set.
			adapter = new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					KaoDianListBean listBean = list.get(position);
					Utils.startActivity(m_context, ShuKaoDian2Activity_.class,
							"pointid", listBean.getPointId());
				}
			});
		} else {
			Utils.setToast(m_context, "暂无列表");
		}

	}

	/**
	 * Appends the beans of a further page to the adapter's list and redraws it. It stops instead
	 * once the adapter already holds as many items as the server's totalcnt.
	 */
	public void addBean(BaseResult bean) {
		if(adapter!=null&&bean!=null){
			List<KaoDianListBean> newList = new ArrayList<KaoDianListBean>();
			Map<String, Object>  data= bean.getData();
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			// Example: totalcnt 25 and ten per page. After pages 1 and 2 the size is 20, which
			// differs, so page 3 is appended and the size becomes 25. On the next load-more 25
			// equals 25 and the toast is shown instead.
			if(adapter.getListSize()!=max){
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> lists = (List<Map<String, Object>>)data.get("pointList");
				if(lists!=null&&lists.size()!=0){
					for(int i=0;i<lists.size();i++){
						KaoDianListBean k = new KaoDianListBean();
						Map<String, Object> map = lists.get(i);
						k.setPointId(Utils.DoubleToInt(map.get("pointId")));
						k.setSubId(Utils.DoubleToInt(map.get("subId")));
						k.setPointTitle(Utils.ObjToString(map.get("pointTitle")));
						k.setReadNum(Utils.DoubleToInt(map.get("readNum")));
						k.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
						newList.add(k);
					}
					adapter.addList(newList);
					adapter.notifyDataSetChanged();
				}
			}else{
				Utils.setToast(m_context, "没有更多了");
			}
			// Runs whenever adapter and bean are present, even when nothing was appended, so the
			// list view always leaves its loading state.
			lv.onLoadComplete();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	class KaoDianAdapter extends BaseAdapter {
		List<KaoDianListBean> list = null;

		public KaoDianAdapter(List<KaoDianListBean> list) {
			this.list = list;
		}
		public void addList(List<KaoDianListBean> newItems){
			for(int i=0;i<newItems.size();i++){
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
		public int getListSize(){
			return list!=null?list.size():0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.kaodian_item, null);
			// Each row is one seventh of the screen height, e.g. 1920 px gives rows of 274 px.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					Utils.getScreenHighPX(m_context) / 7);
			view.setLayoutParams(params);
			KaoDianListBean bean = list.get(position);
			TextView text = (TextView) view.findViewById(R.id.text);
			TextView liulanshu = (TextView) view.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView) view
					.findViewById(R.id.fabushijian);
			text.setText(bean.getPointTitle()+"");
			liulanshu.setText(bean.getReadNum()+"");
			// releaseTime is a long, which SimpleDateFormat formats as milliseconds since the
			// epoch, with a space kept on either side of the date.
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			String dateStr = sdf.format(bean.getReleaseTime());
			fabushijian.setText(dateStr);
			return view;
		}
	}
	/**
	 * 请求指定页的考点列表数据
	 */
	private void initData(int page) {
		m_application.getConfig().getShuKeyPointList(m_context, mQueue,BaseConfig.SHUXUE_SUBID,page,10);
	}

	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped at once rather than when data arrives, and the list restarts from
		// page 1.
		if(swip_index.isShown()){
			swip_index.setRefreshing(false);
		}
		page=1;
		initData(page);
	}
	
}
