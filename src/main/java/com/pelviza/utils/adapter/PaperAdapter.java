/*
 * Items are string resource ids, turned into text with the Context kept here because the base
 * class keeps its own private.
 */
package com.pelviza.utils.adapter;

import android.content.Context;

import java.util.List;

/**
 * 英语菜单的适配器：每行显示一个文字资源
 */
public class PaperAdapter extends MyTypeAdapter {
	private Context context;

	public PaperAdapter(Context context, List<Integer> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	protected String getText(int position) {
		return context.getString((Integer) getItem(position));
	}
}
