/*
 * Hosts the app's main pages in a ViewPager2 under a tab bar built by hand. initView builds the
 * page list from OEM switches, so tab indices differ between builds. Intents from the first launch
 * and from onNewIntent both go through dispatchIntent, which can select a tab, open a device by
 * broadcasting to the home tab, or act on a push payload. Two local receivers are registered in
 * initData and removed in onDestroy: one sends the user to login when authorization fails, the
 * other draws red dots on tabs. mFragmentList is the only source of tab positions, so optional
 * pages are located with indexOf, never by fixed numbers.
 */
package com.veldevan.imihome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.automationmodule.fragment.AutomationFragment;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.imihome.AlPushMessageReceiver;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.imihome.fragment.FragmentCloudV2;
import com.veldevan.imihome.fragment.FragmentMessage;
import com.veldevan.imihome.fragment.FragmentMy;
import com.veldevan.imihome.pub.Constant;
import com.veldevan.imihomemodule.FragmentMain;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.utils.IMILogoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main page: the bottom tabs that HomeMainPageAdapter names (home, cloud, messages, scenes,
 * my), with the same OEM switches deciding which of them are there. Opened by the splash screen,
 * the bind results, the push receivers and the "link://app/pages/toHomePage" route.
 */
public class ImiHomeMainActivity extends BaseImiActivity {
    private static final String TAG = ImiHomeMainActivity.class.getSimpleName();

    /** Extra of the route "link://app/pages/toHomePage": the tab to select. */
    public static final String KEY_TAB_INDEX = "index";
    /** Push payload that SplashActivity hands on. */
    public static final String KEY_PUSH_INFO = "ali_push_info";
    /** Action with which the bind results ask the home page to open a device. */
    public static final String ACTION_ENTER_DEVICE = "start_enter_device_id";
    /**
     * Extra holding the device id, used both on incoming intents and on the broadcast sent to the
     * home tab.
     */
    public static final String KEY_DEVICE_DID = "key_device_did";

    private ViewPager2 mMainVp2;
    private LinearLayout mTabBar;
    private HomeMainPageAdapter mPageAdapter;
    /**
     * Its order defines the tab positions: the home page is always at 0 and FragmentMy always
     * last.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Null when the messages tab is switched off; every use checks for that or relies on indexOf
     * returning -1.
     */
    private FragmentMessage mFragmentMessage;
    /**
     * Null when the build is for overseas, and then no logout listener is set.
     */
    private AutomationFragment mAutomationFragment;

    private final BroadcastReceiver mAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token could not be refreshed or has expired: the account signs in again.
            Log.d(TAG, "onReceive: " + intent.getAction());
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity());
        }
    };

    /**
     * A page's unread state (messages, upgrades): the red point on its tab, at the index the sender
     * names (the messages tab when it names none); the messages tab's state also reaches the home
     * tab's message button.
     */
    private final BroadcastReceiver mRedPointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean show = intent.getBooleanExtra(Constant.INTENT_KEY_FRAGMENT_PAGE_RED_SHOW, false);
            // Without a page extra the messages tab's index is used; when that tab is absent,
            // indexOf(null) gives -1 and the bounds check below drops the broadcast.
            int page = intent.getIntExtra(Constant.INTENT_KEY_FRAGMENT_PAGE, mFragmentList.indexOf(mFragmentMessage));
            // Pages are checked against the tab views actually built, so a stale index from a
            // sender is ignored.
            if (page < 0 || page >= mTabBar.getChildCount()) {
                return;
            }
            TextView tab = (TextView) mTabBar.getChildAt(page);
            // The tab keeps its own icon on top; show true adds the red dot as the right drawable,
            // and false removes it.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, mPageAdapter.getIconResId(page), show ? R.drawable.icon_red_dot : 0, 0);
            // Only the messages tab's state is forwarded to the home page's message button.
            if (mFragmentMessage != null && page == mFragmentList.indexOf(mFragmentMessage)) {
                Intent home = new Intent("action_red_point_refurbish_home");
                home.putExtra("intent_fragment_Home_page_red_isShow", show);
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(home);
            }
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ImiHomeMainActivity.class);
        // An existing instance is reused, pages above it are closed, and the new intent reaches
        // onNewIntent instead of creating a second home page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_imi_home_main;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        mMainVp2 = (ViewPager2) findView(R.id.main_vp2);
        mTabBar = (LinearLayout) findView(R.id.main_tab_bar);
        // Pages change only through the tabs.
        mMainVp2.setUserInputEnabled(false);

        // The same switches, in the same order, as the adapter's titles and icons.
        mFragmentList.add(new FragmentMain());
        // Example: with cloud purchase and messages on and an overseas build, the pages are home,
        // cloud, messages, my, so messages sits at 2.
        if (OEMUtils.getOemUtils().isOpenCloudBuy()) {
            mFragmentList.add(new FragmentCloudV2());
        }
        if (OEMUtils.getOemUtils().isOpenMessage()) {
            mFragmentMessage = new FragmentMessage();
            mFragmentList.add(mFragmentMessage);
        }
        if (!OEMUtils.getOemUtils().isOverseas()) {
            mAutomationFragment = new AutomationFragment();
            mFragmentList.add(mAutomationFragment);
        }
        mFragmentList.add(new FragmentMy());

        mPageAdapter = new HomeMainPageAdapter(this);
        mPageAdapter.setFragmentList(mFragmentList);
        // A limit equal to the page count keeps every page alive offscreen, so each fragment is
        // built once and keeps its state across tab switches.
        mMainVp2.setOffscreenPageLimit(mFragmentList.size());
        mMainVp2.setAdapter(mPageAdapter);
        initTabBar();
    }

    private void initTabBar() {
        // Clearing first lets the bar be rebuilt without duplicate tabs.
        mTabBar.removeAllViews();
        // The tab count comes from the adapter while selectTab bounds by mFragmentList, so the two
        // must stay the same length.
        for (int i = 0; i < mPageAdapter.getCount(); i++) {
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setText(mPageAdapter.getPageTitle(i));
            tab.setTag(mPageAdapter.getTag(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, mPageAdapter.getIconResId(i), 0, 0);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text_selector));
            int appearance = mPageAdapter.getTextAppearance(i);
            // 0 means no appearance was given for that tab, so the default text style stays.
            if (appearance != 0) {
                TextViewCompat.setTextAppearance(tab, appearance);
            }
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position));
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** Shows the page at position and marks its tab; a position out of range is ignored. */
    public void selectTab(int position) {
        if (position < 0 || position >= mFragmentList.size()) {
            return;
        }
        // false switches pages without the scroll animation.
        mMainVp2.setCurrentItem(position, false);
        // Exactly one tab is selected, which drives the text colour selector.
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void initData() {
        // Both receivers are registered here and unregistered in onDestroy; the two calls must
        // stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthReceiver, new IntentFilter("ACTION_authorized_fail"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRedPointReceiver, new IntentFilter(Constant.ACTION_RED_POINT_REFURBISH));
        if (mAutomationFragment != null) {
            // A logout reaches the scene list, which clears the previous account's scenes.
            IMILogoutManager.getInstance().setLogoutListener(() -> mAutomationFragment.getLogoutListener().onLogoutListener());
        }
        // The home tab is selected before the intent is read, so a tab index in the intent
        // overrides it.
        selectTab(0);
        // The launch intent is handled here; later ones arrive through onNewIntent.
        dispatchIntent(getIntent());
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            // No account signed in yet: the login page comes first.
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity());
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);
        dispatchIntent(intent);
    }

    /**
     * Acts on what the page was opened with: a tab index, a device to open (bind results) or a
     * push payload (splash screen).
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The tab index is applied first; a device intent then returns early, so any push payload
        // on it is ignored.
        if (intent.hasExtra(KEY_TAB_INDEX)) {
            selectTab(intent.getIntExtra(KEY_TAB_INDEX, 0));
        }
        if (ACTION_ENTER_DEVICE.equals(intent.getAction())) {
            enterDevice(intent.getStringExtra(KEY_DEVICE_DID));
            return;
        }
        // Only reached when the intent is not a device request.
        String pushInfo = intent.getStringExtra(KEY_PUSH_INFO);
        if (!TextUtils.isEmpty(pushInfo)) {
            Log.d(TAG, "IMIPUSH dispatchIntent: " + pushInfo);
            handlePushInfo(pushInfo);
        }
    }

    /**
     * A push that names a device (its iotId) opens that device; any other push shows the messages
     * tab, where it is listed.
     */
    private void handlePushInfo(String pushInfo) {
        // A payload that is not a JSON object of strings is logged, and extData stays null but is
        // still handed on.
        Map<String, String> extData = null;
        try {
            extData = JSON.parseObject(pushInfo, new TypeReference<Map<String, String>>() {
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "handlePushInfo: " + e.getMessage());
        }
        // A non-null Bundle means the push names a device, whose id is read under KEY_DEVICE_DID.
        Bundle data = new AlPushMessageReceiver().doHandleEventPush(extData);
        if (data != null) {
            enterDevice(data.getString(KEY_DEVICE_DID));
        } else if (mFragmentMessage != null) {
            selectTab(mFragmentList.indexOf(mFragmentMessage));
        }
    }

    /** The home tab opens the device: FragmentMain takes this broadcast once its view is up. */
    private void enterDevice(String did) {
        // A missing or empty id does nothing, not even a tab switch.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // The home tab is shown first, so its fragment is the one on screen when the broadcast
        // arrives.
        selectTab(0);
        final Intent enter = new Intent(ACTION_ENTER_DEVICE);
        enter.putExtra(KEY_DEVICE_DID, did);
        // Posting to the pager's queue lets the tab switch already queued run before the broadcast
        // is sent.
        mMainVp2.post(() -> LocalBroadcastManager.getInstance(activity()).sendBroadcast(enter));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registrations in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedPointReceiver);
        super.onDestroy();
    }
}
