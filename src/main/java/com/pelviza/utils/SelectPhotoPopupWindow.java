/*
 * A full-width bottom menu built from a layout with take-photo, pick-photo and cancel buttons. The
 * two choice buttons report to the caller's listener, which tells them apart by view id and
 * decides whether to dismiss; cancel only dismisses. Subclasses pass another layout with the same
 * three ids.
 */
package com.pelviza.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelviza.R;

/**
 * 选择头像来源的底部菜单：拍照、从相册选择
 */
public class SelectPhotoPopupWindow extends PopupWindow {

	public SelectPhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.select_photo_menu);
	}

	/** A bottom menu from the layout: btn_take_photo and btn_pick_photo call the listener. */
	protected SelectPhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick, int layout) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layout, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the window takes key input such as back; the transparent background keeps
		// the layout's own look.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
