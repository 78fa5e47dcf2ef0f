/*
 * Makes the status bar transparent with content drawn beneath it, and pushes a title bar down by
 * the status bar height so its contents stay visible. The two enable methods and immersive all go
 * through translucent, and they differ only in icon colour. immersive then calls
 * setTitleBarPadding on the given view.
 */
package com.veldevan.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容画到状态栏下，标题栏加上状态栏高度的上边距。
 */
public class TitleBarUtil {

    /**
     * 透明状态栏，深色图标
     */
    public static void enableTranslucentStatus(Activity activity) {
        translucent(activity, true);
    }

    /**
     * 透明状态栏，浅色图标（深色背景页面）
     */
    public static void enableWhiteTranslucentStatus(Activity activity) {
        translucent(activity, false);
    }

    /**
     * 透明状态栏并给标题栏留出状态栏的高度
     *
     * @param darkIcons 状态栏图标是否为深色
     */
    public static void immersive(Activity activity, View titleBar, boolean darkIcons) {
        translucent(activity, darkIcons);
        setTitleBarPadding(titleBar);
    }

    /**
     * 标题栏上边距加上状态栏高度
     */
    public static void setTitleBarPadding(View titleBar) {
        if (titleBar == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(titleBar);
        // The height is added to the current top padding, so calling this twice on one view shifts
        // it down by twice the status bar height.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        // A fixed height grows by the same amount so the content area keeps its size: a 48px bar
        // under a 24px status bar becomes 72px. wrap_content and match_parent are negative, so
        // they are left alone.
        if (titleBar.getLayoutParams() != null && titleBar.getLayoutParams().height > 0) {
            titleBar.getLayoutParams().height += statusBarHeight;
        }
    }

    private static int getStatusBarHeight(View view) {
        // The system dimension is looked up by name. If the platform has no such resource, the id
        // is 0 and no padding is added.
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void translucent(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and letting the window draw system bar backgrounds is what
        // makes setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lays content out under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed as bars show or hide. Setting these flags replaces any system UI flags set
        // earlier.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
