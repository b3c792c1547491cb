/*
 * Serves a growing list of fragments to a ViewPager by index. Each addFragment appends one and
 * tells the pager the count changed, so pages appear in the order they were added.
 */
package com.localmusic.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of the music screen, in the order they are added. */
public class PagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
