/*
 * Per-page data a tab indicator reads: icon resource, tag, text style and the number of pages.
 */
package com.fentaria.view.indicator;

/**
 * Pages that a tab bar shows with an icon, a tag and a text style each.
 */
public interface IConPagerAdapter {

    int getIconResId(int position);

    String getTag(int position);

    /** The text style of the tab, or 0 for the default. */
    int getTextAppearance(int position);

    int getCount();
}
