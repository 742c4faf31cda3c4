/*
 * Fetches the user's collected questions for subject type 1 and lists them, opening a detail
 * screen when an entry is tapped. onCreateView inflates the layout and posts
 * postCollectionQuestionList to the handler. That method sends a JSON POST through the Volley
 * queue and shows a dialog, which the success and error listeners close. On a zero result code,
 * getList turns the response's "collectionList" into ScitemBean objects held in the shared list
 * field. Both the adapter and the click listener read from that list.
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

public class ScYuwenFragment  extends BaseFragment {

	public static final String TAG = "ScYuwenFragment";
	private View view;

	private ListView lv;

	/**
	 * Backing store shared by the adapter and the item click listener, so a clicked position is
	 * used directly as an index here.
	 */
	private List<ScitemBean> list = new ArrayList<ScitemBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=LayoutInflater.from(m_context).inflate(R.layout.yuwen_fragment_view,null);
		lv=(ListView) view.findViewById(R.id.lv);
		// Posting defers the request to a later pass of the handler's looper, after onCreateView
		// has returned; the 1 is sent as "subid".
		handler.post(new Runnable() {
			@Override
			public void run() {
				postCollectionQuestionList(m_context, mQueue, 1);
			}
		});
		return view;
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment.
	 */
	Handler handler = new Handler();

	private void getList(BaseResult bean){
		// Numeric fields below go through Utils.DoubleToInt or DoubleToLong because Gson turns
		// untyped JSON numbers into Double.
		List<Map<String,Object>> lists = (List<Map<String,Object>>)bean.getData().get("collectionList");
		// A null or empty collectionList returns early, leaving any previously shown entries and
		// adapter in place.
		if(lists==null||lists.size()<=0){
			return;
		}
		// Cleared before refilling so a repeated successful response replaces entries instead of
		// appending duplicates.
		list.clear();
		for(int i=0;i<lists.size();i++){
			ScitemBean b = new ScitemBean();
			Map<String,Object> map = lists.get(i);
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
		// A new adapter wraps the same list object on each call.
		lv.setAdapter(new ScItemAdapter(m_context, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScitemBean scitemBean = list.get(position);
				Intent intent = new Intent(m_context,DailyQuestionDetailActivity.class);
				// Only the title, id, closeFlag, currency and the two flags travel in the intent;
				// counts and releaseTime stay in the list.
				intent.putExtra("position",1);
				intent.putExtra("questionTitle",scitemBean.getQuestionTitle());
				intent.putExtra("questionid",scitemBean.getQuestionId());
				intent.putExtra("closeFlag",scitemBean.getCloseFlag());
				intent.putExtra("currency",scitemBean.getCurrency());
				intent.putExtra("collectionFlag",scitemBean.getCollectionFlag());
				intent.putExtra("praiseFlag",scitemBean.getPraiseFlag());
				startActivity(intent);
				((Activity) m_context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});

	}


	public void postCollectionQuestionList(final Context context, RequestQueue queues, int type){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", StaticData.UserId);
		params.put("subid", type);
		// The dialog is shown before the request is queued; both listener paths call
		// BaseConfig.cancelDialog.
		m_application.getConfig().showDialog(context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
				m_application.getHost() + "/tsCollection/api/collectionQuestionList",
				new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response -> " + response.toString());
				Gson gson = new Gson();
				BaseResult bean = gson.fromJson(response.toString(), BaseResult.class);
				// The dialog is closed before the result check, so it goes away for every result
				// code.
				BaseConfig.cancelDialog();
				// Only result 0 rebuilds the list, while pushOutOfApp is called with every result
				// code, including 0.
				if(bean.getResult()==0){
					getList(bean);
				}
				ErrorListenerUtils.pushOutOfApp(bean.getResult(),context,m_application);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or HTTP error the list stays unchanged; only the log and dialog are
				// handled.
				Log.e(TAG, error.getMessage(), error);
				BaseConfig.cancelDialog();
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// "Token" is joined directly to the token with no separator.
				headers.put("Authorization", "Token" + StaticData.Token);
				return headers;
			}
		};
		mQueue.add(newMissRequest);
	}


}
