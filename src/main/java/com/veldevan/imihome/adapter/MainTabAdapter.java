/*
 * Supplies labels, icons and text styles for a fixed four-tab bar of home, cloud, message and my,
 * with the fragments and context held by CommFragmentPageAdapter. No OEM switches are applied
 * here, so tab positions are the same on every run.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.comm.CommFragmentPageAdapter;
import com.veldevan.imihome.R;
import com.fentaria.view.indicator.IConPagerAdapter;

import java.util.List;

public class MainTabAdapter extends CommFragmentPageAdapter implements IConPagerAdapter {

    /**
     * TEXT and ICON are paired by index, so adding or removing a tab must change both arrays at
     * the same position.
     */
    private static final int[] TEXT = {
            R.string.main_bottom_bar_homepage,
            R.string.main_bottom_bar_tab,
            R.string.main_bottom_bar_msg,
            R.string.main_bottom_bar_my,
    };
    private static final int[] ICON = {
            R.drawable.home_menu_drawable_selector,
            R.drawable.cloud_menu_drawable_selector,
            R.drawable.message_menu_drawable_selector,
            R.drawable.my_menu_drawable_selector,
    };

    public MainTabAdapter(FragmentManager fm, int behavior, Context context, List<Fragment> fragmentList) {
        super(fm, behavior, context, fragmentList);
    }

    public MainTabAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        super(fm, context, fragmentList);
    }

    @Override
    public int getIconResId(int position) {
        return ICON[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getContext().getResources().getString(TEXT[position]);
    }

    @Override
    public String getTag(int position) {
        return getContext().getResources().getString(TEXT[position]);
    }

    @Override
    public int getTextAppearance(int position) {
        // Position 1 is always the cloud tab here, so it alone gets the Cloud style.
        if (position == 1) {
            return R.style.TabPageIndicator_Cloud;
        } else {
            return 0;
        }
    }

}
