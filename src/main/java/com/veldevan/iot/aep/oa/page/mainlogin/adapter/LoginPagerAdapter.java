/*
 * Supplies tab titles for a login fragment pager by mapping each page position to a string
 * resource in TEXT, while paging itself is left to CommFragmentPageAdapter.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.comm.CommFragmentPageAdapter;
import com.veldevan.iot.login.R;

import java.util.List;

public class LoginPagerAdapter extends CommFragmentPageAdapter {

    /**
     * Index 0 is the title for the first page and index 1 for the second, so the fragment list
     * order must match this array.
     */
    private final int[] TEXT = {R.string.imi_account_text_sms_login, R.string.imi_account_login_password};

    public LoginPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        super(fm, context, fragmentList);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return getContext().getResources().getString(TEXT[position]);
    }
}
