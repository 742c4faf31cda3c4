/*
 * Shows a series of English practice questions one at a time in a WebView, with an optional audio
 * clip. onCreate reads the group id, title and audio file name from the intent, and get() asks the
 * app config for that group's question ids. getIDList turns the returned rows into list and shows
 * the first question. now_num is a 1-based position into list that paging, collecting and the
 * analysis button all share. Audio runs through a Player bound to the seek bar, and isPlay and
 * paused track the button's state across lifecycle calls.
 */
package com.pelviza.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.BaseListResult;
import com.pelviza.util.bean.ChongCiIDListBean;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.Player;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chongci2_view)
public class EngChongCi2Activity extends BaseActivity {

    private int questionid;
    private String title_name;

    /**
     * 1-based position of the shown question, so the current bean is always list.get(now_num - 1).
     */
    private int now_num = 1;
    /**
     * Set by getIDList to the number of rows returned, which is 0 when there are none.
     */
    private int max_num = 1;
    private int min_num = 1;
    private int closeFlag;
    @ViewById
    ImageButton left_title_button;
    @ViewById
    TextView right_title_text;
    @ViewById
    ImageView image;
    @ViewById
    ImageButton play;
    @ViewById
    RelativeLayout shoucang;
    @ViewById
    LinearLayout select_view;
    @ViewById
    LinearLayout ting;
    @ViewById
    WebView webview;
    @ViewById
    TextView jindu;
    @ViewById
    ProgressBar my_progress;
    @ViewById
    SeekBar musicProgress;
    @ViewById
    TextView left_ti;
    @ViewById
    TextView right_ti;
    @ViewById
    TextView title_text;
    @ViewById
    TextView jindu_text;
    /**
     * One bean per question, in the order the rows came back.
     */
    List<ChongCiIDListBean> list = new ArrayList<>();
    /**
     * Zero-based positions collected while this screen is open, checked before anything is posted.
     */
    List<Integer> flags = new ArrayList<>();
    /**
     * Set to true only once getIDList has stored at least one question; jiexi and shouCang test it
     * before they touch list.
     */
    boolean flag = false;

    private LZDialog dialog;
    private String filename;
    private int currency;
    private Player player;
    private boolean isPlay = false;
    // true while the loaded audio is paused by the button, so play goes on from there
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        questionid = intent.getIntExtra("questionid", 0);
        title_name = intent.getStringExtra("name");
        filename = intent.getStringExtra("filename");
        closeFlag = intent.getIntExtra("closeFlag", 0);
        flags.clear();
    }

    @AfterViews
    @UiThread
    void initView() {
        // The audio row is shown only when a file name was passed in.
        if (Utils.isNotEmpty(filename)) {
            ting.setVisibility(View.VISIBLE);
        } else {
            ting.setVisibility(View.GONE);
        }
        // The Player is tied to the seek bar, and the listener below turns drags into seeks.
        player = new Player(musicProgress);
        musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
    }

    @AfterViews
    @UiThread
    void get() {
        m_application.getConfig().getEngQuestionIdList(m_context, mQueue, questionid);
    }

    @AfterViews
    void setTitleText() {
        if(title_text != null){
            // Concatenating with an empty string turns a null title into the text "null".
            title_text.setText(title_name + "");
        }
    }

    @Click(R.id.left_title_button)
    void Back() {
        m_application.activity_manager.popOneActivity(activity);
    }

    @Click(R.id.jiexi)
    void jiexi() {
        if (flag){
            // Opens the analysis screen with the current question's id.
            Utils.startActivity(m_context,EngKaoDian5Activity_.class,"questionid",list.get(now_num-1).getQuestionId());
        }else{
            Utils.setToast(m_context,"暂无题目");
        }
    }

    @Click(R.id.shoucang)
    void shouCang() {
        // For example, when now_num is 3 and flags already holds 2, the user only gets a toast and
        // nothing is posted.
        for (int i : flags) {
            if (now_num - 1 == i) {
                Utils.setToast(m_context, "已收藏");
                return;
            }
        }
        if (flag) {
            // A collectionFlag of 1 means the question is already collected. A value of 0 posts
            // the collect request, then records the position and sets the flag to 1 locally so
            // inFlag redraws the icon. Any other value does nothing.
            if (list != null && list.get(now_num - 1) != null && list.get(now_num - 1).getCollectionFlag() == 1) {
                Utils.setToast(m_context, "已收藏");
            } else if (list != null && list.get(now_num - 1) != null && list.get(now_num - 1).getCollectionFlag() == 0) {
                m_application.getConfig().postCollectionQuestion(m_context, mQueue, list.get(now_num - 1).getQuestionId(), BaseConfig.ENGLISH_SUBID);
                flags.add(now_num - 1);
                list.get(now_num - 1).setCollectionFlag(1);
                inFlag();
            }
        } else {
            Utils.setToast(m_context, "暂无题目");
        }
    }


    public void getIDList(BaseListResult bean) {
        List<Map<String, Object>> data = bean.getData();
        // For example, 5 rows give max_num 5, and the counter then reads "1/5".
        max_num = data != null ? data.size() : 0;
        if (data != null && max_num > 0) {
            select_view.setVisibility(View.VISIBLE);
            flag = true;
            for (int i = 0; i < max_num; i++) {
                ChongCiIDListBean c = new ChongCiIDListBean();
                Map<String, Object> map = data.get(i);
                c.setQuestionId(Utils.DoubleToInt(map.get("questionId")));
                c.setSortNo(Utils.DoubleToInt(map.get("sortNo")));
                c.setCollectionFlag(Utils.DoubleToInt(map.get("collectionFlag")));
                list.add(c);
            }
            // now_num is still 1 here, so the first question loads.
            setWebView(list.get(now_num-1).getQuestionId());
            setJinDuText();
            inFlag();
        } else {
            flag = false;
            Utils.setToast(m_context, "暂无题目");
            select_view.setVisibility(View.GONE);
        }
    }

    private void inFlag() {
        // The icon follows collectionFlag; any value other than 0 or 1 leaves the image as it is.
        if (list.get(now_num - 1).getCollectionFlag() == 0) {
            image.setImageResource(R.drawable.shoucangciti);
        } else if (list.get(now_num - 1).getCollectionFlag() == 1) {
            image.setImageResource(R.drawable.shoucang2);
        }
    }

    @Click(R.id.right_ti)
    void right_ti() {
        if (now_num <= 0) {
            return;
        }
        // Moves forward only while now_num is below max_num. With an empty list, max_num is 0, so
        // 1 < 0 fails and list is never read.
        if (now_num < max_num) {
            now_num++;
            setWebView(list.get(now_num-1).getQuestionId());
            setJinDuText();
            inFlag();
        }else{
            Utils.setToast(m_context,"没有更多题目了");
        }
    }

    @Click(R.id.left_ti)
    void left_ti() {
        if (now_num <= 0) {
            return;
        }
        // Moves back only down to position 1, the first question.
        if (now_num > 1) {
            now_num--;
            setWebView(list.get(now_num-1).getQuestionId());
            setJinDuText();
            inFlag();
        }else{
            Utils.setToast(m_context,"没有更多题目了");
        }
    }

    @UiThread
    void setJinDuText(){
        // Shows the counter as "now/max", for example "2/5", and fills the bar to the same
        // fraction.
        jindu.setText(now_num+"/"+max_num);
        my_progress.setProgress(now_num);
        my_progress.setMax(max_num);
    }

    private void setWebView(int questionid){
        // This dialog stays up until onPageFinished cancels it.
        BaseConfig.showDialogNoDie(m_context);
        Map<String,String> hearder = new HashMap<String, String>();
        // The Authorization header goes only with this first load. Pages opened through
        // shouldOverrideUrlLoading call loadUrl without any headers.
        hearder.put("Authorization","Token"+StaticData.Token);
        webview.loadUrl(m_application.getHost()+"/tsQuestionInfo/api/getQuestionInfo?questionid="+questionid+"&userid="+StaticData.UserId,hearder);
        webview.getSettings().setJavaScriptEnabled(true);
        // Each question change installs a new client, replacing the previous one.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps tapped links inside this WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            // 网页加载完成的回调
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseConfig.cancelDialog();
            }
        });
    }

    @Click(R.id.play)
    void play(){
        if (Utils.isNotEmpty(filename) && player!= null){
            if (!isPlay){
                isPlay = true;
                // paused tells a resume apart from a first start. A fresh start loads the file URL
                // with playUrl, while a resume calls play() to continue from the paused spot.
                if(paused){
                    player.play();
                }else{
                    player.playUrl(m_application.getHost()+"/sysFile/api/file?filename="+filename);
                }
                play.setImageResource(R.drawable.eng_stop);
            }else{
                isPlay = false;
                paused = true;
                // Pausing keeps the position, and paused makes the next press resume from it.
                player.mediaPlayer.pause();
                play.setImageResource(R.drawable.eng_play);
            }
        }else{
            Utils.setToast(m_context,"音频文件为空");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null){
            // Stopping drops the position, so paused is cleared and the next press reloads through
            // playUrl.
            paused = false;
            player.mediaPlayer.stop();
            play.setImageResource(R.drawable.eng_play);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null){
            player.mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null){
            // Frees the player once the activity is gone.
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the button state so the next press is treated as a start.
        isPlay = false;
        if (player != null){
            player.play();
        }
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Maps the bar position to milliseconds. For example, with a max of 100, progress 50
            // and a duration of 200000, the result is 100000. The multiplication is done before
            // the integer division so the result is not truncated to 0.
            this.progress = progress * player.mediaPlayer.getDuration()/ seekBar.getMax();
            // The label uses whole seconds of the current position and of the total duration.
            jindu_text.setText(getMill(player.mediaPlayer.getCurrentPosition()/1000,player.mediaPlayer.getDuration()/1000));
        }

        /**
         * Both arguments are whole seconds. Both are shown as "mm:ss", e.g. 7 gives "00:07" and
         * 65 gives "01:05".
         */
        private String getMill(int now,int max){
            String now_p = "";
            String max_p = "";
            // For example, 125 becomes "02:05", since 125/60 is 2 and 125%60 is 5.
            if (now>=60){
                int min = now%60;
                now_p = String.format("%02d:%02d",now/60,min);
            }else if (now<10){
                now_p = "00:0"+now;
            }else{
                now_p = "00:"+now;
            }

            if (max>=60){
                int min = max%60;
                max_p = String.format("%02d:%02d",max/60,min);
            }else if (max<10){
                max_p = "00:0"+max;
            }else{
                max_p = "00:"+max;
            }
            return now_p+"/"+max_p;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the drag ends, to the last position worked out in onProgressChanged.
            player.mediaPlayer.seekTo(progress);
        }

    }

}
