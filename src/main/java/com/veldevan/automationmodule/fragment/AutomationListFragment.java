/*
 * A BaseFragment that only supplies the fragment_automation layout id and leaves initContentView
 * empty.
 */
package com.veldevan.automationmodule.fragment;

import com.veldevan.automationmodule.R;
import com.veldevan.base.BaseFragment;

public class AutomationListFragment extends BaseFragment {
    public AutomationListFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_automation;
    }

    @Override
    public void initContentView() {

    }

}
