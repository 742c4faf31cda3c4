/*
 * Shows a paged list of questions for one exam point and opens a detail screen for the tapped
 * question. The point id comes from the launching intent. onResume, onRefresh and loadMore request
 * a page of 10 through the application config. Replies are applied through setBean, which replaces
 * the rows, or addBean, which appends rows. Both fill the same list field, and KaoDianAdapter
 * holds that list by reference, so the adapter sees every change. KaoDianAdapter draws each row
 * with difficulty markers, title, counts and release date.
 */
package com.pelviza.activity.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.util.bean.BaseResult;
import com.pelviza.util.bean.KaoDian3Bean;
import com.pelviza.utils.DateUtil;
import com.pelviza.utils.LoadMoreListView;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.kaodian3_view)
public class EngKaoDian3Activity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {
    /**
     * Current 1-based page number: onResume and onRefresh reset it to 1, and loadMore advances it
     * by one before each request.
     */
    private int page = 1;
    @ViewById
    TextView title_text;

    @ViewById
    TextView right_title_text;
    @ViewById
    ImageButton left_title_button;

    @ViewById
    LoadMoreListView lv;
    @ViewById
    SwipeRefreshLayout swip_index;

    /**
     * Defaults to 0 when the launching intent has no "pointid" extra, and is sent unchanged with
     * every list request.
     */
    private int pointid;
    /**
     * The adapter wraps this same list object, so rows added here are exactly what the ListView
     * shows after notifyDataSetChanged.
     */
    List<KaoDian3Bean> list = new ArrayList<KaoDian3Bean>();

    private KaoDianAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pointid = intent.getIntExtra("pointid", 0);
    }

    @AfterViews
    void initView() {
        // Scrolling to the end of the list calls loadMore, and a pull gesture calls onRefresh,
        // both on this activity.
        lv.setLoadMoreListen(this);
        swip_index.setOnRefreshListener(this);
        swip_index.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from a question detail screen, starts again from page
        // 1 instead of keeping the loaded pages.
        page = 1;
        initData(page);
    }

    @AfterViews
    void setTitleText() {
        if (title_text != null) {
            title_text.setText("考点列表");
        }
    }

    @Click(R.id.left_title_button)
    void Back() {
        m_application.activity_manager.popOneActivity(activity);

    }

    /**
     * Replaces the rows with the "questionList" entries from the reply data, then installs a new
     * adapter and item-click listener; a missing or empty list only shows a toast and leaves the
     * current rows in place.
     */
    public void setBean(BaseResult bean) {
        Map<String, Object> map = bean.getData();
        List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("questionList");
        if (lists == null || lists.size() == 0) {
            Utils.setToast(m_context, "暂无列表");
        } else {
            // The clear happens only after the non-empty check, so an empty reply never blanks an
            // already filled list.
            list.clear();
            for (int i = 0; i < lists.size(); i++) {
                KaoDian3Bean item = new KaoDian3Bean();
                Map<String, Object> dataMap = lists.get(i);
                // Each map key fills one bean field; addBean repeats the same mapping, so a new
                // field has to be added in both places.
                item.setQuestionId(Utils.DoubleToInt(dataMap.get("questionId")));
                item.setQuestionLevel(Utils.DoubleToInt(dataMap.get("questionLevel")));
                item.setCloseFlag(Utils.DoubleToInt(dataMap.get("closeFlag")));
                item.setCurrency(Utils.DoubleToInt(dataMap.get("currency")));
                item.setReadNum(Utils.DoubleToInt(dataMap.get("readNum")));
                item.setCollectionNum(Utils.DoubleToInt(dataMap.get("collectionNum")));
                item.setCollectionFlag(Utils.DoubleToInt(dataMap.get("collectionFlag")));
                item.setQuestionTitle(Utils.ObjToString(dataMap.get("questionTitle")));
                item.setReleaseTime(Utils.DoubleToLong(dataMap.get("releaseTime")));
                list.add(item);
            }
            // Each call builds a fresh adapter around the same list object, which is the adapter
            // addBean later relies on.
            adapter = new KaoDianAdapter(list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    KaoDian3Bean listBean = list.get(pos);
                    Intent intent = new Intent(m_context, EngKaoDian4Activity_.class);
                    // These four extras use the keys that EngKaoDian4Activity reads in its
                    // onCreate, so the names must stay in step.
                    intent.putExtra("questionid",listBean.getQuestionId());
                    intent.putExtra("closeFlag",listBean.getCloseFlag());
                    intent.putExtra("currency",listBean.getCurrency());
                    intent.putExtra("collectionFlag",listBean.getCollectionFlag());
                    startActivity(intent);
                    ((Activity) m_context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    /**
     * Appends the next page to the rows, doing nothing until setBean has created an adapter or
     * when the reply is null. If the current row count equals "totalcnt", it shows a toast and
     * adds nothing; for example, 30 rows with totalcnt 30 gives the "no more" toast.
     */
    public void addBean(BaseResult bean) {
        if (adapter != null && bean != null) {
            List<KaoDian3Bean> newList = new ArrayList<KaoDian3Bean>();
            Map<String, Object> map = bean.getData();
            List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("questionList");
            Integer cnt = Utils.DoubleToInt(map.get("totalcnt"));
            if (adapter.getListSize() == cnt){
                Utils.setToast(m_context, "没有更多了");
            } else if (lists != null && lists.size() != 0) {
                for (int i = 0; i < lists.size(); i++) {
                    KaoDian3Bean item = new KaoDian3Bean();
                    Map<String, Object> dataMap = lists.get(i);
                    item.setQuestionId(Utils.DoubleToInt(dataMap.get("questionId")));
                    item.setQuestionLevel(Utils.DoubleToInt(dataMap.get("questionLevel")));
                    item.setCloseFlag(Utils.DoubleToInt(dataMap.get("closeFlag")));
                    item.setCurrency(Utils.DoubleToInt(dataMap.get("currency")));
                    item.setReadNum(Utils.DoubleToInt(dataMap.get("readNum")));
                    item.setCollectionNum(Utils.DoubleToInt(dataMap.get("collectionNum")));
                    item.setCollectionFlag(Utils.DoubleToInt(dataMap.get("collectionFlag")));
                    item.setQuestionTitle(Utils.ObjToString(dataMap.get("questionTitle")));
                    item.setReleaseTime(Utils.DoubleToLong(dataMap.get("releaseTime")));
                    // Items go straight into the list the adapter holds, which is why the
                    // notifyDataSetChanged call below displays them.
                    list.add(item);
                }
                adapter.addList(newList);
                adapter.notifyDataSetChanged();
            }
            // Called on every branch, so the list leaves its loading state even when nothing was
            // appended.
            lv.onLoadComplete();
        }
    }

    /**
     * Row adapter over a list it does not copy; the activity's list and this field refer to the
     * same object.
     */
    class KaoDianAdapter extends BaseAdapter {
        List<KaoDian3Bean> list;

        public KaoDianAdapter(List<KaoDian3Bean> list) {
            this.list = list;
        }

        public void addList(List<KaoDian3Bean> list2) {
            KaoDian3Bean bean;
            for (int i = 0; i < list2.size(); i++) {
                bean = list2.get(i);
                list.add(bean);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);

        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Null-safe row count that addBean compares against the server's total.
         */
        public int getListSize() {
            return list != null ? list.size() : 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View views = LayoutInflater.from(m_context).inflate(R.layout.kaodian3_item, null);
            // Each row is one seventh of the screen height; for example, a 1920 px screen gives
            // rows of 274 px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, Utils.getScreenHighPX(m_context) / 7);
            views.setLayoutParams(layoutParams);
            KaoDian3Bean bean = list.get(pos);
            ImageView nandu2 = (ImageView) views.findViewById(R.id.nandu2);
            ImageView nandu3 = (ImageView) views.findViewById(R.id.nandu3);
            ImageView nandu4 = (ImageView) views.findViewById(R.id.nandu4);
            ImageView nandu5 = (ImageView) views.findViewById(R.id.nandu5);
            int questionLevel = bean.getQuestionLevel();
            // show one extra difficulty marker per level above 1
            switch (questionLevel) {
                // A level of 1, or any value outside 2–5, matches no case, so no extra marker is
                // made visible here; for example, level 3 shows nandu2 and nandu3.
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
            TextView text = (TextView) views.findViewById(R.id.text);
            TextView shoucang = (TextView) views.findViewById(R.id.shoucang);
            TextView liulanshu = (TextView) views.findViewById(R.id.liulanshu);
            TextView fabushijian = (TextView) views.findViewById(R.id.fabushijian);
            text.setText(bean.getQuestionTitle());
            shoucang.setText(bean.getCollectionNum()+"");
            liulanshu.setText(bean.getReadNum()+"");
            // The release time is formatted by DateUtil.getDate2 using the activity context.
            fabushijian.setText(DateUtil.getDate2(m_context, bean.getReleaseTime()));
            return views;
        }
    }

    private void initData(int pageNum) {
        // Requests page pageNum with 10 items for this point; nothing is returned here, and rows
        // change only when setBean or addBean receives the reply.
        m_application.getConfig().getEngQuestionList(m_context, mQueue, pointid, pageNum, 10);
    }

    @Override
    public void loadMore() {
        page = page + 1;
        initData(page);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, not when the reply arrives.
        if (swip_index.isShown()) {
            swip_index.setRefreshing(false);
        }
        page = 1;
        initData(page);
    }
}
