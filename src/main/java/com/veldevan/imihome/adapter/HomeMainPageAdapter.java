/*
 * Feeds the main bottom-bar pager. Its fragments come from setFragmentList, while tab labels and
 * icons come from two static arrays built once at class load. The static block lists all five tabs
 * in order, drops the ones switched off by OEM settings and keeps the rest in order, so a pager
 * position indexes the remaining tabs. The fragment list must be set before the pager asks for
 * items and should match those tabs one to one.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.veldevan.comm.util.OEMUtils;
import com.veldevan.imihome.R;
import com.fentaria.view.indicator.IConPagerAdapter;

import java.util.LinkedHashMap;
import java.util.List;

public class HomeMainPageAdapter extends FragmentStateAdapter implements IConPagerAdapter {

    private final Context mContext;
    private static final Integer[] TEXT;
    private static final Integer[] ICON;
    private List<Fragment> fragmentList;

    private static boolean isOpenCloudBuy;
    private static boolean isOpenMessage;
    private static boolean isOverseas;

    static {
        // Ordered maps keep tab order after removals, and removing by the original key drops
        // exactly that tab. For example, with cloud buy off, messages on and not overseas, TEXT
        // becomes homepage, message, scene, my, so position 1 is the message tab.
        LinkedHashMap<Integer, Integer> textMap = new LinkedHashMap<>();
        textMap.put(0, R.string.main_bottom_bar_homepage);
        textMap.put(1, R.string.main_bottom_bar_tab);
        textMap.put(2, R.string.main_bottom_bar_msg);
        textMap.put(3, R.string.main_bottom_bar_scene);
        textMap.put(4, R.string.main_bottom_bar_my);
        LinkedHashMap<Integer, Integer> iconMap = new LinkedHashMap<>();
        iconMap.put(0, R.drawable.home_menu_drawable_selector);
        iconMap.put(1, R.drawable.cloud_menu_drawable_selector);
        iconMap.put(2, R.drawable.message_menu_drawable_selector);
        iconMap.put(3, R.drawable.scene_menu_drawable_selector);
        iconMap.put(4, R.drawable.my_menu_drawable_selector);

        // The flags are read once when the class loads, so later changes to the OEM settings do
        // not alter the tabs within the same process.
        isOpenCloudBuy = OEMUtils.getOemUtils().isOpenCloudBuy();
        isOpenMessage = OEMUtils.getOemUtils().isOpenMessage();
        isOverseas = OEMUtils.getOemUtils().isOverseas();

        if (!isOpenCloudBuy) {
            textMap.remove(1);
            iconMap.remove(1);
        }
        if (!isOpenMessage) {
            textMap.remove(2);
            iconMap.remove(2);
        }
        if (isOverseas){//海外不开放场景功能
            textMap.remove(3);
            iconMap.remove(3);
        }

        TEXT = textMap.values().toArray(new Integer[0]);
        ICON = iconMap.values().toArray(new Integer[0]);

    }


    public HomeMainPageAdapter( @NonNull FragmentActivity fragment) {
        super(fragment);
        mContext = fragment;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    @Override
    public int getIconResId(int position) {
        // Positions past the remaining tab count throw ArrayIndexOutOfBoundsException here and in
        // the TEXT lookups below.
        return ICON[position];
    }

    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TEXT[position]);
    }

    @Override
    public String getTag(int position) {
        return mContext.getResources().getString(TEXT[position]);
    }


    @Override
    public int getTextAppearance(int position) {
        // The cloud tab is at position 1 only when cloud buy is on, so only then does that
        // position get the Cloud style; every other case returns 0.
        if (isOpenCloudBuy) {
            if (position == 1) {
                return R.style.TabPageIndicator_Cloud;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setFragmentList was never called.
        return fragmentList.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Using the label's string resource id as the view type gives each tab its own distinct
        // type.
        return TEXT[position];
    }
}
