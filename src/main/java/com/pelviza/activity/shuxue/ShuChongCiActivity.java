/*
 * Shows a paged list of exam papers in a pull-to-refresh list, each row with a title, view count,
 * release date, difficulty stars and a lock icon. initData asks the config for a page of 10
 * papers. setBean rebuilds the list from a first page and addBean appends a later page, both
 * reading the "paperlist" entry of a BaseResult. Tapping a locked paper with a nonzero price opens
 * an unlock dialog, and the unlock reply goes to setJieSuo. The field list is shared by setBean,
 * the row click handler, setJieSuo and the adapter, which wraps that same list object.
 */
package com.pelviza.activity.shuxue;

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
public class ShuChongCiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    @ViewById
    ImageButton left_title_button;
    @ViewById
    TextView right_title_text;
    @ViewById
    TextView title_text;
    @ViewById
    LoadMoreListView lv;
    @ViewById
    SwipeRefreshLayout swip_index;
    /**
     * Created by setBean; addBean does nothing while it is still null.
     */
    private KaoDianAdapter adapter;
    /**
     * Holds the one dialog currently in use, either the unlock prompt or the low-balance prompt,
     * so the next one can cancel it first.
     */
    private LZDialog dialog;
    /**
     * Position of the row tapped last; setJieSuo marks this row as unlocked after a successful
     * unlock.
     */
    private int item_id = 0;
    /**
     * 1-based page number sent to initData; onResume and onRefresh reset it to 1, and loadMore
     * adds 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initView() {
        lv.setLoadMoreListen(this);
        swip_index.setOnRefreshListener(this);
        swip_index.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen comes back to the front, for example
        // after returning from a paper or the pay screen.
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
     * The adapter wraps this same object, so appending, replacing or clearing items here changes
     * what the list shows.
     */
    List<ChongCiBean> list = new ArrayList<ChongCiBean>();


    /**
     * Builds the whole list from one page reply. If "paperlist" is null or empty it shows a toast
     * and returns, and the rows already shown stay in place. Numeric fields are converted with
     * Utils.DoubleToInt and Utils.DoubleToLong.
     */
    public void setBean(BaseResult bean) {
        List<Map<String, Object>> lists = (List<Map<String, Object>>) bean.getData().get("paperlist");
        if (lists == null || lists.size() == 0) {
            Utils.setToast(m_context, "暂无列表");
            return;
        }
        // Clears before refilling so that a refresh or resume does not add the same papers a
        // second time.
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
            k.setRelasetime(Utils.DoubleToLong(map.get("releasetime")));
            list.add(k);
        }
        // A new adapter and click listener are set on every full load. Both read the field list,
        // so later changes to it show through.
        adapter = new KaoDianAdapter(list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the network call so that setJieSuo knows which row to update when
                // the reply arrives.
                item_id = position;
                ChongCiBean listBean = list.get(position);
                // A paper counts as locked only when closeflag is 1 and currency is nonzero. A
                // paper with closeflag 1 and currency 0 opens directly, like an unlocked one.
                if (listBean.getCloseflag() == 1 && listBean.getCurrency() != 0) {
                    showDialog(listBean);
                } else {
                    Intent intent = new Intent(m_context, ShuChongCi2Activity_.class);
                    // The paper id is sent as "questionid", and closeflag is sent as
                    // "collectionFlag".
                    intent.putExtra("questionid", listBean.getPaperid());
                    intent.putExtra("collectionFlag", listBean.getCloseflag());
                    intent.putExtra("name", listBean.getPapertitle());
                    startActivity(intent);
                    ((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        });


    }

    /**
     * Cancels any earlier dialog before making a new one. The unlock button sends the request but
     * does not close the dialog; setJieSuo cancels it on result 0 and replaces it on result 1603.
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
        right_Butoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paper's own price is sent with the current user's role key.
                postExamPaperUnlock(m_context, mQueue, listBean.getPaperid(), m_application.getCurrentUser().getRolekey(), listBean.getCurrency());
            }
        });
    }

    /**
     * Posts a JSON body with paperid, userid, rolekey and currency. The reply is parsed by Gson
     * into a Result and handled by setJieSuo, then its result code goes to
     * ErrorListenerUtils.pushOutOfApp. A network error is only logged, and the dialog stays open.
     */
    public void postExamPaperUnlock(final Context context, RequestQueue queue, int paperid, String rolekey, int currency) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("paperid", paperid);
        params.put("userid", StaticData.UserId);
        params.put("rolekey", rolekey);
        params.put("currency", currency);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
                m_application.getHost() + "/tsExamPaper/api/getExamPaperUnlock", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("chongci", "response -> " + response.toString());
                        Gson gson = new Gson();
                        Result bean = gson.fromJson(response.toString(), Result.class);
                        setJieSuo(bean);
                        ErrorListenerUtils.pushOutOfApp(bean.getResult(), context, m_application);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("chongci", error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The token follows the word "Token" directly, with no separator.
                headers.put("Authorization", "Token" + StaticData.Token);
                return headers;
            }
        };
        queue.add(newMissRequest);
    }

    /**
     * Appends one later page. It returns at once when there is no adapter yet or no reply. When
     * the rows already shown equal "totalcnt", it shows "no more" and appends nothing. Either way
     * lv.onLoadComplete ends the loading state. For example, with totalcnt 23 and 20 rows shown, a
     * page of 3 brings the list to 23, and the next load shows the toast.
     */
    public void addBean(BaseResult bean) {
        if (adapter != null && bean != null) {
            // This local list only gathers the new page. adapter.addList copies its items into the
            // field list that the adapter wraps.
            List<ChongCiBean> list = new ArrayList<ChongCiBean>();
            Map<String, Object> data = bean.getData();
            List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("paperlist");
            Integer max = Utils.DoubleToInt(data.get("totalcnt"));
            if (adapter.getListSize() == max) {
                Utils.setToast(m_context, "没有更多了");
            } else if (lists != null && lists.size() != 0) {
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
                adapter.addList(list);
                adapter.notifyDataSetChanged();
            }
            lv.onLoadComplete();
        }
    }

    /**
     * Only sends the request for this page, with a page size of 10 and the math subject id; this
     * method does not handle the reply.
     */
    private void initData(int page) {
        m_application.getConfig().getShuExamPaperList(m_context, mQueue, BaseConfig.SHUXUE_SUBID, page, 10);
    }

    /**
     * Adapter over the activity's paper list; the constructor stores the reference it receives,
     * not a copy.
     */
    class KaoDianAdapter extends BaseAdapter {
        List<ChongCiBean> list;

        public KaoDianAdapter(List<ChongCiBean> list) {
            this.list = list;
        }

        /**
         * Appends in order to the wrapped list; callers must call notifyDataSetChanged afterwards.
         */
        public void addList(List<ChongCiBean> newItems) {
            for (int i = 0; i < newItems.size(); i++) {
                ChongCiBean bean = newItems.get(i);
                list.add(bean);
            }
        }

        /**
         * Replaces the item at position in place by removing it and inserting the new one at the
         * same index. An empty list is left as it is.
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
         * Returns 0 when there is no list, so addBean can compare it with totalcnt.
         */
        public int getListSize() {
            return list != null ? list.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(m_context).inflate(R.layout.chongci_item, null);
            // Each row fills the width and is one seventh of the screen height, for example 1920
            // px / 7 = 274 px.
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHighPX(m_context) / 7);
            view.setLayoutParams(ll);
            ChongCiBean bean = list.get(position);
            ImageView nandu2 = (ImageView) view.findViewById(R.id.nandu2);
            ImageView nandu3 = (ImageView) view.findViewById(R.id.nandu3);
            ImageView nandu4 = (ImageView) view.findViewById(R.id.nandu4);
            ImageView nandu5 = (ImageView) view.findViewById(R.id.nandu5);
            // A level of n makes stars nandu2 through nandu(n) visible; for example, level 3 shows
            // nandu2 and nandu3. Level 1, and any value outside 2 to 5, changes none of them.
            int questionLevel = bean.getPaperlevel();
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
            }
            TextView text = (TextView) view.findViewById(R.id.text);
            TextView liulanshu = (TextView) view.findViewById(R.id.liulanshu);
            TextView fabushijian = (TextView) view.findViewById(R.id.fabushijian);
            ImageView suo_pic = (ImageView) view.findViewById(R.id.suo_pic);
            text.setText(bean.getPapertitle());
            liulanshu.setText(bean.getPaperviewnum() + "");
            // The release time is a millisecond count, and DateFormat.format(Object) accepts it as
            // a Number; the pattern puts a space on each side of the date.
            SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
            String str = sdf.format(bean.getRelasetime());
            fabushijian.setText(str);
            // Uses the same lock rule as the row click handler, so the icon matches what a tap
            // will do.
            if (bean.getCloseflag() == 1 && bean.getCurrency() != 0) {
                suo_pic.setImageResource(R.drawable.suo);
            } else {
                suo_pic.setImageResource(R.drawable.jiesuo);
            }
            return view;
        }
    }

    @Override
    public void loadMore() {
        // The next page is requested here; addBean appends it when it arrives.
        page = page + 1;
        initData(page);
    }

    @Override
    public void onRefresh() {
        // Hides the refresh spinner right away instead of waiting for the data.
        if (swip_index.isShown()) {
            swip_index.setRefreshing(false);
        }
        page = 1;
        initData(page);
    }

    /**
     * Handles the unlock reply. Result 1603 shows a low-balance dialog with the server's text, and
     * its recharge button closes this screen and opens the pay screen. Result 0 shows the server's
     * text and marks the tapped row unlocked, so its icon changes and the next tap opens the
     * paper. Any other code does nothing here.
     */
    public void setJieSuo(Result bean) {
        if (bean != null) {
            int result = bean.getResult();
            if (result == 1603) {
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
                        dialog.dismiss();
                        finish();
                        Utils.startActivity(m_context, PayOneActivity_.class);
                    }
                });

            } else if (result == 0) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Utils.setToast(m_context, bean.getDescription());
                // The row is chosen by the position saved at the last tap, not by paper id.
                ChongCiBean bean2 = list.get(item_id);
                bean2.setCloseflag(0);
                adapter.setItem(item_id, bean2);
                adapter.notifyDataSetChanged();

            }
        }
    }
}
