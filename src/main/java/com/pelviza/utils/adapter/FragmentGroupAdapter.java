/*
 * Serves pager pages straight from the caller's fragment list: page count is the list size, and
 * each position returns the fragment stored at that index.
 */
package com.pelviza.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentGroupAdapter extends FragmentPagerAdapter{
	
	private List<Fragment> m_list;
	
	public FragmentGroupAdapter(FragmentManager fm, List<Fragment> list) {
		
		super(fm);
		m_list=list;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Positions outside 0..size-1 make List.get throw IndexOutOfBoundsException.
		return m_list.get(position);
	}

	@Override
	public int getCount() {
		
		return m_list.size();
	}

	

}
