/*
 * Hosts the automation screen: a ViewPager2 with swiping turned off whose single page is an
 * AutomationSceneListFragment, a MagicIndicator tab strip above it, and an add button. initView
 * finds the views, builds the tab titles and navigator, then fills the pager. initListener links
 * page changes back to the tab strip and wires the add button. Tab taps move the pager and page
 * selection moves the tab highlight, so both stay in step through the same position index.
 */
package com.veldevan.automationmodule.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.viewpage.AutomationAdapter;
import com.veldevan.automationmodule.listener.ILogoutListener;
import com.veldevan.base.BaseFragment;
import com.veldevan.comm.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class AutomationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AutomationFragment.class.getSimpleName();
    //viewPage2
    private AutomationAdapter automationAdapter;
    private ViewPager2 mMainVp2;
    private MagicIndicator mRoomTabLayout;
    //标签标题
    private List<String> texts;
    /**
     * Created on the first initRoomTab call and reused afterwards; its adapter reads texts live,
     * so notifyDataSetChanged is enough to show new titles.
     */
    private CommonNavigator mCommonNavigator;
    //viewPage2的fragment
    private AutomationListFragment automationListFragment;
    private AutomationSceneListFragment automationSceneListFragment;
    private ImageView toAddAutomation;

    public AutomationFragment() {
    }

    /**
     * Builds the tab title for index position from texts[position], with the black_60_transparent
     * colour when unselected and black when selected, and width capped at 120dp converted to
     * pixels. Tapping it sets the pager to the same index, which is the only way pages change.
     */
    private SimplePagerTitleView getTitleView(final int position) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getContext());
        simplePagerTitleView.setText(texts.get(position));
        simplePagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.black_60_transparent));
        simplePagerTitleView.setSelectedColor(Color.BLACK);
        simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        simplePagerTitleView.setTextSize(15);
        simplePagerTitleView.setMaxWidth(DensityUtil.dip2px(getActivity(), 120f));
        simplePagerTitleView.setOnClickListener(view -> mMainVp2.setCurrentItem(position));
        return simplePagerTitleView;
    }

    /**
     * Appends the scene-automation title, so after one call the strip has one title at index 0
     * matching the pager's single page. The navigator is attached to mRoomTabLayout when first
     * created, so initView must have found that view first.
     */
    private void initRoomTab() {
        if (texts == null) {
            texts = new ArrayList<>();
        }
        texts.add(getActivity().getResources().getString(R.string.main_bottom_bar_scene_automation));
        if (mCommonNavigator == null) {
            mCommonNavigator = new CommonNavigator(getActivity());
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return texts == null ? 0 : texts.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    return AutomationFragment.this.getTitleView(index);
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // No indicator is supplied, so only title colours mark the selected tab.
                    return null;
                }
            });
            mRoomTabLayout.setNavigator(mCommonNavigator);
        }
        mCommonNavigator.notifyDataSetChanged();
    }

    /**
     * Builds a new one-item fragment list on each call but reuses the existing scene list fragment
     * and adapter. The list is handed to the adapter before the adapter is set on the pager.
     */
    private void initViewPage() {
        List<Fragment> fragmentList = new ArrayList<>();
        if (automationSceneListFragment == null) {
            automationSceneListFragment = new AutomationSceneListFragment();
        }
        fragmentList.add(automationSceneListFragment);
        if (automationAdapter == null) {
            automationAdapter = new AutomationAdapter(getActivity());
        }
        automationAdapter.setFragmentList(fragmentList);
        mMainVp2.setAdapter(automationAdapter);
    }

    /**
     * Only onPageSelected does work: it forwards the new index so the tab highlight follows the
     * pager.
     */
    private void registerViewPageChangeListener() {
        mMainVp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mRoomTabLayout.onPageSelected(position);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_automation;
    }

    @Override
    public void initContentView() {

    }

    /**
     * automationSceneListFragment is only created in initViewPage, so this must be called after
     * initView.
     */
    public ILogoutListener getLogoutListener() {
        return automationSceneListFragment.getLogoutListener();
    }
    @Override
    public void initListener() {
        super.initListener();
        registerViewPageChangeListener();
        toAddAutomation.setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        mMainVp2 = rootView.findViewById(R.id.automation_parent_vp2);
        mRoomTabLayout = rootView.findViewById(R.id.main_tb_room);
        toAddAutomation = rootView.findViewById(R.id.to_add_automation);
        mMainVp2.setUserInputEnabled(false);
        FragmentActivity activity = getActivity();
        Log.i(TAG, "initView: " + activity);
        initRoomTab();
        initViewPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.to_add_automation){
            // An empty SCENE_ID_TAG is passed to SaveAutomation, whereas tapping a listed scene
            // passes that scene's id.
            Bundle bundle = new Bundle();
            bundle.putString("SCENE_ID_TAG","");
            Router.getInstance().toUrl(getActivity(), "link://automation/pages/SaveAutomation", bundle);
        }
    }
}
