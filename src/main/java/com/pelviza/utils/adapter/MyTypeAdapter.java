/*
 * Base adapter that shows each item as one text row; subclasses override getText to turn an item
 * into its text, and the default uses String.valueOf, so a null item shows "null".
 */
package com.pelviza.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.R;
import com.pelviza.utils.Utils;

import java.util.List;

/**
 * 文字列表的适配器，如文科、理科
 */
public class MyTypeAdapter extends BaseAdapter {
	private Context context;
	private List<?> list;

	public MyTypeAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.register_lv_item, null);
		// Row height is a fifteenth of the screen height: 1920 pixels give 128-pixel rows.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Utils.getScreenHighPX(context) / 15));
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(getText(position));
		return view;
	}

	protected String getText(int position) {
		return String.valueOf(list.get(position));
	}
}
