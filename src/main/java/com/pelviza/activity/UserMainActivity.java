/*
 * Main screen with three fragments in a ViewPager and a bottom bar of three tabs, each made of an
 * icon, a label and an underline. createView builds the pages once the views are injected. Tab
 * clicks and page swipes both lead to setZhuYeShow, setZiYuanShow or setWoDeShow, which colour the
 * chosen tab green, grey the other two and move the pager to that page. Pressing back twice within
 * three seconds calls finishAllActivity on the application's activity manager.
 */
package com.pelviza.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.R;
import com.pelviza.application.MyApplication;
import com.pelviza.fragment.AboutsFragment2;
import com.pelviza.fragment.MainFragment;
import com.pelviza.fragment.MainFragment_;
import com.pelviza.fragment.MyFragment;
import com.pelviza.fragment.MyFragment_;
import com.pelviza.utils.adapter.FragmentAdapter;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @des <p>主页</p>
 */
@EActivity(R.layout.user_main_view)
public class UserMainActivity extends FragmentActivity {
    /**
     * AndroidAnnotations injects these views by matching ids to field names; they can be used from
     * createView on, but not in onCreate.
     */
    @ViewById
    ViewPager pager;
    @ViewById
    ImageView zhuye_img;
    @ViewById
    TextView zhuye_text;
    @ViewById
    ImageView ziyuan_img;
    @ViewById
    TextView ziyuan_text;
    @ViewById
    ImageView wode_img;
    @ViewById
    TextView wode_text;
    @ViewById
    LinearLayout zhuye_button;
    @ViewById
    LinearLayout ziyuan_button;
    @ViewById
    LinearLayout wode_button;
    @ViewById
    View line1;
    @ViewById
    View line2;
    @ViewById
    View line3;

    private MyApplication m_application;
    public Context m_context = this;
    /**
     * Times of the previous and the current back press; only their getTime millisecond values are
     * compared.
     */
    private Date firstDate, endDate;
    /**
     * Becomes true on the first back press and is never reset, so every later press is measured
     * against firstDate.
     */
    private boolean mistiming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_application = (MyApplication) getApplication();
        // Registered on the activity manager that onKeyDown later calls finishAllActivity on.
        m_application.activity_manager.pushOneActivity(this);

    }

    /**
     * Runs after view injection. The list order fixes the page indexes: 0 is MainFragment_, 1 is
     * AboutsFragment2 and 2 is MyFragment_, matching the switch below and the three tab methods.
     */
    @AfterViews
    void createView() {

        MainFragment mainFragment = new MainFragment_();
        // Each fragment receives this activity as its context before it is added to the adapter.
        mainFragment.setContext(m_context);
        AboutsFragment2 resourceFragment = new AboutsFragment2();
        resourceFragment.setContext(m_context);
        MyFragment myFragment = new MyFragment_();
        myFragment.setContext(m_context);
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(mainFragment);
        list.add(resourceFragment);
        list.add(myFragment);
        FragmentAdapter mAdapter = new FragmentAdapter(
                getSupportFragmentManager(), list);
        pager.setAdapter(mAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 leave the tab bar unchanged.
                switch (position) {
                    case 0:
                        setZhuYeShow();
                        break;
                    case 1:
                        setZiYuanShow();
                        break;
                    case 2:
                        setWoDeShow();
                        break;
                }

            }
        });
    }

    /**
     * Loads fonts/jianti.ttf from assets and applies it to the three tab labels.
     */
    private void setTextStyle() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/jianti.ttf");
        zhuye_text.setTypeface(typeFace);
        ziyuan_text.setTypeface(typeFace);
        wode_text.setTypeface(typeFace);
    }

    /**
     * The chosen tab gets its alternate drawable and a #1bb25c label and underline, while the
     * others get #666666 labels and #d3d3d3 underlines; line1, line2 and line3 belong to tabs 0, 1
     * and 2.
     */
    private void setZhuYeShow() {
        Drawable drawableTop;
        drawableTop = getResources().getDrawable(
                R.drawable.zhuyelan);
        zhuye_img.setImageDrawable(drawableTop);
        zhuye_text.setTextColor(Color.parseColor("#1bb25c"));
        line1.setBackgroundColor(Color.parseColor("#1bb25c"));
        drawableTop = getResources().getDrawable(R.drawable.guanyuwomen);
        ziyuan_img.setImageDrawable(drawableTop);
        ziyuan_text.setTextColor(Color.parseColor("#666666"));
        line2.setBackgroundColor(Color.parseColor("#d3d3d3"));
        drawableTop = getResources().getDrawable(R.drawable.gerenshezhi);
        wode_img.setImageDrawable(drawableTop);
        wode_text.setTextColor(Color.parseColor("#666666"));
        line3.setBackgroundColor(Color.parseColor("#d3d3d3"));
        // After a tab click this moves the pager; after a swipe the pager is already on this page.
        pager.setCurrentItem(0);
    }

    /**
     * Same pattern for page 1: the ziyuan tab is highlighted and line2 turns green.
     */
    private void setZiYuanShow() {
        Drawable drawableTop;
        drawableTop = getResources().getDrawable(
                R.drawable.guanyuwomenlan);
        ziyuan_img.setImageDrawable(drawableTop);
        ziyuan_text.setTextColor(Color.parseColor("#1bb25c"));
        line1.setBackgroundColor(Color.parseColor("#d3d3d3"));
        drawableTop = getResources().getDrawable(R.drawable.zhuye);
        zhuye_img.setImageDrawable(drawableTop);
        zhuye_text.setTextColor(Color.parseColor("#666666"));
        line2.setBackgroundColor(Color.parseColor("#1bb25c"));
        drawableTop = getResources().getDrawable(R.drawable.gerenshezhi);
        wode_img.setImageDrawable(drawableTop);
        wode_text.setTextColor(Color.parseColor("#666666"));
        line3.setBackgroundColor(Color.parseColor("#d3d3d3"));
        pager.setCurrentItem(1);
    }

    /**
     * Page 2: the wode tab is highlighted, line3 turns green, and the other two tabs return to
     * grey.
     */
    private void setWoDeShow() {
        Drawable drawableTop;
        drawableTop = getResources().getDrawable(
                R.drawable.gerenshezhilan);
        wode_img.setImageDrawable(drawableTop);
        wode_text.setTextColor(Color.parseColor("#1bb25c"));
        line1.setBackgroundColor(Color.parseColor("#d3d3d3"));
        drawableTop = getResources().getDrawable(R.drawable.zhuye);
        zhuye_img.setImageDrawable(drawableTop);
        zhuye_text.setTextColor(Color.parseColor("#666666"));
        line2.setBackgroundColor(Color.parseColor("#d3d3d3"));
        drawableTop = getResources().getDrawable(
                R.drawable.guanyuwomen);
        ziyuan_img.setImageDrawable(drawableTop);
        ziyuan_text.setTextColor(Color.parseColor("#666666"));
        line3.setBackgroundColor(Color.parseColor("#1bb25c"));
        pager.setCurrentItem(2);
    }

    @Click(R.id.zhuye_button)
    void setOnZhuYeClickListener() {
        setZhuYeShow();
    }

    @Click(R.id.ziyuan_button)
    void setOnZiYuanClickListener() {
        setZiYuanShow();
    }

    @Click(R.id.wode_button)
    void setOnWoDeClickListener() {
        setWoDeShow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event); // 其他键照常处理
        // Both the press and the release of back are consumed by the final return, but only the
        // press acts.
        if (event.getAction() == KeyEvent.ACTION_DOWN) // 按下动作
        {
            if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键
            {
                if (!mistiming) // mistiming为false
                {
                    Toast.makeText(m_context, "再按一次退出", Toast.LENGTH_SHORT)
                            .show(); // 显示Toast提示框
                    firstDate = new Date(System.currentTimeMillis()); // 获取系统时间
                    mistiming = true;
                } else if (mistiming) {
                    endDate = new Date(System.currentTimeMillis()); // 获取系统时间
                    // Example: a first press at 0 s and a second at 2.5 s exits. A second press at
                    // 4 s shows the hint again and restarts the window from 4 s, so a press at 5 s
                    // then exits.
                    if (firstDate != null
                            && endDate.getTime() - firstDate.getTime() < 3 * 1000L) // 如果两次按键时间在3秒以内，则执行退出
                    {
                        m_application.activity_manager.finishAllActivity();
                    } else {
                        Toast.makeText(m_context, "再按一次退出", Toast.LENGTH_SHORT).show();
                        firstDate = endDate;
                    }
                }
            }
        }
        // Returning true keeps the default back handling from finishing this activity on a single
        // press.
        return true;
    }

}
