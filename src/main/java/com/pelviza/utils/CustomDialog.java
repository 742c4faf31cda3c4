/*
 * A Dialog subclass whose context-only constructor stops touches outside the dialog from
 * cancelling it; the themed constructor keeps the default.
 */
package com.pelviza.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

	
	public CustomDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
	}


	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	


	
}
