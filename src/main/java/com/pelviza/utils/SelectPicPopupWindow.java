/*
 * Reuses the photo menu with a payment layout, so its two choices reach the listener under the
 * take-photo and pick-photo ids.
 */
package com.pelviza.utils;

import android.app.Activity;
import android.view.View;

import com.pelviza.R;

/**
 * 选择支付方式的底部菜单：支付宝、微信支付
 */
public class SelectPicPopupWindow extends SelectPhotoPopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.select_pay_menu);
	}
}
