/*
 * Lets the user pick a school by walking down a province, city, district and school chain of
 * dropdown popups. Each level's button asks the config object for that level, passing the id
 * picked one level up. The public builders getSheng, getShi, getQu and getSchools turn a server
 * result into StuFinishBean items and show them under the matching button. Picking an item stores
 * its id in shengId, shiId or quId and resets every deeper level. A picked school goes into the
 * static StaticData.sch_bean, which the registration screen reads back. The right title button
 * then opens the next screen, chosen by the "type" extra.
 */
package com.pelviza.activity.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.user.SchoolDataActivity_;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.StuFinishBean;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.pelviza.utils.adapter.MyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.stu_getsch_view)
public class StuGetSchActivity extends BaseActivity {
	@ViewById
	Button register_button_stu, register_button_teh,
			sheng_bt, shi_bt, 
			qu_bt, school_bt;
	@ViewById
	TextView title,title_text;
	@ViewById
	TextView right_title_text;
	private PopupWindow popupWindow;
	List<StuFinishBean> shengs,shis,qus,schs;
	private String type;
	
	/**
	 * -1 means "not chosen yet"; setNullToast treats any negative id as missing, and each pick
	 * resets the ids below it back to -1.
	 */
	int shengId = -1 ,shiId = -1,quId = -1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here and only compared later in rightButton.
		type = getIntent().getStringExtra("type");
	
	}

	@Click(R.id.sheng_bt)
	@UiThread
	void getSheng_bt(){
		// The top level needs no parent, so level 0 is requested with parent -1 and without any
		// check.
		m_application.getConfig().getSheng(m_context, mQueue,0,-1);
	}
	
	@Click(R.id.shi_bt)
	void getShi_bt(){
		// setNullToast returns true after it has shown the toast, so the city request is sent only
		// once a province id is set.
		if(!setNullToast(1))
		m_application.getConfig().getSheng(m_context, mQueue,1,shengId);
	}
	
	@Click(R.id.qu_bt)
	void getQu_bt(){
		if(!setNullToast(2))
		m_application.getConfig().getSheng(m_context, mQueue,2,shiId);
	}
	
	@Click(R.id.school_bt)
	void getSchool_bt(){
		if(!setNullToast(3))
		m_application.getConfig().postStuSchool(m_context, mQueue, shengId, shiId, quId);
	}
	
	/**
	 * 检查哪个字段没有选完整
	 * @param type
	 * @return
	 */
	boolean setNullToast(int type){
		// Level 1 needs a province, level 2 also a city, and level 3 also a district; any other
		// value returns false. Example: shengId = 5, shiId = -1, type 2 shows the toast and
		// returns true.
		if(type == 1){
			if(shengId < 0){
				Utils.setToast(m_context, "选择信息不完整");
				return true;
			}
		}else if(type == 2){
			if(shengId < 0 ||
					shiId < 0 ){
				Utils.setToast(m_context, "选择信息不完整");
				return true;
			}
		}else if(type == 3){
			if(shengId < 0||
					shiId < 0 ||
					quId < 0){
				Utils.setToast(m_context, "选择信息不完整");
				return true;
			}
		}
		return false;
	}


	@AfterViews
	void setTitleText(){
		if(title != null){
			title.setText("选择学校");
		}
		if(right_title_text != null){
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	
	/**
	 * 获取弹出框其中的控件
	 * @param view
	 */
	void showPopupWindow(View view, final List<StuFinishBean> list) {
		View contentView = LayoutInflater.from(m_context).inflate(R.layout.pop_window, null);
		final ListView lv = (ListView) contentView.findViewById(R.id.listview);
		// Binds the item-click handler to the button that matches the anchor view; the number
		// passed (0–3) is the level that the click handler switches on.
		switch (view.getId()) {
		case R.id.sheng_bt:
			setTextStr(lv, sheng_bt, list,0);
			break;
		case R.id.shi_bt:
			setTextStr(lv, shi_bt, list,1);
			break;
		case R.id.qu_bt:
			setTextStr(lv, qu_bt, list,2);
			break;
		case R.id.school_bt:
			setTextStr(lv, school_bt, list,3);
			break;
		default:
			break;
		}
		
		// A null or empty list shows nothing, so a failed or empty school query opens no popup.
		if (list != null && list.size() > 0) {
			lv.setAdapter(new MyAdapter(m_context, list));
			// The old popup is closed before its reference is replaced, so it is not left on
			// screen with no way to reach it.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves each touch to the popup's own handling.
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_normal_0));
			popupWindow.showAsDropDown(view);
		}

	}

	/**
	 * 设置显示字段，并且回传值
	 * @param lv 需要设置的listview
	 * @param tv 显示数据的textView
	 * @param list 数据源
	 */
	@UiThread
	void setTextStr(final ListView lv, final TextView tv, final List<StuFinishBean> list,final int type) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Area items carry a name and school items carry schoolname; the first non-null
				// one is shown, and an empty result leaves the button text unchanged.
				StuFinishBean sb = list.get(position);
				String str = "";
				if(sb.getAreaName() != null){
					str = sb.getAreaName().toString();
				}else if(sb.getSchoolname() != null){
					str = sb.getSchoolname().toString();
				}
				if(Utils.isNotEmpty(str)){
					tv.setText(str);
				}
				// Clears the text of the deeper buttons before the ids change, so the labels match
				// the reset ids.
				setTexts(type);
				// Example: picking a province with areaId 12 sets shengId = 12 and shiId = quId =
				// -1, so the city and district must be picked again. Any area change also drops
				// sch_bean, so a school from an earlier area is not carried over to registration.
				switch(type){
				case 0:
					shengId = sb.getAreaId();
					shiId = quId = -1;
					StaticData.sch_bean = null;
					break;
				case 1:
					shiId = sb.getAreaId();
					quId = -1;
					StaticData.sch_bean = null;
					break;
				case 2:
					quId = sb.getAreaId();
					StaticData.sch_bean = null;
					break;
				case 3:
					StaticData.sch_bean = sb;
					break;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	@Click(R.id.back)
	void Back(){
		m_application.activity_manager.popOneActivity(activity);
	}

	
	@Click(R.id.right_title_text)
	public void rightButton(){
		// "0" moves on to registration and "1" to the school data screen; any other value does
		// nothing.
		if(type.equals("0")){
			Intent intent = new Intent(m_context,StuRigisterActivity_.class);
			startActivity(intent);
		}else if(type.equals("1")){
			Intent intent = new Intent(m_context,SchoolDataActivity_.class);
			startActivity(intent);
		}
	}
	
	@UiThread
	void setTexts(int type){
		// Level 3 (a school) has no case because no button sits below it.
		switch (type) {
		case 0:
			shi_bt.setText("");
			qu_bt.setText("");
			school_bt.setText("");
			shi_bt.setHint("请选择城市");
			qu_bt.setHint("请选择区县");
			school_bt.setHint("请选择学校");
			break;
		case 1:
			qu_bt.setText("");
			school_bt.setText("");
			qu_bt.setHint("请选择区县");
			school_bt.setHint("请选择学校");
			break;
		case 2:
			school_bt.setText("");
			school_bt.setHint("请选择学校");
			break;
		}
	}
	
	public void getSheng(BaseListResult bean){
		// A result of 0 means success; any other value shows nothing and keeps the earlier list.
		if(bean.getResult() == 0){
			shengs = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for(int i=0;i<data.size();i++){
				Map<String, Object> map = data.get(i);
				StuFinishBean sb = new StuFinishBean();
				// Numeric fields in the map are converted through Utils.DoubleToInt before they
				// are stored in the bean.
				int areaId = Utils.DoubleToInt(map.get("areaId"));
				String areaName = map.get("areaName").toString();
				int parentAreaId = Utils.DoubleToInt(map.get("parentAreaId"));
				sb.setAreaId(areaId);
				sb.setAreaName(areaName);
				sb.setParentAreaId(parentAreaId);
				shengs.add(sb);
			}

				showPopupWindow(sheng_bt,shengs);
			}
			
		
		
	}
	
	/**
	 * Same mapping as getSheng, but it fills shis and anchors the popup under the city button.
	 */
	public void getShi(BaseListResult bean){
		if(bean.getResult() == 0){
			shis = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for(int i=0;i<data.size();i++){
				Map<String, Object> map = data.get(i);
				StuFinishBean sb = new StuFinishBean();
				int areaId = Utils.DoubleToInt(map.get("areaId"));
				String areaName = map.get("areaName").toString();
				int parentAreaId = Utils.DoubleToInt(map.get("parentAreaId"));
				sb.setAreaId(areaId);
				sb.setAreaName(areaName);
				sb.setParentAreaId(parentAreaId);
				shis.add(sb);
			}

				showPopupWindow(shi_bt,shis);
			}
	}
	
	/**
	 * Same mapping again, filling qus for the district button.
	 */
	public void getQu(BaseListResult bean){
		if(bean.getResult() == 0){
			qus = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for(int i=0;i<data.size();i++){
				Map<String, Object> map = data.get(i);
				StuFinishBean sb = new StuFinishBean();
				int areaId = Utils.DoubleToInt(map.get("areaId"));
				String areaName = map.get("areaName").toString();
				int parentAreaId = Utils.DoubleToInt(map.get("parentAreaId"));
				sb.setAreaId(areaId);
				sb.setAreaName(areaName);
				sb.setParentAreaId(parentAreaId);
				qus.add(sb);
			}
				showPopupWindow(qu_bt,qus);
			}
	}
	
	public void getSchools(BaseResult bean){
		if(bean.getResult() == 0){
			Map<String, Object> map = bean.getData();
			// totalcnt decides whether schoollist is read at all. Example: totalcnt 0 sets schs to
			// null and shows the toast, and the call below then opens no popup.
			int size = Utils.DoubleToInt(map.get("totalcnt"));
				if(size > 0){
					schs = new ArrayList<StuFinishBean>();
					// Unchecked cast: each entry is assumed to be a map that holds schoolid and
					// schoolname.
					List<Map<String, Object>> schools = (List<Map<String, Object>>) map.get("schoollist");
					for(int j=0;j<schools.size();j++){
						Map<String, Object> schMap = schools.get(j);
						StuFinishBean sb =  new StuFinishBean();
						int schoolid = Utils.DoubleToInt(schMap.get("schoolid")); 
						String schoolname = schMap.get("schoolname").toString();
						sb.setSchoolid(schoolid);
						sb.setSchoolname(schoolname);
						schs.add(sb);
					}
					
				}else{
					// 清空上次查询的学校，避免弹出旧列表
					schs = null;
					Utils.setToast(m_context, "暂无学校");
				}
				// Runs in both branches; with a null list it only binds the click handler and
				// shows no popup.
				showPopupWindow(school_bt,schs);
			}
	}
}
