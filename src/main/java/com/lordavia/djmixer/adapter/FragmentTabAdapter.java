/*
 * Backs a ViewPager with fragments in the order they are added, each paired with a tab title at
 * the same index.
 */
package com.lordavia.djmixer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private List<Fragment>  fragments   = new ArrayList<>();
    private List<String>    titles      = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * Fragments and titles are appended together, so both lists stay the same length and
     * getPageTitle matches getItem at every position. This method does not call
     * notifyDataSetChanged, so pages are best added before the adapter is attached.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
