/*
 * Shows one daily question in a WebView and runs the buttons under it. onCreate reads the question
 * id, subject, lock, collect and praise flags, and coin cost from the launching Intent, then binds
 * views, sets the title and loads the page. Collect and praise set a local flag, post to the
 * config, and refresh their label; each resume also refreshes both labels. Unlock either opens the
 * analysis screen or asks to spend coins, and setJieSuo acts on an unlock Result. Sharing opens a
 * popup whose buttons mark the screen to finish on the next resume, and onResp toasts the share
 * outcome.
 */
package com.pelviza.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.BaseActivity;
import com.pelviza.R;
import com.pelviza.activity.english.EngKaoDian5Activity_;
import com.pelviza.activity.pay.PayOneActivity_;
import com.pelviza.config.BaseConfig;
import com.pelviza.util.bean.Result;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.SharedUtil;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class DailyQuestionDetailActivity extends BaseActivity implements OnClickListener, IWXAPIEventHandler {

	private TextView title;
	private TextView title_text;
	private LinearLayout dianzan_button;
	private LinearLayout jiexi_button;
	private LinearLayout suo_button;
	private ImageView suo_img;
	private TextView jiexi_text;
	private LinearLayout shoucang_button;
	private ImageView dianzan_img;
	private ImageView shoucang_img;
	private LinearLayout share_button;
	/**
	 * Subject index: 1, 2 and 3 pick the title text.
	 */
	private int position;
	/**
	 * 0 means open, so the lock button is hidden and Unlock opens the analysis directly; 1 means
	 * locked, so Unlock asks to pay first.
	 */
	private int closeFlag;
	private int collectionFlag;
	private int praiseFlag;
	/**
	 * Coin cost shown in the unlock dialog; it becomes 0 once setJieSuo sees a successful unlock.
	 */
	private int currency;
	private int questionid;
	private WebView webview;
	private TextView dianzan_text;
	private TextView shoucang_text;
	private LinearLayout bottom;
	private PopupWindow pWindow;
	private View mainView;
	/**
	 * Set by both share buttons so that onResume closes this screen when the user comes back from
	 * sharing.
	 */
	boolean mbisNeedFinish = false;
	/**
	 * One dialog at a time: any earlier dialog is cancelled before a new one is made.
	 */
	private LZDialog dialog;
	private String questionTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_deatil_view);
		Intent intent = getIntent();
		// Missing extras read as 0, which leaves the title unset, puts questionid=0 in the URL and
		// treats the question as open, uncollected and unpraised.
		position = intent.getIntExtra("position", 0);
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag = intent.getIntExtra("closeFlag", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		praiseFlag = intent.getIntExtra("praiseFlag", 0);
		currency = intent.getIntExtra("currency", 0);
		questionTitle = intent.getStringExtra("questionTitle");
		// Views must be bound first, because setTitleText and setWebView use the fields that
		// initView fills.
		initView();
		setTitleText();
		setWebView(questionid);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// finish() only schedules the close, so the two label refreshes below still run.
		if (mbisNeedFinish) {
			finish();
		}
		initPraiseView();
		inFlag();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_text = (TextView) findViewById(R.id.title_text);
		webview = (WebView) findViewById(R.id.webview);
		share_button = (LinearLayout) findViewById(R.id.share_button);
		dianzan_button = (LinearLayout) findViewById(R.id.dianzan_button);
		dianzan_img = (ImageView) findViewById(R.id.dianzan_img);
		dianzan_text = (TextView) findViewById(R.id.dianzan_text);
		shoucang_button = (LinearLayout) findViewById(R.id.shoucang_button);
		suo_button = (LinearLayout) findViewById(R.id.suo_button);
		suo_img = (ImageView) findViewById(R.id.suo_img);
		shoucang_img = (ImageView) findViewById(R.id.shoucang_img);
		shoucang_text = (TextView) findViewById(R.id.shoucang_text);
		jiexi_button = (LinearLayout) findViewById(R.id.jiexi_button);
		jiexi_text = (TextView) findViewById(R.id.jiexi_text);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		share_button.setOnClickListener(this);
		dianzan_button.setOnClickListener(this);
		shoucang_button.setOnClickListener(this);
		suo_button.setOnClickListener(this);
		jiexi_button.setOnClickListener(this);
		title_text.setOnClickListener(this);
		if (closeFlag == 0) {
			suo_button.setVisibility(View.GONE);
		}
		// A UserId of 0 hides the whole bottom bar, so share, praise, collect, lock and analysis
		// cannot be reached.
		if(StaticData.UserId==0){
			bottom.setVisibility(View.GONE);
		}
	}
	
	private void setTitleText() {
		if (title != null) {
			// Any other position leaves the title text from the layout.
			if (position == 1) {
				title.setText("语文每日一题");
			} else if (position == 2) {
				title.setText("数学每日一题");
			} else if (position == 3) {
				title.setText("英语每日一题");
			}
		}
	}
	
	private void setWebView(int questionid) {
		// The progress dialog stays up until onPageFinished cancels it.
		BaseConfig.showDialogNoDie(m_context);
		Map<String,String> hearder = new HashMap<String,String>();
		// The header goes only with this first loadUrl; links followed later through
		// view.loadUrl(url) are sent without it.
		hearder.put("Authorization", "Token" + StaticData.Token);
		// For example, questionid 42 and UserId 7 request host +
		// "/tsQuestionInfo/api/getQuestionInfo?questionid=42&userid=7".
		webview.loadUrl(m_application.getHost() + "/tsQuestionInfo/api/getQuestionInfo?questionid=" + questionid + "&userid=" + StaticData.UserId, hearder);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);	
		webview.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.loadUrl(url);//当点击链接时,希望覆盖而不是打开新窗口  
            return true;//返回true,这样浏览器就不会弹出新窗口了  
            }
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);  
                // Runs for every page that finishes, including followed links, so each load closes
                // the dialog.
                BaseConfig.cancelDialog();
            }
       });
	}
	
	
	/**
	 * The popup and its two share listeners are built only on the first call and then reused. The
	 * listeners keep the arguments from that first call; this screen always passes the same
	 * questionTitle and questionid.
	 */
	private void showSharePopWindow(final String mstrTitle,final String mstrContent, final String mstrPicurl , final String mstrRedirectUrl)
	{
				
	
			if (pWindow == null) 
			{
				mainView = LayoutInflater.from(m_context).inflate(R.layout.activity_shared, null);
			    TextView collect_shear_pys = (TextView) mainView.findViewById(R.id.collect_shear_pys);
			    TextView collect_shear_wxs = (TextView) mainView.findViewById(R.id.collect_shear_wxs);

				pWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				collect_shear_pys.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedUtil.SharePengYouQuan(mstrRedirectUrl, mstrTitle, mstrContent, mstrPicurl,DailyQuestionDetailActivity.this);
						mbisNeedFinish=true;
					}
				});
				collect_shear_wxs.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedUtil.SharePengYou(mstrRedirectUrl, mstrTitle, mstrContent, mstrPicurl,DailyQuestionDetailActivity.this);
						mbisNeedFinish=true;
					}
				});
			}
			// Tapping the full-screen backdrop closes the popup.
			mainView.findViewById(R.id.relative).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (pWindow != null) {
						pWindow.dismiss();
					}
				}
			});
			pWindow.setFocusable(true);
			pWindow.setOutsideTouchable(true);
			// On older Android versions a PopupWindow needs a background drawable for outside
			// touches and the back key to dismiss it.
			pWindow.setBackgroundDrawable(new BitmapDrawable());
			pWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
		
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any error code other than the three listed gets the generic toast.
		switch(resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "分享返回", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			m_application.activity_manager.popOneActivity(activity);
			break;
		case R.id.jiexi_button://解析
			Unlock();
			break;
		case R.id.suo_button:
			Unlock();
			break;
		case R.id.shoucang_button:
			// The flag changes to 1 before the server answers. After that, taps only toast, and
			// nothing on this screen sets it back to 0.
			if (collectionFlag == 0) {
				collectionFlag = 1;
				m_application.getConfig().postCollectionQuestion(m_context, mQueue, questionid, position);
				inFlag();
			} else if (collectionFlag == 1) {
				Utils.setToast(m_context, "已收藏");
			}
			break;
		case R.id.dianzan_button:
			// Works the same way as collect: the flag is set before the request, and repeat taps
			// only toast.
			if (praiseFlag == 0) {
				praiseFlag = 1;
				m_application.getConfig().postPraiseQuestion(m_context, mQueue, questionid);
				initPraiseView();
			} else if (praiseFlag == 1) {
				Utils.setToast(m_context, "已点赞");
			}
			break;
		case R.id.share_button:
			// Each APP_TYPE_FLAG value picks its own share host, and the picture URL is empty. Any
			// value other than 0 or 1 does nothing.
			if (StaticData.APP_TYPE_FLAG==0) {
				showSharePopWindow(questionTitle,questionTitle,"","http://share-one.example/tsQuestionInfo/getQuestionForShare?questionid="+questionid);
			}else if (StaticData.APP_TYPE_FLAG==1) {
				showSharePopWindow(questionTitle,questionTitle,"","http://share-two.example/tsQuestionInfo/getQuestionForShare?questionid="+questionid);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Big customers and open questions go straight to the analysis screen. closeFlag 1 shows the
	 * pay dialog, and any other value does nothing.
	 */
	private void Unlock(){
		if(m_application.isBigcustomer()||closeFlag==0){
			Utils.startActivity(m_context, EngKaoDian5Activity_.class, "questionid",questionid);
		}else{
			if(closeFlag==1){
				if (dialog != null) {
					dialog.cancel();
				}
				dialog = new LZDialog(m_context);
				dialog.setTitle_str("购买试题");
				// For example, a currency of 5 puts 5 coins in the confirmation text.
				dialog.setContent_str("本次解锁需花费"+currency+"个考题币，是否确认解锁？");
				dialog.setRight_button_str("解锁");
				dialog.setLeft_button_str("取消");
				dialog.show();
				TextView right_Butoon = dialog.getRight_Butoon();
				TextView left_Butoon = dialog.getLeft_Butoon();
				left_Butoon.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				right_Butoon.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// This listener does not close the dialog; setJieSuo cancels it when the
						// result is 0.
						m_application.getConfig().postEngQuestionUnlock(m_context, mQueue, questionid, m_application.getCurrentUser().getRolekey(),currency);
					}
				});
			}
		}
	}
	
	/**
	 * A null bean or any result other than 1603 or 0 is ignored. 1603 replaces the dialog with a
	 * recharge prompt that shows the server's description.
	 */
	public void setJieSuo(Result bean) {
		if(bean!=null){
			if(bean.getResult()==1603){//余额不足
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
				left_Butoon.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				right_Butoon.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// This screen closes before the pay screen opens, so returning from
						// payment does not come back here.
						finish();
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			}else if(bean.getResult()==0){
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				Utils.startActivity(m_context, EngKaoDian5Activity_.class, "questionid",questionid);
				// From now on the question counts as open here, so Unlock skips the dialog; the
				// lock button stays visible and only its icon changes.
				closeFlag=0;
				currency=0;
				suo_img.setImageResource(R.drawable.jiesuo);
			}
		}
	}
	
	/**
	 * Flag values other than 0 and 1 leave the label unchanged; inFlag below does the same for the
	 * collect label.
	 */
	public void initPraiseView() {
		if (praiseFlag == 0) {
			dianzan_text.setText("赞");
		} else if (praiseFlag == 1) {
			dianzan_text.setText("已赞");
		}
	}
	
	private void inFlag() {
		if (collectionFlag == 0) {
			shoucang_text.setText("收藏");
		} else if (collectionFlag == 1) {
			shoucang_text.setText("已收藏");
		}
	}
}
