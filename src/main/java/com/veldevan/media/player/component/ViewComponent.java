/*
 * Component whose view fills its parent, with each getLayoutParams call making new MATCH_PARENT
 * params; setComponentVisibility needs getView to return a non-null view.
 */
package com.veldevan.media.player.component;

import android.view.ViewGroup;

/**
 * 可设置显示/隐藏、铺满父布局的组件
 */
public abstract class ViewComponent extends BaseComponent {

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    public void setComponentVisibility(int visiblity) {
        getView().setVisibility(visiblity);
    }
}
