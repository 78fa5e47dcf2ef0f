/*
 * Builds one TextView tab per page title of a ViewPager inside a horizontal LinearLayout strip,
 * and draws a bar under the tabs that moves with the pager. setViewPager creates the tabs and
 * hooks a page listener. Scrolling passes position and offset to the strip, which stores them and
 * redraws, and selection recolors the tab texts. Typeface, text size, colors and even distribution
 * are read only while tabs are being built, so they must be set before setViewPager. The strip
 * width and bar color sit on the strip and are read on each draw.
 */
package com.fentaria.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs over a ViewPager, one per page title, with a strip under the selected tab that follows
 * the pager as it scrolls. Tapping a tab turns the pager to it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabClickCallback {
        void ClickItem(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private TabClickCallback mTabClickCallback;
    private boolean mDistributeEvenly;
    private Typeface mTypeface = Typeface.DEFAULT;
    private float mTextSizeSp = 14;
    private int mSelectedColor = 0xFF333333;
    private int mNormalColor = 0xFF999999;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, which weighted tabs need to
        // fill the row when distributed evenly.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCurrentTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTabTitleTextSize(int sp) {
        mTextSizeSp = sp;
    }

    public void setTitleTextColor(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
    }

    /** Width (px) of the strip under the selected tab; 0 for the tab's full width. */
    public void setTabStripWidth(int width) {
        mTabStrip.mStripWidth = width;
    }

    /**
     * Only the first color is used; an empty call leaves the current bar color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        if (colors.length > 0) {
            mTabStrip.mPaint.setColor(colors[0]);
        }
    }

    /** Whether the tabs share the width equally. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setTabClickCallback(TabClickCallback callback) {
        mTabClickCallback = callback;
    }

    /** Builds the tabs from the pager's page titles; the pager's adapter must be set first. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Drops tabs from an earlier pager so positions match the new adapter.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter no tabs are made, and the bar is never drawn.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTypeface(mTypeface);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
            // Padding of 12dp on each side, e.g. 36px at density 3.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new text color comes from onPageSelected, not from this click.
                    mViewPager.setCurrentItem(position);
                    if (mTabClickCallback != null) {
                        mTabClickCallback.ClickItem(position);
                    }
                }
            });
            // Weight 1 with width 0 splits the row equally; otherwise each tab takes its text's
            // width.
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTabStrip.addView(tab, lp);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                colorTabs(position);
            }
        });
        // The listener fires only on later changes, so the current page is colored and marked here
        // once.
        colorTabs(viewPager.getCurrentItem());
        mTabStrip.onScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void colorTabs(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(i == selected ? mSelectedColor : mNormalColor);
        }
    }

    private static class TabStrip extends LinearLayout {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int mStripWidth;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout, as a ViewGroup, skips onDraw by default, and the bar is drawn there.
            setWillNotDraw(false);
            mPaint.setColor(0xFF496EE0);
        }

        void onScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before tabs exist or when the pager reports a page past the last
            // tab.
            if (getChildCount() == 0 || mPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(mPosition);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Moves both edges toward the next tab by the offset: tab 0..100, next 100..250 and
            // offset 0.4 give 40..160. On the last tab there is no next, so the bar stays put.
            if (mOffset > 0f && mPosition + 1 < getChildCount()) {
                View next = getChildAt(mPosition + 1);
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            // A fixed width keeps the center: edges 40..160 with width 40 become 80..120.
            if (mStripWidth > 0) {
                float center = (left + right) / 2f;
                left = center - mStripWidth / 2f;
                right = center + mStripWidth / 2f;
            }
            // 3dp high along the strip's bottom edge, e.g. 6px at density 2.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - height, right, getHeight(), mPaint);
        }
    }
}
