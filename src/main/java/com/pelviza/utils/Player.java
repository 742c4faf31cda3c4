/*
 * Plays audio from a URL and moves a SeekBar along with playback. playUrl resets the player and
 * prepares it asynchronously; onPrepared starts playback, which starts a main-thread loop that
 * updates the bar while playing. release must be the last call.
 */
package com.pelviza.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * 音频播放：准备好就播放，播放时进度条跟着走
 */
public class Player implements MediaPlayer.OnPreparedListener {
	private static final String TAG = "Player";

	public MediaPlayer mediaPlayer = new MediaPlayer();
	private SeekBar seekBar;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 播放时每半秒把进度条移到播放的位置（用户拖动时不动） */
	private Runnable follow = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0 && !seekBar.isPressed()) {
					// The long cast keeps the product from overflowing: max 100, position 30000 ms
					// and duration 120000 ms give 25.
					seekBar.setProgress((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
				// The loop reposts itself only while playing, so it stops on its own once playback
				// stops.
				handler.postDelayed(this, 500);
			}
		}
	};

	public Player(SeekBar seekBar) {
		this.seekBar = seekBar;
		mediaPlayer.setOnPreparedListener(this);
	}

	/** 从头播放网上的音频，准备好后开始 */
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, url, e);
		}
	}

	/** 接着播放 */
	public void play() {
		mediaPlayer.start();
		follow();
	}

	/** 不再用时：停止跟随进度，释放播放器 */
	public void release() {
		// Callbacks are removed first so the loop never queries a released player.
		handler.removeCallbacks(follow);
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		play();
	}

	private void follow() {
		// Removing before posting keeps a single update loop even when play is called repeatedly.
		handler.removeCallbacks(follow);
		handler.post(follow);
	}
}
