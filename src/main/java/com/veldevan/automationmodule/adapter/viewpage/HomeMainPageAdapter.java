/*
 * Feeds the home screen's ViewPager2 with fragments from a caller-supplied list, and gives the
 * icon indicator each page's tab icon and title. The page count comes from the fragment list.
 * Titles, tags, icons and view types come from arrays built from the values of the maps passed to
 * setTabBackground and setTabText. setFragmentList and both setters must run before the pager or
 * indicator asks for pages, or these lookups hit null.
 */
package com.veldevan.automationmodule.adapter.viewpage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fentaria.view.indicator.IConPagerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 首页的 viewpage 的 Adapter
 */
public class HomeMainPageAdapter extends FragmentStateAdapter implements IConPagerAdapter {

    private List<Fragment> fragmentList;

    private HashMap<Integer, Integer> iconMap;
    private HashMap<Integer, Integer> textMap;

    /**
     * Static, so every instance reads the arrays last set by any instance. Slot i is the i-th
     * value in the map's values() iteration order; the keys themselves do not pick the page.
     */
    private static Integer[] ICON;

    private static Integer[] TEXT;

    public void setTabBackground(HashMap<Integer, Integer> iconMap) {
        this.iconMap = iconMap;
        ICON = iconMap.values().toArray(new Integer[0]);
    }

    public void setTabText(HashMap<Integer, Integer> textMap) {
        this.textMap = textMap;
        TEXT = textMap.values().toArray(new Integer[0]);
    }

    public void setSelectIcon(int count) {
        // toArray fills the passed array when it is large enough, so the result has max(count, map
        // size) slots. For example, count 5 with 3 values gives the 3 ids followed by two nulls.
        // setTabBackground must have run first.
        ICON = iconMap.values().toArray(new Integer[count]);
    }

    public void setSelectText(int count) {
        TEXT = textMap.values().toArray(new Integer[count]);
    }

    private final Context mContext;

    public HomeMainPageAdapter(@NonNull FragmentActivity context) {
        super(context);
        this.mContext = context;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the listed instance while it is unattached; otherwise a fresh instance of the
        // same class with the same arguments, so a recreated page never reuses an added fragment.
        Fragment fragment = fragmentList.get(position);
        if (!fragment.isAdded() && !fragment.isRemoving()) {
            return fragment;
        }
        // FragmentFactory.instantiate builds the class through its no-argument constructor. The
        // cast holds because the constructor only accepts a FragmentActivity.
        Fragment fresh = ((FragmentActivity) mContext).getSupportFragmentManager().getFragmentFactory()
                .instantiate(mContext.getClassLoader(), fragment.getClass().getName());
        fresh.setArguments(fragment.getArguments());
        return fresh;
    }

    @Override
    public int getCount() {
        // getCount serves the icon indicator and getItemCount serves the ViewPager2 base class;
        // both report the fragment list size.
        return fragmentList.size();
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the title string resource id as the view type, so each page with a distinct title
        // gets its own type.
        return TEXT[position];
    }

    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TEXT[position]);
    }

    @Override
    public String getTag(int position) {
        // The tag is the resolved title text, the same string getPageTitle returns.
        return mContext.getResources().getString(TEXT[position]);
    }

    @Override
    public int getIconResId(int position) {
        return ICON[position];
    }

    @Override
    public int getTextAppearance(int position) {
        return 0;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }
}
