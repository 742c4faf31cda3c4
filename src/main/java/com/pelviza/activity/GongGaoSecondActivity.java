/*
 * Notice detail screen: onCreate takes the NoticeListBean from the "item" extra. After views are
 * injected it sets the title, applies the asset font and requests the full notice by id.
 * getNoticeItem fills the title, body, date and type icon.
 */
package com.pelviza.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.NoticeListBean;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.Utils;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.gonggao_second_view)
public class GongGaoSecondActivity extends BaseActivity {
	@ViewById
	TextView title;
	@ViewById
	TextView title_text;
	@ViewById
	TextView right_title_text;
	@ViewById
	TextView title_text_id;
	@ViewById
	TextView text_id;
	@ViewById
	TextView date_text_id;
	@ViewById
	ImageView data_id;
	private NoticeListBean bean;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AndroidAnnotations run the @AfterViews methods after this, so sysNoticeInfo already sees
		// the bean.
		bean = (NoticeListBean) getIntent().getSerializableExtra("item");
	}
	
	@AfterViews
	void setTitleText() {
		if (title != null) {
			title.setText("公告信息");
		}
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/jianti.ttf");
		text_id.setTypeface(fontFace);
	}
	@AfterViews
	void sysNoticeInfo() {
		// Without a bean no request is made, and the views stay empty.
		if(bean!=null){
			m_application.getConfig().sysNoticeInfo(m_context, mQueue,bean.getNoticeId());
		}
	}
	
	@Click(R.id.title_text)
	void Back1(){
		m_application.activity_manager.popOneActivity(activity);
	}
	
	public void getNoticeItem(BaseResult bean) {
		// Any result other than 0 leaves the views empty.
		if(bean.getResult()==0){
			Map<String, Object> data = bean.getData();
			Utils.DoubleToLong(data.get("noticeId"));
			 String  title = Utils.ObjToString(data.get("title"));
			Integer noticeType =Utils.DoubleToInt(data.get("noticeType"));
			Utils.DoubleToLong(data.get("userId"));
			long createTime =Utils.DoubleToLong(data.get("createTime"));
			String  contents = Utils.ObjToString(data.get("contents"));
			Utils.DoubleToInt(data.get("isread"));
			
			title_text_id.setText(title);
			text_id.setText(contents);
			// DateUtil.getDate2 formats the millisecond createTime for display.
			date_text_id.setText(DateUtil.getDate2(m_context, createTime));
			// Types 1 to 3 choose the icon, and any other type keeps the layout's image.
			switch (noticeType) {
			case 1:
				data_id.setImageResource(R.drawable.yuwen_gonggao);
				break;
			case 2:
				data_id.setImageResource(R.drawable.shuxue_g);
				break;
			case 3:
				data_id.setImageResource(R.drawable.yingyu_g);
				break;
			}
		}
	}
}
