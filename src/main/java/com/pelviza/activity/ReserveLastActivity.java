/*
 * Shows one pre-order cover with up to three subject entries and lets a signed-in user buy a
 * subject from a coin balance. onCreate requests the cover data and, for a signed-in user, the
 * balance. addBean fills list and coverId and draws the title, web text and image, while setBean
 * stores the balance in currency. Tapping a subject reads its buyflag from list by fixed index
 * and, if unbought, opens a bottom popup that copies price and ids into shared fields. The popup's
 * buy button sends postSubjectCoverUnlock when currency covers sum and opens payCurrent otherwise;
 * a successful unlock requests the cover data and balance again.
 */
package com.pelviza.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.BookInfo;
import com.pelviza.util.bean.PayFinishBean;
import com.pelviza.util.bean.Result;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.ImageLoaderTask_manageBigImg;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back text and the three subject views all go
 * through onClick below.
 */
public class ReserveLastActivity extends BaseActivity implements View.OnClickListener{
	private TextView subject_yuwen;
	private TextView subject_shuxue;
	private TextView subject_yingyu;
	private ImageView imageview;
	
	private  PopupWindow popupWindow;
	 private RelativeLayout	mainview; 
	 private TextView tv_name;
	 private WebView webview;
	 private String filename;

	 
	 private TextView title_text;//返回
	 
	 /**
	  * Subject entries in server order, rebuilt by addBean; onClick reads index 0, 1 and 2 for the
	  * three subject views, and RefreshUI reads whatever index it is given.
	  */
	 List<BookInfo> list = new ArrayList<BookInfo>();
	 /**
	  * Set by addBean; a value of 0 makes showView show only a toast, and setWebView builds the
	  * page address from it.
	  */
	 private int  coverId;
	 /**
	  * Price in coins of the subject last shown in the popup, compared with currency by the buy
	  * button and sent as currentPrice.
	  */
	 private int sum=0;
     TextView content;
     private String coverTitle;
     private String coverOriginalPrice;
     private String coverCurrentPrice;
     private String coverText;
     private View mMenuView ;
     /**
      * Shared by onClick, RefreshUI and the buy button, which checks whatever was written last:
      * the tapped subject's flag unless RefreshUI ran since.
      */
     private int buyflag=0;
     /**
      * Stays 0 until setBean gets result 0, so before the balance arrives any price above 0 leads
      * to payCurrent.
      */
     private int currency;//考题币
     /**
      * Together with subjectCoverId, filled by the popup from the chosen entry and sent by the buy
      * button.
      */
     private int subid;//小科目id
     private int subjectCoverId;//预定id
     private RelativeLayout layout;
     private PayFinishBean pay_bean;//余额接口----bean
     private PopupWindow menuWindow;
     /**
      * Replaced by each payCurrent call, so its button listeners close the newest dialog.
      */
     private LZDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.activity_reserve);
		initData();
		initView();
		
		// For a guest (UserId 0) no balance is asked for and currency stays 0.
		if(StaticData.UserId != 0){
			m_application.getConfig().postExamAmount1(m_context, mQueue);//考题币接口
		}
		
	}
	

	private void initView() {
		
		subject_yuwen = (TextView) findViewById(R.id.subject_yuwen);
		subject_shuxue = (TextView) findViewById(R.id.subject_shuxue);
		subject_yingyu = (TextView) findViewById(R.id.subject_yingyu);
		tv_name = (TextView) findViewById(R.id.tv_name);
		webview = (WebView) findViewById(R.id.introduce);
		imageview =  (ImageView) findViewById(R.id.imageview);
		mainview = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setOnClickListener(this);

		
		subject_yuwen.setOnClickListener(this);
		subject_shuxue.setOnClickListener(this);
		subject_yingyu.setOnClickListener(this);
		//判断类型
		if(StaticData.APP_TYPE_FLAG == 0){
			subject_yuwen.setBackgroundResource(R.drawable.yuwen3x);
			subject_shuxue.setBackgroundResource(R.drawable.shuxue3x);
			subject_yingyu.setBackgroundResource(R.drawable.yingyu3x);
    	}else if(StaticData.APP_TYPE_FLAG == 1){
    		subject_yuwen.setBackgroundResource(R.drawable.yuwen2);
    		subject_shuxue.setBackgroundResource(R.drawable.shuxue2);
    		subject_yingyu.setBackgroundResource(R.drawable.yingyu2);
    	}
	}
	/**
	 * The page address is built from the host and the coverId field with an empty header map, so
	 * coverId must already be set, as addBean does before showView calls this.
	 */
	private void setWebView(String url) {
  		Map<String, String> hearder = new HashMap<String, String>();
            webview.loadUrl(m_application.getHost() + "/tsCoverInfo/api/getMobileCoverText?coverid=" + coverId, hearder);
         webview.getSettings().setJavaScriptEnabled(true);
         // Any link followed inside the page is loaded back into the same WebView; returning true
         // keeps the system from handing it elsewhere.
         webview.setWebViewClient(new WebViewClient() {
         @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 view.loadUrl(url);
                 return true;
            }
            });
       
	}

	
	//按钮点击事件
	@Override
	public void onClick(View v) {
		// Every subject branch reads list by a fixed index. A tap before the cover data arrives,
		// or on a subject that subCoverList lacks, finds no such entry and does nothing.
		switch (v.getId()) {
		case R.id.title_text:
			m_application.activity_manager.popOneActivity(activity);
			break;
		// Each subject case highlights the tapped subject with its selected image, resets the
		// other two, then reads the entry's buyflag: 0 opens the purchase popup, 1 restores the
		// plain image and toasts, and any other value leaves the highlight with no popup.
		case R.id.subject_yuwen:
			if (list.size() < 1) break;
			// 判断app类型
			if (StaticData.APP_TYPE_FLAG == 0) {
				subject_yuwen.setBackgroundResource(R.drawable.yuwenlan3x);
				subject_shuxue.setBackgroundResource(R.drawable.shuxue3x);
				subject_yingyu.setBackgroundResource(R.drawable.yingyu3x);
				
				// This also overwrites the shared buyflag field that the popup's buy button checks
				// later.
				buyflag = list.get(0).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {
					showWindowbuynow(v, 0);

				} else if (buyflag == 1) {
					subject_yuwen.setBackgroundResource(R.drawable.yuwen3x);
					Utils.setToast(m_context, "您已经购买过了！");
				}
			} else if (StaticData.APP_TYPE_FLAG == 1) {
				subject_yuwen.setBackgroundResource(R.drawable.yuwenlan2);
				subject_shuxue.setBackgroundResource(R.drawable.shuxue2);
				subject_yingyu.setBackgroundResource(R.drawable.yingyu2);
				
				buyflag = list.get(0).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {
					showWindowbuynow(v, 0);

				} else if (buyflag == 1) {
					subject_yuwen.setBackgroundResource(R.drawable.yuwen2);
					Utils.setToast(m_context, "您已经购买过了！");
				}

			}
			break;
		case R.id.subject_shuxue:
			// Same steps for entry 1, which needs at least two entries.
			if (list.size() < 2) break;
			// 判断app类型
			if (StaticData.APP_TYPE_FLAG == 0) {
				subject_yuwen.setBackgroundResource(R.drawable.yuwen3x);
				subject_shuxue.setBackgroundResource(R.drawable.shuxuelan3x);
				subject_yingyu.setBackgroundResource(R.drawable.yingyu3x);
				
				buyflag = list.get(1).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {
					showWindowbuynow(v, 1);
				} else if (buyflag == 1) {
					Utils.setToast(m_context, "您已经购买过了！");
					subject_shuxue.setBackgroundResource(R.drawable.shuxue3x);
				}
			} else if (StaticData.APP_TYPE_FLAG == 1) {
				subject_yuwen.setBackgroundResource(R.drawable.yuwen2);
				subject_shuxue.setBackgroundResource(R.drawable.shuxuelan2);
				subject_yingyu.setBackgroundResource(R.drawable.yingyu2);
				
				buyflag = list.get(1).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {
					showWindowbuynow(v, 1);
				} else if (buyflag == 1) {
					Utils.setToast(m_context, "您已经购买过了！");
					subject_shuxue.setBackgroundResource(R.drawable.shuxue2);
				}
			}
			break;

		case R.id.subject_yingyu:
			// Same steps for entry 2, which needs at least three entries.
			if (list.size() < 3) break;
			// 判断app类型
			if (StaticData.APP_TYPE_FLAG == 0) {

				subject_yuwen.setBackgroundResource(R.drawable.yuwen3x);
				subject_shuxue.setBackgroundResource(R.drawable.shuxue3x);
				subject_yingyu.setBackgroundResource(R.drawable.yingyulan3x);
				
				buyflag = list.get(2).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {

					showWindowbuynow(v, 2);
				} else if (buyflag == 1) {
					subject_yingyu.setBackgroundResource(R.drawable.yingyu3x);
					Utils.setToast(m_context, "您已经购买过了！");
				}
			} else if (StaticData.APP_TYPE_FLAG == 1) {

				subject_yuwen.setBackgroundResource(R.drawable.yuwen2);
				subject_shuxue.setBackgroundResource(R.drawable.shuxue2);
				subject_yingyu.setBackgroundResource(R.drawable.yingyulan2);
				
				buyflag = list.get(2).getBuyflag();// 1：已购买 0：未购买
				if (buyflag == 0) {

					showWindowbuynow(v, 2);
				} else if (buyflag == 1) {
					subject_yingyu.setBackgroundResource(R.drawable.yingyu2);
					Utils.setToast(m_context, "您已经购买过了！");
				}
			}
			break;
		default:
			break;
		}	
		
	}
	
	/**
	 * 立即订购
	 * @param v
	 */
	private void showWindowbuynow(View v,final int pos) {
		// The popup and its view are inflated once and reused, so later calls only refresh text,
		// settings and listeners on the same views.
		if (popupWindow == null) {
			 LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			 mMenuView = layoutInflater.inflate(R.layout.buy_immediate, null); 

			  popupWindow = new PopupWindow(mMenuView,
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		TextView buy_now1 = (TextView) mMenuView.findViewById(R.id.buy_now1);
		content = (TextView) mMenuView.findViewById(R.id.content);
		
		layout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
		
		popupWindow.setFocusable(true);// 取得焦点
		// 注意    要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.anim.dialog_enter);
		// The value is ARGB: black with a partial alpha, so the screen behind shows through
		// darkened.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);

		// Shown at the bottom of the window that holds v; v only identifies that window.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		
		// The three cases run the same code with pos as the list index; a pos outside 0 to 2 skips
		// setting sum, subjectCoverId and subid, so the buy button keeps earlier values.
		switch (pos) {
		case 0:
			// Example: title "AB", subject "C" and a price shown as 30 give "AB   C  ￥30币", 12
			// chars. priceStr is "￥30币", 4 chars, so grey covers 0 to 8 and red covers 8 to 12. The
			// split is at the first ￥, so a ￥ inside the title or subject name moves the red start
			// earlier.
			String strcontent = coverTitle+"   "+list.get(pos).getSubName()+"  ￥"+list.get(pos).getCurrentPrice()+"币"; 
			String priceStr = strcontent.substring(strcontent.indexOf("￥"));
			SpannableStringBuilder builder = new SpannableStringBuilder(strcontent);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#706e6f"));
			builder.setSpan(blackSpan, 0, strcontent.length()-priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置textview的颜色
			builder.setSpan(redSpan, strcontent.length()-priceStr.length(), strcontent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(builder);
			
			// The price becomes an int here, and the buy button compares that int with currency.
			sum = Utils.DoubleToInt(list.get(pos).getCurrentPrice());
			subjectCoverId = list.get(pos).getSubjectCoverId();
			subid = list.get(pos).getSubId();
			
			break;
		case 1:
			// Same as case 0, for entry 1.
			String strcontent1 = coverTitle+"   "+list.get(pos).getSubName()+"  ￥"+list.get(pos).getCurrentPrice()+"币"; 
			String priceStr1 = strcontent1.substring(strcontent1.indexOf("￥"));
			SpannableStringBuilder builder1 = new SpannableStringBuilder(strcontent1);
			ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(Color.parseColor("#706e6f"));
			builder1.setSpan(blackSpan1, 0, strcontent1.length()-priceStr1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置textview的颜色
			builder1.setSpan(redSpan1, strcontent1.length()-priceStr1.length(), strcontent1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(builder1);
			sum = Utils.DoubleToInt(list.get(pos).getCurrentPrice());
			subjectCoverId = list.get(pos).getSubjectCoverId();
			subid = list.get(pos).getSubId();
			break;
		case 2:
			// Same as case 0, for entry 2.
			String strcontent2 = coverTitle+"   "+list.get(pos).getSubName()+"  ￥"+list.get(pos).getCurrentPrice()+"币"; 
			String priceStr2 = strcontent2.substring(strcontent2.indexOf("￥"));
			SpannableStringBuilder builder2 = new SpannableStringBuilder(strcontent2);
			ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan blackSpan2 = new ForegroundColorSpan(Color.parseColor("#706e6f"));
			builder2.setSpan(blackSpan2, 0, strcontent2.length()-priceStr2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置textview的颜色
			builder2.setSpan(redSpan2, strcontent2.length()-priceStr2.length(), strcontent2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(builder2);
			sum = Utils.DoubleToInt(list.get(pos).getCurrentPrice());
			subjectCoverId = list.get(pos).getSubjectCoverId();
			subid = list.get(pos).getSubId();
			break;
			
		default:
			break;
		}
		
		//订购增加点击事件
		buy_now1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(buyflag == 1){
					buy_now1.setClickable(true);//恢复按钮,使其可以再次点击
					Utils.setToast(m_context, "您已经购买过了！");
				}else{
					  if(!Utils.isNetworkConnected(m_context)){
						  Utils.setToast(m_context, "未检测到网络");
					  }else{
						  // A guest is sent to the login screen and the popup is left open.
						  if(StaticData.UserId == 0){
							  Utils.startActivity(m_context, LoginActivity.class);
						  }else{
							  
						   // Example: currency 50 and sum 30 send the unlock request; currency 20
						   // with the same sum opens payCurrent. A role that is neither student
						   // nor teacher sends nothing, yet the popup still closes.
						   if(currency >= sum){ //调用购买接口
							   if(m_application.isStudent()) {//如果  name 是 student 就传 student
								   postSubjectCoverUnlock(m_context,  mQueue, subid, subjectCoverId, sum, "student");
								   
								}else if(m_application.isTeacher()) {//teacher
									postSubjectCoverUnlock(m_context,  mQueue, subid, subjectCoverId, sum, "teacher");
								}
							   if (popupWindow != null) {
									popupWindow.dismiss(); // 取消掉popupWindow弹窗。
								}
						 }else{//支付界面付款
							 
							 payCurrent();
							 if (popupWindow != null) {
									popupWindow.dismiss(); // 取消掉popupWindow弹窗。
								}
							 
						 }
						  }
					  }
				}
			}
		});
		// 透明布局点击事件             实现对指定区域以外的事件监听
		mMenuView.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss(); // 取消掉popupWindow弹窗。
				}
				
			}
		});
		
	}
	/**
	 * 界面刷新
	 */
	public void RefreshUI(int position) {
		// Reads the entry at list index position but maps position 1, 2 and 3 to the three subject
		// views; position 0 only updates the shared buyflag. An unbought entry makes its subject
		// unclickable, a bought one clickable with a toast; a position past the end of list
		// throws.
		buyflag = list.get(position).getBuyflag();//1：已购买 0：未购买
		if(buyflag == 0){
			if(position == 1){
				subject_yuwen.setClickable(false);
			}else if(position == 2){
				subject_shuxue.setClickable(false);
			}else if(position == 3){
				subject_yingyu.setClickable(false);
			}
		}else if(buyflag == 1){
			if(position == 1){
				subject_yuwen.setClickable(true);
				Utils.setToast(m_context, "您已经购买过了！");
			}else if(position == 2){
				subject_shuxue.setClickable(true);
				Utils.setToast(m_context, "您已经购买过了！");
			}else if(position == 3){
				subject_yingyu.setClickable(true);
				Utils.setToast(m_context, "您已经购买过了！");
			}
		}
	}
	/**
	 * 考题币不足 支付
	 */
	public void payCurrent() {
		// A new dialog is built on each call and kept in dialog, which the left button's listener
		// closes.
		dialog =  new LZDialog(m_context);
		dialog.setTitle_str("余额不足");
		dialog.setContent_str("购买当前试题的考题币不足");
		dialog.setRight_button_str("去充值");
		dialog.setLeft_button_str("取消");
		dialog.show();
		TextView right_Butoon = dialog.getRight_Butoon();
		TextView left_Butoon = dialog.getLeft_Butoon();
		left_Butoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		right_Butoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs before PayOneActivity_ starts, so leaving the payment screen does
				// not come back to this one.
				finish();
				Utils.startActivity(m_context, PayOneActivity_.class);
			}
		});
		
	}
	
	
	
	// 解析预定内容
	public void addBean(BaseResult bean) {
		// Clearing first means each call replaces the entries rather than appending to them.
		list.clear();
		Map<String, Object> data = bean.getData();
		// The cast is unchecked; a missing subCoverList gives null, leaves list empty and makes
		// every subject tap do nothing.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) data
				.get("subCoverList");
		// Numbers from the data map go through DoubleToInt, the same conversion used below for
		// each entry's ids, prices and buyflag.
		coverId = Utils.DoubleToInt(data.get("coverId"));// 预定id
		coverTitle = Utils.ObjToString(data.get("coverTitle"));
		filename = Utils.ObjToString((data.get("filename")));
		coverOriginalPrice = Utils.ObjToString(data.get("coverOriginalPrice"));
		coverCurrentPrice = Utils.ObjToString(data.get("coverCurrentPrice"));
		coverText = Utils.ObjToString(data.get("coverText"));
		// Entries keep the server's order, and that order alone decides which subject view each
		// one belongs to.
		if (lists != null && lists.size() != 0) {
			for (int i = 0; i < lists.size(); i++) {
				BookInfo info = new BookInfo();
				Map<String, Object> map = lists.get(i);
               
				info.setSubjectCoverId(Utils.DoubleToInt((map.get("subjectCoverId"))));
				info.setSubId(Utils.DoubleToInt((map.get("subId"))));
				info.setSubName(Utils.ObjToString(map.get("subName")));
				info.setSubjectCoverTitle(Utils.ObjToString(map
						.get("subjectCoverTitle")));
				info.setOriginalPrice(Utils.DoubleToInt((map
						.get("originalPrice"))));
				info.setCurrentPrice(Utils.DoubleToInt((map.get("currentPrice"))));
				info.setBuyflag(Utils.DoubleToInt((map.get("buyflag"))));
				
				list.add(info);
			}
		}
		// showView runs even when no entries were read, so the cover can show without any
		// subjects.
		showView(coverId, coverTitle, filename, coverOriginalPrice,
				coverCurrentPrice, coverText, list);
	}

	/**
	 * 显示视图
	 * @param coverId2
	 * @param coverTitle2
	 * @param filename2
	 * @param coverOriginalPrice2
	 * @param coverCurrentPrice2
	 * @param coverText2
	 * @param list2
	 */
	private void showView(int coverId2, String coverTitle2, String filename2,
			String coverOriginalPrice2, String coverCurrentPrice2,
			String coverText2, List<BookInfo> list2) {
		// A coverId of 0 gives only a toast; the title, web text and image keep what they showed
		// before.
		if (coverId2 == 0) {
			Utils.setToast(m_context, "暂无预定信息");
		} else {
			tv_name.setText(coverTitle2);
			setWebView(coverText2);
			if(Utils.isNotEmpty(filename2)){
			// The image address goes on the view's tag and the view is handed to the loader task
			// with 500 and main_banner as given; an empty filename uses the built-in background
			// instead.
			imageview.setTag(m_application.getHost()+"/sysFile/api/file?filename="+filename2);
			new ImageLoaderTask_manageBigImg(null, 500, "main_banner").execute(new ImageView[]{imageview});
			}else{
				imageview.setBackgroundResource(R.drawable.yuding_bg);
			}
		}

	}
/**
 * 余额接口的回调函数
 * @param bean
 */
	public void setBean(BaseResult bean) {
		// Only result 0 updates currency; any other result keeps the previous balance, which is 0
		// at first.
		if(0 == bean.getResult()){
			
			Integer currencyCount = Utils.DoubleToInt(bean.getData().get("currencyCount"));
			currency = currencyCount;
						
		}		
	}
	
	private void initData() {
		// Requests the cover data; it runs again after a successful unlock so the entries' buyflag
		// values can change.
		m_application.getConfig().getBookInfo(m_context, mQueue);
		
	}
	//购买请求 （POST）
	//rolekey : 身份，teacher,student，
	public void postSubjectCoverUnlock(final Context context,RequestQueue queue,int subid,int subjectCoverId,int currentPrice,String rolekey) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subid",subid);
		params.put("userid", StaticData.UserId);
		params.put("subjectCoverId",subjectCoverId);
		params.put("currentPrice", currentPrice);
		params.put("rolekey",rolekey);
		  // The params map becomes the JSON request body, so all five keys travel in the POST
		  // body, not in the address.
		  JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,m_application.getHost()+"/tsSubjectCover/api/tsSubjectCoverUnlock", new JSONObject(params),
		            new Response.Listener<JSONObject>() {

		                @Override
		                public void onResponse(JSONObject response) {
		                    Log.d("TAG", "response -> " + response.toString());
		                    Gson gson = new Gson();
		                    Result bean = gson.fromJson(response.toString(), Result.class);
		                    // On success both the cover data and the balance are requested again;
		                    // on failure the server's description is shown.
		                    if(bean.getResult() == 0) {
		                    	Utils.setToast(context,"订购成功");
		                    	initData();
		                    	// The balance is asked for again too, so the next subject's check
		                    	// uses what is left.
		                    	m_application.getConfig().postExamAmount1(m_context, mQueue);//考题币接口
		                    	
		                    } else {
		                    	Utils.setToast(context,bean.getDescription().toString());
		                    }
		                    // This runs after success and failure alike, passing the result code
		                    // on.
		                    ErrorListenerUtils.pushOutOfApp(bean.getResult() , context , m_application);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	// A network failure closes the shared progress dialog and says so,
		                	// as the popup is already gone.
		                	BaseConfig.cancelDialog();
		                	Utils.setToast(context, "网络连接失败");
		                }
		            }) {
		        @Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            HashMap<String, String> headers = new HashMap<String, String>();
		            headers.put("Accept", "application/json");
		            headers.put("Content-Type", "application/json; charset=UTF-8");
		            // The token follows the word Token with no separator between them.
		            headers.put("Authorization", "Token"+StaticData.Token);
		            return headers;
		        }

		    };
		    queue.add(newMissRequest);
	}

}
