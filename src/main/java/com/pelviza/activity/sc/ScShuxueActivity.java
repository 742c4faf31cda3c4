/*
 * One tab of the collection pager, listing the user's collected questions for one subject.
 * onCreateView inflates a list layout and posts the fetch to a handler, so the request starts
 * after the view has been returned. getList turns a successful reply into ScitemBean rows,
 * installs a new adapter, and sets a click listener that opens DailyQuestionDetailActivity with
 * the row's fields. The progress dialog shown when the request starts is closed on both success
 * and error.
 */
package com.pelviza.activity.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelviza.R;
import com.pelviza.activity.DailyQuestionDetailActivity;
import com.pelviza.config.BaseConfig;
import com.pelviza.fragment.BaseFragment;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.ScitemBean;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.pelviza.utils.adapter.ScItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数学
 */
public class ScShuxueActivity extends BaseFragment {

	/**
	 * Rows shown by the ListView. The click listener indexes into this same list, so it has to
	 * stay the list the adapter was built from.
	 */
	private List<ScitemBean> list = new ArrayList<ScitemBean>();
	private ListView lv;
	private View view;
	public static final String TAG = "ScYuwenFragment";

	/**
	 * Built when ScActivity creates this tab during its view setup, so it posts to the main-thread
	 * looper.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent and rebuilt each time this runs, and each rebuild
		// posts a fresh fetch.
		view = LayoutInflater.from(m_context).inflate(R.layout.yuwen_fragment_view,
				null);
		lv = (ListView) view.findViewById(R.id.lv);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Subject id 2 is sent as subid. It matches the 2 passed as position on click
				// and this tab's index 1 in ScActivity.
				postCollectionQuestionList(m_context, mQueue, 2);

			}
		});
		return view;
	}

	/**
	 * Expects the reply's data map to hold collectionList as a list of maps.
	 */
	private void getList(BaseResult bean) {
		Map<String, Object> m = bean.getData();
		List<Map<String, Object>> lists = (List<Map<String, Object>>) m
				.get("collectionList");

		// An empty or missing collectionList leaves the rows and adapter from the last successful
		// load in place; on the first load the list stays blank.
		if (lists != null && lists.size() > 0) {
			// Cleared only when replacement rows exist, so a refetch does not append duplicates.
			list.clear();
			for (int i = 0; i < lists.size(); i++) {
				ScitemBean b = new ScitemBean();
				Map<String, Object> map = lists.get(i);
				// Gson reads numbers inside untyped maps as Double, which is why each field is
				// converted. For example, questionId 12 arrives as 12.0 and is stored as 12.
				b.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
				b.setQuestionLevel(Utils.DoubleToInt(map.get("questionLevel")));
				b.setQuestionTitle(Utils.ObjToString(map.get("questionTitle")));
				b.setCloseFlag(Utils.DoubleToInt(map.get("closeFlag")));
				b.setCurrency(Utils.DoubleToInt(map.get("currency")));
				b.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
				b.setPraiseFlag(Utils.DoubleToInt(map.get("praiseFlag")));
				b.setCollectionNum(Utils.DoubleToInt(map.get("collectionNum")));
				b.setPraiseNum(Utils.DoubleToInt(map.get("praiseNum")));
				b.setReleaseTime(Utils.DoubleToLong(map.get("releaseTime")));
				list.add(b);
			}

			// Each load sets a new adapter and listener rather than refreshing the old adapter.
			lv.setAdapter(new ScItemAdapter(m_context, list));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {

					// position indexes list directly; this holds because the adapter wraps this
					// same list.
					ScitemBean scitemBean = list.get(position);
					Intent intent = new Intent(m_context,
							DailyQuestionDetailActivity.class);
					intent.putExtra("position", 2);
					intent.putExtra("questionTitle", scitemBean.getQuestionTitle());
					intent.putExtra("questionid", scitemBean.getQuestionId());
					intent.putExtra("closeFlag", scitemBean.getCloseFlag());
					intent.putExtra("currency", scitemBean.getCurrency());
					intent.putExtra("collectionFlag",
							scitemBean.getCollectionFlag());
					intent.putExtra("praiseFlag", scitemBean.getPraiseFlag());
					startActivity(intent);
					((Activity) m_context).overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});
		}
	}

	/**
	 * 获取收藏的试题列表
	 */
	public void postCollectionQuestionList(final Context context, RequestQueue queues,
			int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", StaticData.UserId);
		params.put("subid", type);
		// Shown on the passed context and closed by BaseConfig.cancelDialog in both listeners.
		m_application.getConfig().showDialog(context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				m_application.getHost()+"/tsCollection/api/collectionQuestionList",
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d(TAG, "response -> " + response.toString());

						Gson gson = new Gson();
						BaseResult bean = gson.fromJson(response.toString(),
								BaseResult.class);
						BaseConfig.cancelDialog();
						// Only result 0 fills the list, but pushOutOfApp still receives every
						// code.
						if (bean.getResult() == 0) {
							getList(bean);
						}
						ErrorListenerUtils.pushOutOfApp(bean.getResult(),context,m_application);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only logs and closes the dialog; the list keeps
						// whatever it showed before.
						Log.e(TAG, error.getMessage(), error);
						BaseConfig.cancelDialog();
					}
				}) {

			// Each list request carries the JSON content type and the shared token.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};

		mQueue.add(newMissRequest);
	}

}
