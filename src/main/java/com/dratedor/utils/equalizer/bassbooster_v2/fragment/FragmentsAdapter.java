/*
 * Gives a ViewPager the fragments and titles it was built with. The arrays are kept by reference
 * and not copied, so a caller who changes them changes what the pager sees.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments, with one title per fragment at the same index.
 */
public class FragmentsAdapter extends FragmentPagerAdapter {

    private Fragment[] mFragments;
    private String[] mTitles;

    public FragmentsAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        // The count follows the fragments array only, so titles must have at least as many entries
        // or getPageTitle throws ArrayIndexOutOfBoundsException at the last positions.
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
