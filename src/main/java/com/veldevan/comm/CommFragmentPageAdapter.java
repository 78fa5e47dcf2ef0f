/*
 * Shows a given list of fragments as ViewPager pages and keeps a context for subclasses; the list
 * is held as passed, not copied.
 */
package com.veldevan.comm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager made of the given fragments, in order.
 */
public class CommFragmentPageAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final List<Fragment> mFragmentList;

    public CommFragmentPageAdapter(FragmentManager fm, int behavior, Context context, List<Fragment> fragmentList) {
        super(fm, behavior);
        mContext = context;
        mFragmentList = fragmentList;
    }

    public CommFragmentPageAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        // Defaults to the behaviour in which the pager marks the current page through
        // setUserVisibleHint instead of resuming only that page.
        this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT, context, fragmentList);
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only when the manager has no fragment for the position yet; returns the list's
        // own instance, and a position outside the list throws.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
