/*
 * Screen where a student sets a school and an arts/science track, or a teacher sets a school and a
 * teaching subject. Displayed values come first from the shared StaticData fields and otherwise
 * from the current user. Students pick the track from a fixed two-row popup; teachers trigger
 * getSubject2, and getSubjectBean turns the returned subject list into a popup. A popup choice is
 * written both to this activity's ke_type or subID and to StaticData.user_xueke_type, and the
 * title-bar action posts the school id, role key and that choice through the app config.
 */
package com.pelviza.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.register.StuGetSchActivity_;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.SubjectBean;
import com.pelviza.util.bean.User;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.pelviza.utils.adapter.MyTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 个人高考信息设置
 */
@EActivity(R.layout.schooldata_view)
public class SchoolDataActivity extends BaseActivity
{

	@ViewById
	RelativeLayout select_sch_bt, select_type_bt;

	@ViewById
	TextView title, right_title_text, title_text, school_text, kemu_text;

	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The display is re-read on every resume, so values changed in StaticData while another
		// screen was in front appear on return.
		setSchoolName();
	}

	@AfterViews
	@UiThread
	void setSchoolName()
	{
		if (StaticData.sch_bean != null)
		{
			if (Utils.isNotEmpty(StaticData.sch_bean.getSchoolname()))
				school_text.setText(StaticData.sch_bean.getSchoolname());
		}
		else
		{
			school_text.setText(m_application.getCurrentUser().getSchoolname());
		}

		// -1 means no choice has been made yet. For students the stored value is the popup
		// position (0 文科, 1 理科); for teachers it is a subid, where 1 to 3 map to names here and
		// any other id leaves the text as it was.
		if (StaticData.user_xueke_type != -1)
		{
			if (m_application.isStudent())
				if (StaticData.user_xueke_type == 0)
					kemu_text.setText("文科");
				else if (StaticData.user_xueke_type == 1)
					kemu_text.setText("理科");
				else
				{
				}
			else
			{
				if (StaticData.user_xueke_type == 1)
					kemu_text.setText("语文");
				else if (StaticData.user_xueke_type == 2)
					kemu_text.setText("数学");
				else if (StaticData.user_xueke_type == 3)
					kemu_text.setText("英语");
				else
				{
				}
			}
		}
		else
		{
			if (m_application.isStudent())
			{
				// Falls back to the user's saved examtype, using the same 0/1 mapping as the
				// popup.
				int examtype = m_application.getCurrentUser().getExamtype();
				if (examtype == 0)
					kemu_text.setText("文科");
				else if (examtype == 1)
					kemu_text.setText("理科");
			}
			else
			{
				if (Utils.isNotEmpty(m_application.getCurrentUser().getSubname()))
					kemu_text.setText(m_application.getCurrentUser().getSubname());
			}
		}
	}

	@AfterViews
	void setRightTitleText()
	{
		if (right_title_text != null)
		{
			right_title_text.setVisibility(View.VISIBLE);
			right_title_text.setText("完成");
		}
	}

	@AfterViews
	void setTitleText()
	{
		if (title != null)
			title.setText("高考信息设置");
	}

	@Click(R.id.backeit)
	void Back1()
	{
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.select_sch_bt)
	void setStuSchool()
	{
		// Opens the school picker with the extra "type" set to "1".
		Utils.startActivity(m_context, StuGetSchActivity_.class, "type", "1");
	}

	@Click(R.id.select_type_bt)
	void setStuType()
	{
		// Users who are neither student nor teacher get no action.
		if (m_application.isStudent())
			showPopupWindow(kemu_text);
		else if (m_application.isTeacher())
			m_application.getConfig().getSubject2(m_context, mQueue);

	}

	@Click(R.id.right_title_text)
	void postFinish()
	{
		// The subject text must be non-empty and not the placeholder "请选择", and a school name must
		// be shown.
		if (Utils.isNotEmpty(kemu_text.getText().toString()) && Utils.isNotEmpty(school_text.getText().toString())
				&& !kemu_text.getText().toString().equals("请选择"))
		{
			// When a school has been picked in StaticData, the post goes out directly, even if
			// ke_type or subID is still -1.
			if (StaticData.sch_bean != null)
			{
				User user = m_application.getCurrentUser();
				if (m_application.isTeacher())
					m_application.getConfig().postTehExamInfoSet(m_context, mQueue, StaticData.sch_bean.getSchoolid(),
							user.getRolekey(), subID);
				else if (m_application.isStudent())
					m_application.getConfig().postStuExamInfoSet(m_context, mQueue, StaticData.sch_bean.getSchoolid(),
							user.getRolekey(), ke_type);
			}
			else
			{
				// Reached only with sch_bean null, so this reduces to two rules: a student needs
				// ke_type set in this session, and a teacher needs subID set. Otherwise nothing is
				// posted and no toast shows. For example, a student who kept the saved track and
				// never opened the popup has ke_type -1 and falls through here.
				if ((!m_application.isStudent() || (ke_type != -1 || StaticData.sch_bean != null))
						&& (!m_application.isTeacher() || (subID != -1 || StaticData.sch_bean != null)))
				{
					// Falls back to the user's stored school id; a negative id asks the user to
					// pick the school again.
					if (m_application.getCurrentUser().getSchoolid() >= 0)
					{
						if (m_application.isTeacher())
							m_application.getConfig().postTehExamInfoSet(m_context, mQueue,
									m_application.getCurrentUser().getSchoolid(),
									m_application.getCurrentUser().getRolekey(), subID);
						else if (m_application.isStudent())
							m_application.getConfig().postStuExamInfoSet(m_context, mQueue,
									m_application.getCurrentUser().getSchoolid(),
									m_application.getCurrentUser().getRolekey(), ke_type);

					}
					else
						Utils.setToast(m_context, "请重新选择学校信息");
				}
			}
		}
		else
			Utils.setToast(m_context, "请选择完整信息");
	}

	void showPopupWindow(TextView tv)
	{
		View contentView = LayoutInflater.from(m_context).inflate(R.layout.pop_window, null);
		ListView lv = (ListView) contentView.findViewById(R.id.listview);

		// Row position becomes ke_type, so this order fixes 0 as 文科 and 1 as 理科.
		List<String> list = new ArrayList<String>();
		list.add("文科");
		list.add("理科");

		setTextStr(lv, tv, list);

		if (list.size() > 0)
		{
			MyTypeAdapter adapter = new MyTypeAdapter(m_context, list);
			lv.setAdapter(adapter);
		}

		// Only one popup is kept: an open one is closed before its replacement is built.
		if (popupWindow != null)
			popupWindow.dismiss();

		// The last argument makes the popup focusable, so it takes focus while it is open.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets every touch reach the popup's own views.
				return false;
			}
		});
		// Setting a background is what lets a touch outside the popup dismiss it on older Android
		// versions.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_normal_0));
		popupWindow.showAsDropDown(tv);
	}

	/**
	 * Subject id chosen in this session; it stays -1 until a teacher picks a row.
	 */
	private int subID = -1;

	private ArrayList<SubjectBean> subBeans;

	/**
	 * Result code 0 is treated as success. Any other code, a missing data map or an empty
	 * "subjectlist" shows no popup.
	 */
	public void getSubjectBean(BaseResult bean)
	{
		if (bean.getResult() == 0)
		{
			Map<String, Object> data = bean.getData();
			if (data != null)
			{
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("subjectlist");
				if (list != null && list.size() > 0)
				{
					subBeans = new ArrayList<SubjectBean>();
					for (int i = 0; i < list.size(); i++)
					{
						SubjectBean sb = new SubjectBean();
						Map<String, Object> map = list.get(i);
						// subid goes through Utils.DoubleToInt; subname is read with toString, so
						// every entry must carry a subname.
						sb.setSubid(Utils.DoubleToInt(map.get("subid")));
						sb.setSubname(map.get("subname").toString());
						subBeans.add(sb);
					}
					showSubPopupWindow(kemu_text, subBeans);
				}
			}
		}
	}

	void showSubPopupWindow(TextView tv, List<SubjectBean> list)
	{
		View contentView = LayoutInflater.from(m_context).inflate(R.layout.pop_window, null);
		ListView lv = (ListView) contentView.findViewById(R.id.listview);

		setSubTextStr(lv, tv, list);

		if (list != null && list.size() > 0)
		{
			MySubAdapter adapter = new MySubAdapter(m_context, list);
			lv.setAdapter(adapter);
		}

		if (popupWindow != null)
			popupWindow.dismiss();

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_normal_0));
		popupWindow.showAsDropDown(tv);
	}

	@UiThread
	void setSubTextStr(final ListView lv, final TextView tv, final List<SubjectBean> list)
	{
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				tv.setText(list.get(position).getSubname());
				// Both the local subID and the shared StaticData.user_xueke_type get the subject
				// id, which keeps the display in setSchoolName in step.
				subID = list.get(position).getSubid();
				StaticData.user_xueke_type = subID;
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}

	private int ke_type = -1;

	@UiThread
	void setTextStr(final ListView lv, final TextView tv, final List<String> list)
	{
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				tv.setText(list.get(position));
				// Position 0 or 1 follows the track order built in showPopupWindow.
				ke_type = position;
				StaticData.user_xueke_type = ke_type;
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}

	/**
	 * Adapter for the teacher subject popup, with one row per SubjectBean in list order.
	 */
	public class MySubAdapter extends BaseAdapter
	{

		Context context;

		List<SubjectBean> list;

		public MySubAdapter(Context context, List<SubjectBean> list)
		{
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.register_lv_item, null);
			// Row height is one fifteenth of the screen height; for example, 128 px on a 1920 px
			// screen.
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(context) / 15);
			view.setLayoutParams(p);
			TextView tv = (TextView) view.findViewById(R.id.text);
			String name = null;
			// An empty subname leaves the row text as it was inflated.
			if (Utils.isNotEmpty(list.get(position).getSubname()))
				name = list.get(position).getSubname();
			if (Utils.isNotEmpty(name))
				tv.setText(name);
			return view;
		}

	}
}
