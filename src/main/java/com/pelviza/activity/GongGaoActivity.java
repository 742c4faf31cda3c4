/*
 * Notice list screen built with AndroidAnnotations, which fill the @ViewById fields and wire the
 * @Click method. Each resume asks the config for the notice list, and getNoticeList turns a result
 * of 0 into NoticeListBean objects, sets a new adapter and sets the item click. A click opens the
 * detail screen with that bean and, for an unread notice, reports it as read.
 */
package com.pelviza.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.NoticeListBean;
import com.pelviza.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.gonggao_view)
public class GongGaoActivity extends BaseActivity {
	@ViewById
	TextView title;
	@ViewById
	TextView title_text;
	@ViewById
	TextView right_title_text;
	@ViewById
	ListView lv;
	/**
	 * Shared by the response handler, the adapter and the click listener. It is cleared and
	 * refilled on each successful response.
	 */
	List<NoticeListBean> beans = new ArrayList<NoticeListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("公告");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched on every resume, so read states changed on the detail screen show
		// after going back.
		m_application.getConfig().sysNoticeList(m_context, mQueue);
	}
	@Click(R.id.title_text)
	void Back(){
		m_application.activity_manager.popOneActivity(activity);
	}
	public void getNoticeList(BaseListResult bean) {
		// Any result other than 0 leaves the current list as it is.
		if(bean.getResult()==0){
			List<Map<String, Object>> data = bean.getData();
			beans.clear();
			for (Map<String, Object> map : data) {
				NoticeListBean listBean = new NoticeListBean();
				
				// Numeric fields arrive as map values and are converted with the Utils helpers.
				Integer noticeId = Utils.DoubleToInt(map.get("noticeId"));
				Integer noticeType = Utils.DoubleToInt(map.get("noticeType"));
				Integer isread = Utils.DoubleToInt(map.get("isread"));
				
				String title =map.get("title").toString();
				String contents =map.get("contents").toString();
				long createTime =Utils.DoubleToLong(map.get("createTime"));
				
				// Only values that pass Utils.isNotEmpty are stored on the bean.
				if(Utils.isNotEmpty(title)){
					listBean.setTitle(title);
				}
				if(Utils.isNotEmpty(contents)){
					listBean.setContents(contents);
				}
				listBean.setIsread(isread);
				listBean.setNoticeId(noticeId);
				listBean.setNoticeType(noticeType);
				listBean.setCreateTime(createTime);
				
				beans.add(listBean);
			}
			lv.setAdapter(new myAdapter(beans));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The bean goes as the "item" extra, which GongGaoSecondActivity reads with
					// getSerializableExtra.
					Utils.startActivity(m_context, GongGaoSecondActivity_.class, "item",beans.get(position));
					// The local bean keeps isread 0; the row colour changes only after the next
					// resume refetches the list.
					if(beans.get(position).getIsread()==0){
						m_application.getConfig().updateNoticeRead(m_context, mQueue, beans.get(position).getNoticeId());
					}
				}
			});
		}
	}
	class myAdapter extends BaseAdapter{
		List<NoticeListBean> beans;
		public myAdapter(List<NoticeListBean> beans){
			this.beans =beans;
		}
		@Override
		public int getCount() {
			return beans.size();
		}
		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view  = LayoutInflater.from(m_context).inflate(R.layout.gonggao_item_view, null);
			// Each row is a ninth of the screen height, for example 1920 px gives 213 px rows.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Utils.getScreenHighPX(m_context)/9);
			view.setLayoutParams(ll);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView text = (TextView) view.findViewById(R.id.text_id);
			TextView date = (TextView) view.findViewById(R.id.date_id);
			NoticeListBean bean = beans.get(position);
			 if(Utils.isNotEmpty(bean.getTitle())){
				 text.setText(bean.getTitle());
			}
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			// createTime is taken as milliseconds since the epoch; the pattern puts a space on
			// each side of the date.
			String str = sdf.format(bean.getCreateTime());
			date.setText(str);
			// Notice types 1 to 3 choose the icon, and any other type keeps the layout's image.
			switch (bean.getNoticeType()) {
			case 1:
				img.setImageResource(R.drawable.yuwen_gonggao);
				break;
			case 2:
				img.setImageResource(R.drawable.shuxue_g);
				break; 
			case 3: 
				img.setImageResource(R.drawable.yingyu_g);
				break;
			}
			 // Unread rows use the darker grey and read rows the lighter one.
			 if(bean.getIsread()==0){
			 text.setTextColor(Color.parseColor("#666666"));
			 date.setTextColor(Color.parseColor("#666666"));
			 }else if(bean.getIsread()==1){
			 text.setTextColor(Color.parseColor("#999999"));
			 date.setTextColor(Color.parseColor("#999999"));
			 }	
			return view;
		}
	}
}
