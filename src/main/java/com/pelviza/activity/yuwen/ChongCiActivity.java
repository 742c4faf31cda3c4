/*
 * Lists exam papers with pull-to-refresh and load-more paging, and lets the user open a paper or
 * pay to unlock it. onResume and onRefresh reset page to 1 and request 10 papers; loadMore
 * requests the next page. setBean replaces the rows and rebinds the adapter, while addBean adds to
 * them. A paper with closeflag 1 and nonzero currency counts as locked: tapping it opens a
 * purchase dialog whose confirm posts an unlock request, and setJieSuo handles the reply by
 * offering a recharge page or marking the tapped row unlocked. An unlocked paper opens
 * ChongCi2Activity_ with its id, closeflag and title.
 */
package com.pelviza.activity.yuwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.pelviza.util.bean.ChongCiBean;
import com.pelviza.util.bean.Result;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.kaodian3_view)
public class ChongCiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {
	/**
	 * Position of the last tapped row; setJieSuo uses it to unlock the row once the server
	 * replies.
	 */
	private int item_id = 0;
	private int page = 1;
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text;
	@ViewById
	TextView right_title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	private KaoDianAdapter adapter;
	/**
	 * The same list object is handed to KaoDianAdapter, so edits here appear in the list after
	 * notifyDataSetChanged.
	 */
	List<ChongCiBean> list = new ArrayList<ChongCiBean>();
	private LZDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void initView() {
		lv.setLoadMoreListen(this);
		swip_index.setOnRefreshListener(this);
		swip_index.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page 1, so unlock state changed elsewhere is
		// shown again.
		page = 1;
		initData(page);
	}
	
	// 设置页面顶部的名称
	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("最后一卷(高考冲刺信息卷)");
		}
	}
	
	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	public void setBean(BaseResult bean) {
		// Expects the response data map to hold the rows under "paperlist"; the cast is unchecked.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) bean.getData().get("paperlist");
		if (lists != null && lists.size() != 0) {
			// Old rows are cleared only when the new page has entries; an empty result keeps them
			// and shows a toast.
			list.clear();
			for (int i = 0; i < lists.size(); i++) {
				ChongCiBean k = new ChongCiBean();
				Map<String, Object> map = lists.get(i);
				k.setPaperid(Utils.DoubleToInt(map.get("paperid")));
				k.setCloseflag(Utils.DoubleToInt(map.get("closeflag")));
				k.setCurrency(Utils.DoubleToInt(map.get("currency")));
				k.setPaperviewnum(Utils.DoubleToInt(map.get("paperviewnum")));
				k.setPaperlevel(Utils.DoubleToInt(map.get("paperlevel")));
				k.setPapertitle(Utils.ObjToString(map.get("papertitle")));
				k.setFilename(Utils.ObjToString(map.get("filename")));
				// Stored as a long and later passed to SimpleDateFormat.format, which reads a
				// Number as epoch milliseconds.
				k.setRelasetime(Utils.DoubleToLong(map.get("releasetime")));
				list.add(k);
			}
			adapter = new KaoDianAdapter(list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					item_id = position;
					final ChongCiBean listBean = list.get(position);
					// Locked means closeflag 1 with a nonzero price; closeflag 1 with currency 0
					// opens directly.
					if(listBean.getCloseflag()==1&&listBean.getCurrency()!=0){
						showDialog(listBean);
					}else{
						Intent intent = new Intent(m_context, ChongCi2Activity_.class);
						intent.putExtra("questionid", listBean.getPaperid());
						// The paper's closeflag is sent under the key ChongCi2Activity reads as
						// "collectionFlag".
						intent.putExtra("collectionFlag", listBean.getCloseflag());
						intent.putExtra("name", listBean.getPapertitle());
						startActivity(intent);
						((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
		}else{
			Utils.setToast(m_context, "暂无列表");
		}
	}
	
	class KaoDianAdapter extends BaseAdapter {
		List<ChongCiBean> list;

		public KaoDianAdapter(List<ChongCiBean> list) {
			this.list = list;
		}

		/**
		 * Appends to the adapter's list, which is the same object as the activity's list.
		 */
		public void addList(List<ChongCiBean> newItems) {
			for (int i = 0; i < newItems.size(); i++) {
				ChongCiBean bean = newItems.get(i);
				list.add(bean);
			}
		}

		/**
		 * Swaps in the bean at position; an empty list is left alone, and a position past the end
		 * throws IndexOutOfBoundsException.
		 */
		public void setItem(int position,ChongCiBean bean) {
			if (list != null && list.size() > 0) {
				list.remove(position);
				list.add(position, bean);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getListSize() {
			return list != null ? list.size() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.chongci_item, null);
			// Each row is one eighth of the screen height, e.g. 240 px on a 1920 px tall screen.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(m_context) / 8);
			view.setLayoutParams(ll);
			ChongCiBean bean = list.get(position);
			ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			int questionLevel = bean.getPaperlevel();
			// Difficulty marks build up: level 3 shows nandu2 and nandu3, level 5 all four; levels
			// outside 2 to 5 change none of them.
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
			TextView liulanshu = (TextView) view
					.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView) view
					.findViewById(R.id.fabushijian);
			ImageView suo_pic = (ImageView) view.findViewById(R.id.suo_pic);
			text.setText(bean.getPapertitle());
			liulanshu.setText(bean.getPaperviewnum()+"");
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			String str = sdf.format(bean.getRelasetime());
			fabushijian.setText(str);
			// Uses the same locked rule as the item click, so the lock icon matches what a tap
			// will do.
			if(bean.getCloseflag()==1&&bean.getCurrency()!=0){//没解锁的
				suo_pic.setImageResource(R.drawable.suo);
			}else{
				suo_pic.setImageResource(R.drawable.jiesuo);
			}
			return view;
		}
	}

	private void showDialog(final ChongCiBean listBean) {
		// Any earlier dialog is cancelled first, so only one is on screen and the field always
		// points to it.
		if(dialog!=null){
			dialog.cancel();
		}
		dialog = new LZDialog(m_context);
		dialog.setTitle_str("购买试题");
		dialog.setContent_str("本次解锁需花费"+listBean.getCurrency()+"个考题币，是否确认解锁？");
		dialog.setRight_button_str("解锁");
		dialog.setLeft_button_str("取消");
		dialog.show();
		TextView right_Butoon = dialog.getRight_Butoon();
		TextView left_Butoon = dialog.getLeft_Butoon();
		left_Butoon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		right_Butoon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the paper id, the current user's rolekey and the displayed price; the
				// dialog stays open until setJieSuo handles the reply.
				postExamPaperUnlock(m_context,mQueue,listBean.getPaperid(),m_application.getCurrentUser().getRolekey(),listBean.getCurrency());
			}
		});
	}
	
	public void postExamPaperUnlock(final Context context,RequestQueue queue,int paperid,String rolekey,int currency) {
		Map<String, Object> params = new HashMap<>();
		// These four values form the JSON body; userid comes from StaticData rather than from a
		// parameter.
		params.put("paperid", paperid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST,
				m_application.getHost()+"/tsExamPaper/api/getExamPaperUnlock",
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("chongci", "response -> " +response.toString());
						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(), Result.class);
						// setJieSuo runs before the result code is handed to
						// ErrorListenerUtils.pushOutOfApp.
						setJieSuo(bean);
						ErrorListenerUtils.pushOutOfApp(bean.getResult(),context,m_application);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged, so the purchase dialog stays open with
						// no message.
						Log.e("chongci", error.getMessage(), error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Getting these headers right matters because the body is raw JSON and the server
				// reads the token from Authorization.
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}

		};
		queue.add(newMissRequest);

	}
	

	public void addBean(BaseResult bean) {
		if (adapter != null && bean != null) {
			List<ChongCiBean> list2 = new ArrayList<ChongCiBean>();
			Map<String, Object> data = bean.getData();
			List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("paperlist");
			// totalcnt is the server's total number of papers, compared with the rows already
			// shown.
			Integer max = Utils.DoubleToInt(data.get("totalcnt"));
			// With a totalcnt of 23, a list of 20 rows still takes the new page, while a list of
			// 23 rows shows the toast instead.
			if (adapter.getListSize() != max) {
				if (lists != null && lists.size() != 0) {
					for (int i = 0; i < lists.size(); i++) {
						ChongCiBean k = new ChongCiBean();
						Map<String, Object> map = lists.get(i);
						k.setPaperid(Utils.DoubleToInt(map.get("paperid")));
						k.setCloseflag(Utils.DoubleToInt(map.get("closeflag")));
						k.setCurrency(Utils.DoubleToInt(map.get("currency")));
						k.setPaperviewnum(Utils.DoubleToInt(map.get("paperviewnum")));
						k.setPaperlevel(Utils.DoubleToInt(map.get("paperlevel")));
						k.setPapertitle(Utils.ObjToString(map.get("papertitle")));
						k.setFilename(Utils.ObjToString(map.get("filename")));
						k.setRelasetime(Utils.DoubleToLong(map.get("releasetime")));
						list.add(k);
					}
					adapter.addList(list2);
					adapter.notifyDataSetChanged();
				}
			} else {
				Utils.setToast(m_context, "没有更多了");
			}
			// The load-more footer is released whether or not rows were added, though only when
			// adapter and bean are both present.
			lv.onLoadComplete();
		}
	}
	
	private void initData(int pageNumber) {
		// Always asks for 10 papers per page of the YUWEN_SUBID subject.
		m_application.getConfig().getExamPaperList(m_context, mQueue, BaseConfig.YUWEN_SUBID, pageNumber, 10);
	}

	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The refresh spinner is hidden at once, without waiting for the reload to finish.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	public void setJieSuo(Result bean) {
		if(bean!=null){
			// Builds a second dialog; its confirm closes this screen before starting
			// PayOneActivity_, so leaving the pay page does not return here.
			if(bean.getResult()==1603){//余额不足
				String str = bean.getDescription();
				if(dialog!=null){
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("余额不足");
				dialog.setContent_str(str);
				dialog.setRight_button_str("去充值");
				dialog.setLeft_button_str("取消");
				dialog.show();
				TextView right_Butoon = dialog.getRight_Butoon();
				TextView left_Butoon = dialog.getLeft_Butoon();
				left_Butoon.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				right_Butoon.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			}else if(bean.getResult()==0){//更新界面
				if(dialog!=null){
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				ChongCiBean chongCiBean = list.get(item_id);
				chongCiBean.setCloseflag(0);
				adapter.setItem(item_id,chongCiBean);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
