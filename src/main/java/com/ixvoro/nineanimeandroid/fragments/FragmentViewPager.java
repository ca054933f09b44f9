/*
 * Backs a ViewPager with fragments and titles kept in two parallel lists. add appends to both at
 * once, so index i in each list always belongs to the same page. getCount reads the fragment
 * list's size.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the added fragments in order; each one's title names its tab.
 */
public class FragmentViewPager extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentViewPager(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void add(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager has no fragment stored
        // for the position yet.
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
