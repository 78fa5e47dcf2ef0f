package com.veldevan.independent.banner;

import android.view.View;

/**
 * Supplies banner pages. getView should reuse convertView when it is not null.
 */
public abstract class BannerAdapter {

    /**
     * Get current data size
     *
     * @return current DataSize
     */
    public abstract int getCount();

    /**
     * Get banner view.
     *
     * @param position     data position
     * @param convertView  view that may be reused, possibly null
     * @return the banner view
     */
    public abstract View getView(int position, View convertView);

}
