package com.veldevan.media.player.component.handle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 定义view的生成 展示和初始化
 */
public interface IViewCover {
    /**
     * 获取该View
     */
    View getView();

    /**
     * 获取该View的标识
     */
    String getName();

    /**
     * 获取该View的参数
     */
    ViewGroup.LayoutParams getLayoutParams();

    /**
     * 用于初始化一些资源
     */
    void initComponent(Context context);

}
