/*
 * Supplies the logs screen's pages: the page count and titles come from a string array resource,
 * and the first two positions create a SessionListFragment and a CategoryListFragment.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.sections.logs.controller.CategoryListFragment;
import com.evrarel.shareplus.sections.logs.controller.SessionListFragment;

public class LogsPagerAdapter extends FragmentPagerAdapter {
	protected Context context;
	protected String[] titles;
	
	
	public LogsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		this.titles = context.getResources().getStringArray(R.array.xfe_logs_type_list);
	}

	@Override
	public int getCount() {
		// The number of pages follows the string array's length, not the number of fragment cases
		// in getItem.
		return this.titles.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		// Only positions 0 and 1 create a fragment; any other position returns null.
		if(position == 0) {
			return new SessionListFragment();
		} else if(position == 1) {
			return new CategoryListFragment();
		}
		
		return null;
	}

}
