/*
 * Lets a teacher pick a school by narrowing four cascading levels: sheng, shi, qu, then school.
 * Each button click first checks that the levels above it are chosen, then calls the application
 * config with that level and its parent id. getSheng, getShi, getQu and getSchools turn a result
 * with code 0 into StuFinishBean lists and open a drop-down popup under the matching button.
 * Picking an item stores its id, resets the ids and button texts of every lower level, and keeps
 * the chosen school in the shared StaticData.sch_bean, which the registration screen reads.
 */
package com.pelviza.activity.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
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
public class TchGetSchActivity extends BaseActivity {

	private PopupWindow popupWindow;
	/**
	 * Selected id per level; -1 means not chosen, and setNullToast treats any negative value as
	 * missing.
	 */
	int shengId = -1;
	int shiId = -1;
	int quId = -1;
	@ViewById
	Button sheng_bt, shi_bt, qu_bt, school_bt;
	@ViewById
	Button left_title_button, register_button_stu, register_button_teh;
	@ViewById
	TextView title_text, right_title_text;

	/**
	 * Latest list per level; each is replaced by a new list on every successful response, and schs
	 * is set to null when no school was found.
	 */
	List<StuFinishBean> shengs, shis, qus, schs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Click(R.id.sheng_bt)
	@UiThread
	void getSheng_bt() {
		// Level 0 has no parent, so -1 is passed as the parent id.
		m_application.getConfig().getTchSheng(m_context, mQueue, 0, -1);
	}

	@Click(R.id.shi_bt)
	void getShi_bt() {
		// setNullToast returns true when a required upper level is missing, and the request is
		// then skipped.
		boolean isNull = setNullToast(1);
		if (!isNull) {
			m_application.getConfig().getTchSheng(m_context, mQueue, 1, shengId);
		}
	}

	@Click(R.id.qu_bt)
	void getQu_bt() {
		boolean isNull = setNullToast(2);
		if (!isNull) {
			m_application.getConfig().getTchSheng(m_context, mQueue, 2, shiId);
		}
	}

	@Click(R.id.school_bt)
	void getSchool_bt() {
		boolean isNull = setNullToast(3);
		if (!isNull) {
			// The school list is requested with all three area ids, so every level must be chosen
			// first.
			m_application.getConfig().postTchSchool(m_context, mQueue, shengId, shiId, quId);
		}
	}

	/**
	 * Returns true and shows a toast when the levels needed by type are not all chosen, otherwise
	 * false; type 1 needs shengId, type 2 needs shengId and shiId, type 3 needs all three.
	 * Example: type 2 with shengId 5 and shiId -1 shows the toast and returns true. Any other type
	 * returns false.
	 */
	boolean setNullToast(int type) {
		boolean result = true;
		if (type == 1) {
			if (shengId < 0) {
				Utils.setToast(m_context, "选择信息不完整");
				return result;
			}
		} else if (type == 2) {
			if (shengId < 0 || shiId < 0) {
				Utils.setToast(m_context, "选择信息不完整");
				return result;
			}
		} else if (type == 3) {
			if (shengId < 0 || shiId < 0 || quId < 0) {
				Utils.setToast(m_context, "选择信息不完整");
				return result;
			}
		}
		return false;
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("选择学校");
		}
		if (right_title_text != null) {
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	/**
	 * Builds a fresh list popup below view; the view id decides which button receives the chosen
	 * name and which level code, 0 to 3, the click handler uses.
	 */
	void showPopupWindow(View view, List<StuFinishBean> list) {
		View contentView = LayoutInflater.from(m_context).inflate(R.layout.pop_window, null);
		ListView lv = (ListView) contentView.findViewById(R.id.listview);
		switch (view.getId()) {
		case R.id.sheng_bt:
			setTextStr(lv, sheng_bt, list, 0);
			break;
		case R.id.shi_bt:
			setTextStr(lv, shi_bt, list, 1);
			break;
		case R.id.qu_bt:
			setTextStr(lv, qu_bt, list, 2);
			break;
		case R.id.school_bt:
			setTextStr(lv, school_bt, list, 3);
			break;

		}
		// A null or empty list shows no popup, so an empty school result leaves only the toast.
		if (list != null && list.size() > 0) {
			lv.setAdapter(new MyAdapter(m_context, list));
			// Only one popup is kept at a time; the previous one is closed before it is replaced.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);

			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});

			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_normal_0));// 这里必须要设置一下背景
			popupWindow.showAsDropDown(view);
		}
	}

	@UiThread
	void setTextStr(ListView lv, final TextView tv, final List<StuFinishBean> list, final int type) {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StuFinishBean bean = list.get(position);
				// Area items carry areaName and school items only schoolname, so the first
				// non-null of the two is shown.
				String name = "";
				if (bean.getAreaName() != null) {
					name = bean.getAreaName().toString();
				} else if (bean.getSchoolname() != null) {
					name = bean.getSchoolname().toString();
				}
				if (Utils.isNotEmpty(name)) {
					tv.setText(name);
				}
				setTexts(type);
				// Changing a level invalidates every level under it: for example, a new shi sets
				// quId back to -1 and clears the stored school, while type 3 only records the
				// school bean.
				switch (type) {
				case 0:
					shengId = bean.getAreaId();
					shiId = -1;
					quId = -1;
					StaticData.sch_bean = null;
					break;
				case 1:
					shiId = bean.getAreaId();
					quId = -1;
					StaticData.sch_bean = null;
					break;
				case 2:
					quId = bean.getAreaId();
					StaticData.sch_bean = null;
					break;
				case 3:
					StaticData.sch_bean = bean;
					break;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	/**
	 * Opens the registration screen; the picked school reaches it through StaticData.sch_bean, not
	 * through the intent.
	 */
	@Click(R.id.right_title_text)
	public void rightButton() {
		Intent intent = new Intent(m_context, TeacherRigisterActivity_.class);
		startActivity(intent);
	}

	@UiThread
	void setTexts(int type) {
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

	/**
	 * On result code 0, maps each row's areaId, areaName and parentAreaId, with numbers converted
	 * by Utils.DoubleToInt, into a bean and shows the list under sheng_bt; other codes are
	 * ignored.
	 */
	public void getSheng(BaseListResult bean) {
		if (bean.getResult() == 0) {
			shengs = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for (int i = 0; i < data.size(); i++) {
				Map<String, Object> map = data.get(i);
				StuFinishBean sb = new StuFinishBean();
				int areaId = Utils.DoubleToInt(map.get("areaId"));
				String areaName = map.get("areaName").toString();
				int parentAreaId = Utils.DoubleToInt(map.get("parentAreaId"));
				sb.setAreaId(areaId);
				sb.setAreaName(areaName);
				sb.setParentAreaId(parentAreaId);
				shengs.add(sb);
			}
			showPopupWindow(sheng_bt, shengs);
		}
	}

	/**
	 * Same mapping as getSheng, for the shi level shown under shi_bt.
	 */
	public void getShi(BaseListResult bean) {
		if (bean.getResult() == 0) {
			shis = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for (int i = 0; i < data.size(); i++) {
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
			showPopupWindow(shi_bt, shis);
		}
	}

	/**
	 * Same mapping as getSheng, for the qu level shown under qu_bt.
	 */
	public void getQu(BaseListResult bean) {
		if (bean.getResult() == 0) {
			qus = new ArrayList<StuFinishBean>();
			List<Map<String, Object>> data = bean.getData();
			for (int i = 0; i < data.size(); i++) {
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
			showPopupWindow(qu_bt, qus);
		}
	}

	/**
	 * Reads totalcnt first: above zero, each entry of schoollist becomes a bean with schoolid and
	 * schoolname; otherwise schs becomes null and a no-school toast is shown, which makes
	 * showPopupWindow skip the popup.
	 */
	public void getSchools(BaseResult bean) {
		if (bean.getResult() == 0) {
			Map<String, Object> map = bean.getData();
			int size = Utils.DoubleToInt(map.get("totalcnt"));
			if (size > 0) {
				schs = new ArrayList<StuFinishBean>();
				List<Map<String, Object>> schools = (List<Map<String, Object>>) map.get("schoollist");
				for (int j = 0; j < schools.size(); j++) {
					Map<String, Object> schMap = schools.get(j);
					StuFinishBean sb = new StuFinishBean();
					int schoolid = Utils.DoubleToInt(schMap.get("schoolid"));
					String schoolname = schMap.get("schoolname").toString();
					sb.setSchoolid(schoolid);
					sb.setSchoolname(schoolname);
					schs.add(sb);
				}
			} else {
				schs = null;
				Utils.setToast(m_context, "暂无学校");
			}
			showPopupWindow(school_bt, schs);
		}
	}
}
