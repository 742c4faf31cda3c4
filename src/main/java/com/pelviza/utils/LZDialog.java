/*
 * Custom-styled dialog with a title, a message and two text buttons. The strings must be set
 * through the setters before the dialog is first shown, because onCreate copies them into the
 * views only once. On creation it also sizes the root layout from the screen size.
 */
package com.pelviza.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.R;

/**
 * 带标题、内容和左右两个按钮的 Dialog
 */
public class LZDialog extends Dialog {
	/**
	 * Bound in onCreate, so these are null until the dialog has been shown.
	 */
	private TextView title, content, left_button, right_button;
	private String title_str, content_str, left_button_str, right_button_str;
	private int dialogW;
	private int dialogH;
	private int mScreenW;
	private int mScreenH;
	private Context context;
	private LinearLayout mian;

	public LZDialog(Context context) {
		super(context, R.style.LZDialogStyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lzdialog_view);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		left_button = (TextView) findViewById(R.id.left_button);
		right_button = (TextView) findViewById(R.id.right_button);
		// 初始化数值
		title.setText(Utils.getStr(title_str));
		content.setText(Utils.getStr(content_str));
		left_button.setText(Utils.getStr(left_button_str));
		right_button.setText(Utils.getStr(right_button_str));
		initView();
	}

	/**
	 * Returns null if called before the dialog's first show.
	 */
	public TextView getLeft_Butoon() {
		return left_button;
	}

	public TextView getRight_Butoon() {
		return right_button;
	}

	private void initView() {
		mian = (LinearLayout) findViewById(R.id.mianView);
		// Display.getWidth/getHeight report the screen's pixel size, so the dialog scales with the
		// device rather than with its content.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		mScreenH = display.getHeight();
		mScreenW = display.getWidth();
		// 宽高比例先设定
		dialogW = (int) (mScreenW * 0.8);
		dialogH = (int) (mScreenH * 0.25);
		// FrameLayout params are used for mianView.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(dialogW,
				dialogH);
		mian.setLayoutParams(fl);
	}

	public String getTitle_str() {
		return title_str;
	}

	public void setTitle_str(String title_str) {
		this.title_str = title_str;
	}

	public String getContent_str() {
		return content_str;
	}

	public void setContent_str(String content_str) {
		this.content_str = content_str;
	}

	public String getLeft_button_str() {
		return left_button_str;
	}

	public void setLeft_button_str(String left_button_str) {
		this.left_button_str = left_button_str;
	}

	public String getRight_button_str() {
		return right_button_str;
	}

	public void setRight_button_str(String right_button_str) {
		this.right_button_str = right_button_str;
	}

}
