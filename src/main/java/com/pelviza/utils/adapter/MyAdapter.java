/*
 * Lists areas or schools in the shared text row, choosing the area name when it is not blank and
 * the school name otherwise; a whitespace-only area name falls back to the school.
 */
package com.pelviza.utils.adapter;

import android.content.Context;

import com.pelviza.util.bean.StuFinishBean;
import com.pelviza.utils.Utils;

import java.util.List;

/**
 * 地区或学校列表的适配器：有地区名显示地区名，否则显示学校名
 */
public class MyAdapter extends MyTypeAdapter {
	private List<StuFinishBean> list;

	public MyAdapter(Context context, List<StuFinishBean> list) {
		super(context, list);
		this.list = list;
	}

	@Override
	protected String getText(int position) {
		StuFinishBean bean = list.get(position);
		return Utils.isNotEmpty(bean.getAreaName()) ? bean.getAreaName() : bean.getSchoolname();
	}
}
