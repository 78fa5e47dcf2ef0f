/*
 * Hosts a two-page pager of sharing screens, FragmentShare first and FragmentReceive second, under
 * a title bar whose only action is back. initView finds the pager and the tab strip. initTabPage
 * then sets the pager adapter before initSlidingTab styles the strip and binds it to that pager.
 * The static saveNewBind keeps a bracketed string of device ids in shared preferences under
 * SP_KEY_ROOM_DEVICE_NEW_BIND.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.share.adapter.ShareViewPagerAdapter;
import com.veldevan.independent.ui.share.fragmentshare.FragmentReceive;
import com.veldevan.independent.ui.share.fragmentshare.FragmentShare;
import com.fentaria.view.indicator.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * Description: 共享
 *
 */
public class ShareManagerActivity extends BaseImiActivity implements View.OnClickListener {

    private View mReturn;
    private TextView mTitleBar;
    private ViewPager mCustomViewPager;
    private SlidingTabLayout mTabPageIndicatorNew;

    /**
     * Preference key for the bracketed id string built by saveNewBind.
     */
    public static final String SP_KEY_ROOM_DEVICE_NEW_BIND = "sp_key_room_device_new_bind";

    /**
     * Create intent intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ShareManagerActivity.class);
    }

    @Override
    protected void initActivityNeed() {

    }


    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_device_manager;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = (TextView) findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.message_home_share_title);
        mCustomViewPager = (ViewPager) findView(R.id.share_main_pager);
        mTabPageIndicatorNew = (SlidingTabLayout) findView(R.id.share_main_indicator);

        // Needs the pager and tab strip found just above.
        initTabPage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
    }


    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initSlidingTab() {
        WindowManager wm = getWindowManager();

        Display d = wm.getDefaultDisplay();
        // Display width in pixels, used below for the width of the selected-tab strip.
        int width = d.getWidth();
        Resources res = getResources();
        int textNorColorResId = res.getColor(R.color.black_50_transparent);
        int textSelColorResId = res.getColor(R.color.main_color);
        mTabPageIndicatorNew.setCurrentTypeface(Typeface.DEFAULT);
        Locale locale = getResources().getConfiguration().locale;
        String language ;
        // A null locale is treated the same as an empty language name.
        if (locale != null) {
            language = locale.getDisplayLanguage();
        } else {
            language = "";
        }

        // Tab text is size 15 when the display language is empty or matches Locale.CHINA's, and 13
        // for any other language.
        if (TextUtils.isEmpty(language)) {
            mTabPageIndicatorNew.setTabTitleTextSize(15);
        } else {
            if (language.equals(Locale.CHINA.getDisplayLanguage())) {
                mTabPageIndicatorNew.setTabTitleTextSize(15);
            } else {
                mTabPageIndicatorNew.setTabTitleTextSize(13);
            }

        }

        mTabPageIndicatorNew.setTitleTextColor(textSelColorResId, textNorColorResId);
        // One twelfth of the screen width; a 1080-pixel display gives 90.
        mTabPageIndicatorNew.setTabStripWidth(width / 12);
        mTabPageIndicatorNew.setSelectedIndicatorColors(textSelColorResId);
        mTabPageIndicatorNew.setDistributeEvenly(true);
        mTabPageIndicatorNew.setViewPager(mCustomViewPager);
        mTabPageIndicatorNew.setTabClickCallback(new SlidingTabLayout.TabClickCallback() {
            @Override
            public void ClickItem(int position) {
            }
        });
    }


    private void initTabPage() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        FragmentShare fragmentShare = new FragmentShare();
        FragmentReceive fragmentReceive = new FragmentReceive();
        fragmentList.add(fragmentShare);
        fragmentList.add(fragmentReceive);

        // List order sets page order: FragmentShare at index 0 and FragmentReceive at index 1.
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getSupportFragmentManager(), activity(), fragmentList);
        mCustomViewPager.setAdapter(adapter);
        // Runs after setAdapter so the strip is bound to a pager that already has its pages.
        initSlidingTab();
    }



    /**
     * 处理新设备的绑定信息
     *
     * @param deviceId
     */
    public static void saveNewBind(String deviceId) {
        // Stored ids look like "[A1][B2]"; an absent key reads as an empty string.
        String newBinds = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, "");
        // The id is appended only if the stored text doesn't already contain it; for example, ""
        // with A1 becomes "[A1]", and saving A1 again leaves it unchanged.
        if (!newBinds.contains(deviceId)) {
            newBinds = newBinds + "[" + deviceId + "]";
            SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, newBinds);
        }
    }

}
