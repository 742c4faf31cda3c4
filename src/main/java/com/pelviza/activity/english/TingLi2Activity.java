/*
 * Shows the analysis page of one listening question in a WebView and plays its audio file, with
 * controls to unlock the answers, collect the question and seek in the audio. onCreate reads the
 * question id, lock flag, price and collection state from the intent. The @AfterViews methods then
 * load the page with a token header and bind the seek bar to a Player. Unlocking posts to the
 * server, and setJieSuo either offers a top-up or clears currency so that later taps open
 * TingLi3Activity_ directly. isPlay and paused decide whether the play button pauses, resumes or
 * loads the audio anew, and the lifecycle methods stop and release the player.
 */
package com.pelviza.activity.english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.pelviza.util.bean.Result;
import com.pelviza.utils.ErrorListenerUtils;
import com.pelviza.utils.LZDialog;
import com.pelviza.utils.Player;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.tingli2_view)
public class TingLi2Activity extends BaseActivity {
	@ViewById
	ImageButton left_title_button;
	@ViewById
	TextView title_text, right_title_text;
	@ViewById
	WebView webview;
	@ViewById
	ImageButton play;
	@ViewById
	SeekBar musicProgress; // 进度条
	@ViewById
	TextView jindu, left_text;
	@ViewById
	RelativeLayout shoucang;
	@ViewById
	ImageView suo,w_image;// w_image为收藏图像
	private Player player;
	private int questionid;
	private int closeFlag;
	private int currency;
	private int collectionFlag;
	private LZDialog dialog;
	private boolean isPlay = false;
	// true while the loaded audio is paused by the button, so play goes on from there
	private boolean paused = false;
	private String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questionid = intent.getIntExtra("questionid", 0);
		closeFlag = intent.getIntExtra("closeFlag", 0);
		collectionFlag = intent.getIntExtra("collectionFlag", 0);
		currency = intent.getIntExtra("currency", 0);
		filename = intent.getStringExtra("filename");
	}

	@AfterViews
	@UiThread
	void get() {
		left_text.setText("答案与听力材料");

		// The locked icon shows only when the question is closed and has a price; a price of zero
		// counts as unlocked.
		if (closeFlag == 1 && currency != 0) {
			suo.setImageResource(R.drawable.suo);
		} else {
			suo.setImageResource(R.drawable.jiesuo);
		}

		// This progress dialog is closed in onPageFinished.
		BaseConfig.showDialogNoDie(m_context);

		Map<String, String> hearder = new HashMap<String, String>();
		// The header value is "Token" followed directly by the token, the same form the unlock
		// request uses.
		hearder.put("Authorization", "Token" + StaticData.Token);
		webview.loadUrl(m_application.getHost()
				+ "/tsQuestionInfo/api/getQuestionInfo" + "?" + "questionid="
				+ questionid + "&" + "userid=" + StaticData.UserId, hearder);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);// 启用JavaScript
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of an external browser; these follow-up
				// loads carry no extra headers.
				view.loadUrl(url);
				return true;
			}

			// 当页面加载完成的时候做的事情
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				BaseConfig.cancelDialog();
			}

		});
	}

	@AfterViews
	void initView() {
		// The player gets the seek bar, and the listener below reads player.mediaPlayer, so the
		// player must exist before any seek event.
		player = new Player(musicProgress);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	/**
	 * 音乐时间显示
	 */
	private String getMill(int now, int max) {
		// Formats seconds as mm:ss, for example now 75 gives 01:15 and max 9 gives 00:09, joined
		// as 01:15/00:09.
		String now_p;
		String max_p;
		if (now >= 60) {
			int min = now % 60;
			now_p = String.format("%02d:%02d", now / 60, min);
		} else {
			if (now < 10) {
				now_p = "00:0" + now;
			} else {
				now_p = "00:" + now;
			}
		}
		if (max >= 60) {
			int min = max % 60;
			max_p = String.format("%02d:%02d", max / 60, min);
		} else {
			if (max < 10) {
				max_p = "00:0" + max;
			} else {
				max_p = "00:" + max;
			}
		}

		return now_p + "/" + max_p;
	}

	@AfterViews
	void setTitleText() {
		if (title_text != null) {
			title_text.setText("专项解析");
		}
	}

	@Click(R.id.left_title_button)
	void Back() {
		m_application.activity_manager.popOneActivity(activity);
	}

	@Click(R.id.jiexi)
	void jiexi() {
		// The analysis opens directly for big customers and for unlocked or free questions;
		// otherwise a confirm dialog asks to spend currency coins.
		if (m_application.isBigcustomer()|| closeFlag == 0 || currency == 0) {
			Utils.startActivity(m_context, TingLi3Activity_.class,
					"questionid", questionid);
		} else if (currency != 0) {
			// Any earlier dialog is cancelled so only one is showing.
			if (dialog != null) {
				dialog.cancel();
			}
			dialog = new LZDialog(m_context);
			dialog.setTitle_str("购买试题");
			dialog.setContent_str("本次解锁需花费" + currency
					+ "个考题币，是否确认解锁？");
			dialog.setRight_button_str("解锁");
			dialog.setLeft_button_str("取消");
			dialog.show();

			TextView right_Butoon = dialog.getRight_Butoon();
			TextView left_Butoon = dialog.getLeft_Butoon();

			// 取消
			left_Butoon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// 解锁
			right_Butoon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the unlock request; the dialog stays open until setJieSuo handles the
					// reply.
					postQuestionUnlock(m_context, mQueue, questionid,
							m_application.getCurrentUser().getRolekey(), currency);
				}
			});
		}
	}

	// 解锁题目
	public void postQuestionUnlock(final Context context,
			final RequestQueue queue, int questionid, final String rolekey,
			final int currency) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionid", questionid);
		params.put("userid", StaticData.UserId);
		params.put("rolekey", rolekey);
		params.put("currency", currency);
		// The dialog shown here is closed on both the success path and the error path.
		m_application.getConfig().showDialog(context);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST,
				m_application.getHost()
						+ "/tsQuestionUnlock/api/getQuestionUnlock",
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("kaodian4", "response -> " + response.toString());
						Gson gson = new Gson();
						Result bean = gson.fromJson(response.toString(),
								Result.class);

						BaseConfig.cancelDialog();
						// setJieSuo runs before pushOutOfApp receives the result code.
						setJieSuo(bean);
						ErrorListenerUtils.pushOutOfApp(bean.getResult(),
								context, m_application);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("kaodian4", error.getMessage(), error);
						BaseConfig.cancelDialog();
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

	@Click(R.id.shoucang)
	void shouCang() {
		// Collecting only goes one way: flag 0 becomes 1 locally and the icon changes before the
		// request is sent, while flag 1 only shows a toast.
		if (collectionFlag==0) {
			collectionFlag=1;
			w_image.setImageResource(R.drawable.shoucang2);
			m_application.getConfig().postCollectionQuestion(m_context, mQueue,
					questionid, BaseConfig.ENGLISH_SUBID);
		} else if (collectionFlag == 1) {
			Utils.setToast(m_context, "已收藏");
		}
	}

	// 解锁设置
	public void setJieSuo(Result bean) {
		if (bean != null) {
			// 1603 opens the insufficient-balance dialog with the server's description and a
			// recharge button; 0 means success; other codes change nothing here.
			if (bean.getResult() == 1603) {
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
				// 取消
				left_Butoon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// 充值
				right_Butoon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startActivity(m_context, PayOneActivity_.class);
					}
				});
			} else if (bean.getResult() == 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				Utils.setToast(m_context, bean.getDescription());
				// Zero currency makes jiexi open the analysis directly from now on and matches the
				// unlocked icon.
				currency = 0;
				suo.setImageResource(R.drawable.jiesuo);
			}
		}
	}

	// 点击播放
	@Click(R.id.play)
	void play() {
		// Needs a filename from the intent and a player created in initView.
		if (Utils.isNotEmpty(filename) && player != null) {
			if (!isPlay) {
				isPlay = true;
				// paused means the audio is already loaded, so playback resumes instead of
				// fetching the URL again.
				if (paused) {
					player.play();
				} else {
					player.playUrl(m_application.getHost()
							+ "/sysFile/api/file?filename=" + filename);
				}

				play.setImageResource(R.drawable.eng_stop);
			} else {
				isPlay = false;
				paused = true;
				player.mediaPlayer.pause();
				play.setImageResource(R.drawable.eng_play);
			}
		} else {
			Utils.setToast(m_context, "音频文件为空");
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales the seek bar position to milliseconds, for example progress 50 of max 100 on
			// a 200000 ms track gives 100000.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();

			jindu.setText(getMill(player.mediaPlayer
					.getCurrentPosition() / 1000, player.mediaPlayer
					.getDuration()/1000));
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Seeks only when the drag ends, using the position stored by the last onProgressChanged.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()的数字
			player.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Clearing paused after stop makes the next tap load the URL again, since a stopped
			// MediaPlayer must be prepared again before it can start.
			paused = false;
			player.mediaPlayer.stop();
			play.setImageResource(R.drawable.eng_play);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPlay is reset so the next tap of the button starts playback, and the collect icon is
		// set from collectionFlag so it shows any change made in shouCang.
		isPlay = false;
		if (player != null) {
			player.play();
		}
		if (collectionFlag==0) {
			//设置为空收藏
			w_image.setImageResource(R.drawable.shoucangciti);
		} else if (collectionFlag==1) {
			//设置为实收藏
			w_image.setImageResource(R.drawable.shoucang2);
		}
	}
}
