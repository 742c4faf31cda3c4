/*
 * Shows a paged list of English exam papers, each with difficulty stars, view count, release date
 * and a lock icon, and lets the user open a paper or unlock a locked one with exam coins. Pages
 * are requested through initData: onResume and pull-to-refresh reset page to 1, and loadMore
 * increments it. Replies are applied by setBean, which rebuilds the rows, or by addBean, which
 * appends to them. Tapping a row records its position in item_id, and a locked paper opens a
 * confirm dialog that posts an unlock request. setJieSuo handles the unlock reply. The activity
 * and KaoDianAdapter hold the same list object, so a change made through either one is seen by
 * both.
 */
package com.pelviza.activity.english;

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
public class EngChongCiActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	LoadMoreListView lv;
	@ViewById
	SwipeRefreshLayout swip_index;
	private LZDialog dialog;
	private KaoDianAdapter adapter;
	/**
	 * Position of the most recently tapped row; setJieSuo reads it when the unlock reply arrives
	 * to choose which row to mark unlocked.
	 */
	private int item_id = 0;// position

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
	 * 1-based number of the last requested page, with 10 rows per page.
	 */
	private int page = 1;

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts over from page 1.
		page = 1;
		initData(page);
	}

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

	/**
	 * Rows shown by the adapter; this same instance is passed to KaoDianAdapter, so the activity
	 * and the adapter always see the same rows.
	 */
	List<ChongCiBean> list = new ArrayList<ChongCiBean>();

	/**
	 * Rebuilds the rows from the "paperlist" array in the reply data, then installs a new adapter
	 * and item click handler; a missing or empty array only shows a toast and leaves the current
	 * rows as they were.
	 */
	public void setBean(BaseResult bean) {
		List<Map<String, Object>> lists;
		lists = (List<Map<String, Object>>) (bean.getData().get("paperlist"));
		if (lists == null || lists.size() == 0) {
			Utils.setToast(m_context, "暂无列表");
			return;
		}
		// Cleared in place so the list object already shared with the adapter and read by
		// setJieSuo stays the same.
		list.clear();
		for (int i = 0; i < lists.size(); i++) {
			ChongCiBean chongCiBean = new ChongCiBean();
			Map<String, Object> map = lists.get(i);
			chongCiBean.setPaperid(Utils.DoubleToInt(map.get("paperid")));
			chongCiBean.setCloseflag(Utils.DoubleToInt(map.get("closeflag")));
			chongCiBean.setCurrency(Utils.DoubleToInt(map.get("currency")));
			chongCiBean
					.setPaperviewnum(Utils.DoubleToInt(map.get("paperviewnum")));
			chongCiBean.setPaperlevel(Utils.DoubleToInt(map.get("paperlevel")));
			chongCiBean.setPapertitle(Utils.ObjToString(map.get("papertitle")));
			chongCiBean.setFilename(Utils.ObjToString(map.get("filename")));
			chongCiBean.setRelasetime(Utils.DoubleToLong(map.get("releasetime")));
			list.add(chongCiBean);
		}
		adapter = new KaoDianAdapter(list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				item_id = position;
				ChongCiBean listBean = list.get(position);
				// A paper counts as locked only when closeflag is 1 and the price is non-zero; a
				// paper with closeflag 1 and currency 0 opens directly. getView uses the same test
				// for the lock icon.
				if (listBean.getCloseflag() == 1 && listBean.getCurrency() != 0) {
					showDialog(listBean);
				} else {
					// The paper id is sent under the key "questionid", together with the title,
					// close flag and file name.
					final Intent intent = new Intent(m_context, EngChongCi2Activity_.class);
					intent.putExtra("questionid", listBean.getPaperid());
					intent.putExtra("name", listBean.getPapertitle());
					intent.putExtra("closeFlag", listBean.getCloseflag());
					intent.putExtra("filename", listBean.getFilename());
					startActivity(intent);
					((Activity) m_context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
	}

	/**
	 * Cancels any earlier dialog first so that only one is kept in the dialog field, which the
	 * button listeners and setJieSuo also use.
	 */
	private void showDialog(final ChongCiBean listBean) {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new LZDialog(m_context);
		dialog.setTitle_str("购买试题");
		dialog.setContent_str("本次解锁需花费" + listBean.getCurrency() + "个考题币，是否确认解锁？");
		dialog.setRight_button_str("解锁");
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
		// The unlock button leaves the dialog open; setJieSuo later cancels it on success or
		// replaces it when the balance is too low.
		right_Butoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 使用考题币解锁试卷
				postExamPaperUnlock(m_context, mQueue, listBean.getPaperid(),
						m_application.getCurrentUser().getRolekey(),
						listBean.getCurrency());
			}
		});
	}

	/**
	 * Posts paperid, StaticData.UserId, rolekey and the price as a JSON body. A reply is parsed
	 * with Gson into Result and handed to setJieSuo, while a network error is only logged and
	 * leaves the dialog as it is.
	 */
	public void postExamPaperUnlock(Context context, RequestQueue queue,
			int paperid, String rolekey, int currency) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("paperid", paperid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);

		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, m_application.getHost()
						+ "/tsExamPaper/api/getExamPaperUnlock",
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("chongci", "response -> " + response.toString());
						Gson gson = new Gson();
						Result bean = gson
								.fromJson(response.toString(), Result.class);
						setJieSuo(bean);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("chongci", error.getMessage(), error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		queue.add(newMissRequest);
	}

	/**
	 * Appends a page of rows; it returns at once if no adapter has been built yet or the reply is
	 * null. When the adapter already holds totalcnt rows it only toasts "no more"; for example,
	 * with totalcnt 25 and 25 rows shown, nothing is added. Otherwise the parsed rows are appended
	 * to list, which the adapter shares, and the view is refreshed.
	 */
	public void addBean(BaseResult bean) {
		if (adapter == null || bean == null)
			return;
		List<ChongCiBean> newList = new ArrayList<ChongCiBean>();
		List<Map<String, Object>> lists;
		Integer max;
		Map<String, Object> data = bean.getData();
		lists = (List<Map<String, Object>>) (data.get("paperlist"));
		max = Utils.DoubleToInt(data.get("totalcnt"));
		if (adapter.getListSize() == max) {
			Utils.setToast(m_context, "没有更多了");
		} else if (lists != null && lists.size() != 0) {
			for (int i = 0; i < lists.size(); i++) {
				ChongCiBean chongCiBean = new ChongCiBean();
				Map<String, Object> map = lists.get(i);

				chongCiBean.setPaperid(Utils.DoubleToInt(map.get("paperid")));
				chongCiBean.setCloseflag(Utils.DoubleToInt(map.get("closeflag")));
				chongCiBean.setCurrency(Utils.DoubleToInt(map.get("currency")));
				chongCiBean
						.setPaperviewnum(Utils.DoubleToInt(map.get("paperviewnum")));
				chongCiBean.setPaperlevel(Utils.DoubleToInt(map.get("paperlevel")));
				chongCiBean.setPapertitle(Utils.ObjToString(map.get("papertitle")));
				chongCiBean.setFilename(Utils.ObjToString(map.get("filename")));
				chongCiBean.setRelasetime(Utils.DoubleToLong(map.get("releasetime")));
				list.add(chongCiBean);
			}

			adapter.addList(newList);
			adapter.notifyDataSetChanged();
		}
		// Runs on every path past the early return, so the list's loading state ends even when
		// nothing was added.
		lv.onLoadComplete();
	}

	/**
	 * pageNum is the 1-based page number, with a fixed page size of 10. The reply is handled outside
	 * this class.
	 */
	private void initData(int pageNum) {
		// 英语固定 ENGLISH_SUBID, pageNum第几页
		m_application.getConfig().getEngExamPaperList(m_context, mQueue,
				BaseConfig.ENGLISH_SUBID, pageNum, 10);
	}

	/**
	 * After onResume sets page to 1, the first call requests page 2, which holds rows 11 to 20.
	 */
	@Override
	public void loadMore() {
		page++;
		initData(page);
	}

	@Override
	public void onRefresh() {
		// The refresh spinner is stopped immediately instead of when the data arrives.
		if (swip_index.isShown()) {
			swip_index.setRefreshing(false);
		}
		page = 1;
		initData(page);
	}

	/**
	 * Handles the unlock reply by result code. On 1603 it swaps the dialog for one offering a
	 * recharge. On 0 it closes the dialog, toasts the description and sets closeflag 0 on the row
	 * at item_id, so that row shows unlocked and opens directly on the next tap. A null reply or
	 * any other code changes nothing.
	 */
	public void setJieSuo(Result bean) {
		if (bean == null) {
			return;
		} else if (bean.getResult() == 1603) {
			// 余额不足
			String str = bean.getDescription();
			if (dialog != null) {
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
			left_Butoon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			right_Butoon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is finished before the payment screen starts, so this list is
					// not on the back stack afterwards.
					dialog.dismiss();
					finish();
					Utils.startActivity(m_context, PayOneActivity_.class);
				}
			});
		} else if (bean.getResult() == 0) {
			if (dialog != null) {
				dialog.cancel();
			}
			Utils.setToast(m_context, bean.getDescription());
			// setItem puts the same object back at the same position, so what changes is the
			// closeflag and the redraw that follows.
			ChongCiBean chongCiBean = list.get(item_id);
			chongCiBean.setCloseflag(0);
			adapter.setItem(item_id, chongCiBean);
			adapter.notifyDataSetChanged();
		}
	}

	class KaoDianAdapter extends BaseAdapter {
		List<ChongCiBean> list;

		public KaoDianAdapter(List<ChongCiBean> list) {
			this.list = list;
		}

		public void addList(List<ChongCiBean> newList) {
			for (int i = 0; i < newList.size(); i++) {
				ChongCiBean bean = newList.get(i);
				list.add(bean);
			}
		}

		/**
		 * Removing and then inserting at the same index keeps the order of the rows; it does
		 * nothing on a null or empty list.
		 */
		public void setItem(int position, ChongCiBean bean) {
			if (list != null && list.size() > 0) {
				list.remove(position);
				list.add(position, bean);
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

		/**
		 * Returns 0 for a null list; addBean compares this count with totalcnt.
		 */
		public int getListSize() {
			return list != null ? list.size() : 0;
		}

		/**
		 * Inflates a new row on every call without reusing convertView; each row is one eighth of
		 * the screen height, so a 1920 px screen gives 240 px rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(m_context).inflate(
					R.layout.chongci_item, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					Utils.getScreenHighPX(m_context) / 8);
			view.setLayoutParams(layoutParams);
			ChongCiBean bean = list.get(position);
			ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
			ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
			ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
			ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
			int questionLevel = bean.getPaperlevel();
			// Level n makes stars nandu2 up to nandu n visible; level 3, for example, shows nandu2
			// and nandu3. Any level outside 2 to 5 leaves all four stars at their layout
			// visibility.
			switch (questionLevel) {
			case 2: {
				nandu2.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				break;
			}
			case 4: {
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				nandu4.setVisibility(View.VISIBLE);
				break;
			}
			case 5: {
				nandu2.setVisibility(View.VISIBLE);
				nandu3.setVisibility(View.VISIBLE);
				nandu4.setVisibility(View.VISIBLE);
				nandu5.setVisibility(View.VISIBLE);
				break;
			}
			}
			TextView text = (TextView) view.findViewById(R.id.text);
			TextView liulanshu = (TextView) view.findViewById(R.id.liulanshu);
			TextView fabushijian = (TextView) view.findViewById(R.id.fabushijian);
			ImageView suo_pic = (ImageView) view.findViewById(R.id.suo_pic);
			text.setText(bean.getPapertitle());
			liulanshu.setText(bean.getPaperviewnum() + "");
			// The release time is formatted as epoch milliseconds, and the pattern puts a space on
			// each side of the date.
			SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
			String str = sdf.format(bean.getRelasetime());
			fabushijian.setText(str);
			if (bean.getCloseflag() == 1 && bean.getCurrency() != 0) {
				suo_pic.setImageResource(R.drawable.suo);
			} else {
				suo_pic.setImageResource(R.drawable.jiesuo);
			}
			return view;
		}
	}

}
