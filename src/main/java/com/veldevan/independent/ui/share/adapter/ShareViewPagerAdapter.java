/*
 * Supplies page titles for a two-page fragment pager. Each page position maps to a string
 * resource, and the inherited base adapter handles the fragments themselves.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.comm.CommFragmentPageAdapter;
import com.veldevan.independent.R;

import java.util.List;

/**
 * <p> 分享页面ViewPager适配器 </p>
 */
public class ShareViewPagerAdapter extends CommFragmentPageAdapter {

    /**
     * Array order is page order: position 0 gets the first title and position 1 gets the second.
     */
    private final int[] TEXT = new int[]{R.string.comm_setting_share, R.string.message_details_agreement};

    public ShareViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        super(fm, context, fragmentList);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 have a title; any other position throws
        // ArrayIndexOutOfBoundsException.
        return getContext().getResources().getString(TEXT[position]);
    }
}
