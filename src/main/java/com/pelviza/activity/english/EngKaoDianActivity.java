/*
 * Shows a paged list of English key points. Each page of 10 is requested through the app config,
 * and the public setBean and addBean methods turn a result's pointList into KaoDianListBean rows.
 * setBean replaces the whole list and installs a fresh adapter, while addBean appends to that
 * adapter until its size equals totalcnt. The activity and its adapter share one list object, so
 * rows appended by the adapter are the ones the click listener indexes.
 */
package com.pelviza.activity.english;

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
public class EngKaoDianActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {

	@ViewById ImageButton left_title_button;
	@ViewById TextView title_text;
	@ViewById TextView right_title_text;
	@ViewById SwipeRefreshLayout swip_index;
	@ViewById LoadMoreListView lv;
	
	private KaoDianAdapter adapter;
	
	/**
	 * Page number last requested. onResume and onRefresh reset it to 1 and loadMore increments it,
	 * so successive load-more calls ask for page 2, then 3.
	 */
	private int page = 1;
	
	/**
	 * The same instance is handed to KaoDianAdapter in setBean, so setBean's clear-and-refill and
	 * the adapter's appends both act on the list the item click listener reads.
	 */
	List<KaoDianListBean> list = new ArrayList<KaoDianListBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	@AfterViews
	void initView(){
		lv.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		initData(1);
	}
	
	@AfterViews
	@UiThread
	 void get(){
		initData(1);
	}

	 @AfterViews void setTitleText() {
		 if(title_text!=null){
				title_text.setText("考点列表");
			}
	 }
	@Click(R.id.left_title_button)
	void Back(){
		m_application.activity_manager.popOneActivity(activity);
	}
	/**
	 * 加载列表
	 * @param bean
	 */
	public void setBean(BaseResult bean){
		KaoDianListBean k;
		Map<String, Object> data = bean.getData();
		List<Map<String,Object>> lists = (List<Map<String, Object>>) data.get("pointList");
		// An empty or missing pointList only shows a toast, and the rows from an earlier load stay
		// on screen.
		if(lists==null||lists.size()==0){
			Utils.setToast(m_context, "暂无列表");
			
			return;
		}
		
		list.clear();
		for(int i=0;i<lists.size();i++){
			k = new KaoDianListBean();
			Map<String,Object> map2= lists.get(i);
			k.setPointId(Utils.DoubleToInt(map2.get("pointId")));
			k.setSubId(Utils.DoubleToInt(map2.get("subId")));
			k.setPointTitle(Utils.ObjToString(map2.get("pointTitle")));
			k.setReadNum(Utils.DoubleToInt(map2.get("readNum")));
			k.setReleaseTime(Utils.DoubleToLong(map2.get("releaseTime")));
			list.add(k);
		}
		
		// A new adapter on every call puts the list view back at its first rows.
		adapter = new KaoDianAdapter(list);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position maps straight to the shared list, and the point's id is passed on
				// under the extra key pointid.
				KaoDianListBean listBean = list.get(position);
				Utils.startActivity(m_context, EngKaoDian2Activity_.class, "pointid", listBean.getPointId());
			}
		});
	}
	
	/**
	 * 添加列表
	 * @param bean
	 */
	public void addBean(BaseResult bean){
		// Does nothing until setBean has created an adapter, so a load-more result that arrives
		// before the first page is dropped.
		if(adapter!=null){
			if(bean==null){
				return;
			}
			KaoDianListBean k;
			List<KaoDianListBean> newItems = new ArrayList<KaoDianListBean>();
			Map<String, Object> data = bean.getData();
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			// Appends only while fewer rows are shown than the server's totalcnt. For example,
			// with totalcnt 25 and 20 rows loaded, up to 10 more are added. Once 25 are shown, the
			// next call shows a no-more toast instead.
			if(adapter.getListSize()!= max){
				List<Map<String,Object>> lists = (List<Map<String, Object>>) data.get("pointList");
				if(lists!=null&&lists.size()!=0){
					for(int i=0;i<lists.size();i++){
						k = new KaoDianListBean();
						Map<String,Object> map2= lists.get(i);
						k.setPointId(Utils.DoubleToInt(map2.get("pointId")));
						k.setSubId(Utils.DoubleToInt(map2.get("subId")));
						k.setPointTitle(Utils.ObjToString(map2.get("pointTitle")));
						k.setReadNum(Utils.DoubleToInt(map2.get("readNum")));
						k.setReleaseTime(Utils.DoubleToLong(map2.get("releaseTime")));
						newItems.add(k);
					}
					
					adapter.addList(newItems);
					adapter.notifyDataSetChanged();
				}
				
				
			}else{
				Utils.setToast(m_context, "没有更多了");
			}
			// Tells the list the load-more cycle has ended; this is reached only when both adapter
			// and bean are non-null.
			lv.onLoadComplete();
		}
	}
	
	class KaoDianAdapter extends BaseAdapter{
		List<KaoDianListBean> list;
		
		public KaoDianAdapter(List<KaoDianListBean> list2){
			list = list2;
		}
		
		public void addList(List<KaoDianListBean> newList){
			for(int i=0;i<newList.size();i++){
				KaoDianListBean bean = newList.get(i);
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
			// A fresh row is inflated on every call, so convertView is never reused.
			View view = LayoutInflater.from(m_context).inflate(R.layout.kaodian_item, null);
			// Row height is one seventh of the screen height; for example, a 1920 px screen gives
			// 274 px rows.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,Utils.getScreenHighPX(m_context)/7);
			view.setLayoutParams(ll);
			KaoDianListBean bean = list.get(position);
			TextView text = (TextView)view.findViewById(R.id.text);
			TextView liulanshu = (TextView)view.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView)view.findViewById(R.id.fabushijian);
			
			text.setText(bean.getPointTitle()+"");
			liulanshu.setText(bean.getReadNum()+"");
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			// releaseTime is a long, which SimpleDateFormat formats as epoch milliseconds. The
			// pattern puts a space on both sides of the date.
			String str = sdf.format(bean.getReleaseTime());
			fabushijian.setText(str);
			return view;
		}
		
		
	}
	
	private void initData(int page){
		// Requests the given page of the English subject with a page size of 10.
		m_application.getConfig().getEngKeyPointList(m_context, mQueue,BaseConfig.ENGLISH_SUBID, page, 10);
	}
	@Override
	public void loadMore() {
		page++;
		initData(page);
	}
	@Override
	public void onRefresh() {
		// The spinner is stopped at once rather than when the data arrives.
		if(swip_index.isShown()){
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}
	
}
