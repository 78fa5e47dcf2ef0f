/*
 * Serves the automation tab's pages from a list the caller supplies. The list is held by reference
 * and not copied, so createFragment returns the very fragment objects that were passed in, and the
 * page count follows that list's size.
 */
package com.veldevan.automationmodule.adapter.viewpage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the automation tab (the scene list), in the order of the titles above them.
 */
public class AutomationAdapter extends FragmentStateAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public AutomationAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    /**
     * Replaces the whole list and tells the pager to rebuild its pages.
     */
    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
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
}
