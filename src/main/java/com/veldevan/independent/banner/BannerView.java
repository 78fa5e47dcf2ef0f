/*
 * Wraps a ViewPager and a row of dots in one frame. An inner PagerAdapter feeds the pager by
 * asking BannerAdapter for views and reusing removed ones. The page-change listener and buildDots
 * both go through updateDots, so the highlighted dot follows the current page. Looping is a
 * Runnable that reposts itself every mCutDownTime while mLooping is set; startLoop, stopLoop and
 * detaching from the window control it. Touch paging can be turned off without affecting
 * programmatic page moves.
 */
package com.veldevan.independent.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner pages from a BannerAdapter, with a row of dots for the current page. Looping
 * moves to the next page (after the last, the first) every cut-down time until stopLoop.
 */
public class BannerView extends FrameLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mDotLayout;
    private BannerAdapter mAdapter;
    private boolean mShowDot = true;
    /**
     * The pager's touch overrides read this flag; false makes the pager ignore swipes, while
     * setCurrentItem still works.
     */
    private boolean mTouchScrollEnable = true;
    private long mCutDownTime = 3000;
    private boolean mLooping;

    /**
     * mLooping is checked again on every run, so a post that slips past removeCallbacks still
     * stops. With fewer than two pages the loop ends and does not repost.
     */
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (!mLooping || adapter == null || adapter.getCount() < 2) {
                return;
            }
            // With 4 pages, moving on from page 3 gives (3 + 1) % 4 = 0, the first page.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            postDelayed(this, mCutDownTime);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The anonymous subclass lets mTouchScrollEnable block both intercepting and handling
        // touches.
        mViewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mTouchScrollEnable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return mTouchScrollEnable && super.onTouchEvent(ev);
            }
        };
        // A view needs an id for the framework to save and restore its state.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(mDotLayout, dotParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public ViewPager getBannerViewPager() {
        return mViewPager;
    }

    public void setAdapter(BannerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(new PagerAdapter() {
            // Views removed by destroyItem wait here and are handed back to getView as
            // convertView; getView may still return a different view.
            private final List<View> mRecycled = new ArrayList<>();

            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Takes the last recycled view, or null when none is free.
                View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
                View view = mAdapter.getView(position, convertView);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                mRecycled.add((View) object);
            }
        });
        // Dots are built only here, from the page count at the time setAdapter is called.
        buildDots();
    }

    public void setShowDot(boolean showDot) {
        mShowDot = showDot;
        // updateDots applies the same flag again on every page change.
        mDotLayout.setVisibility(showDot ? VISIBLE : GONE);
    }

    public void setTouchScrollEnable(boolean enable) {
        mTouchScrollEnable = enable;
    }

    public void setCutDownTime(long cutDownTime) {
        mCutDownTime = cutDownTime;
    }

    /**
     * How long one page takes to slide in, in milliseconds.
     */
    public void setScrollerDuration(final int duration) {
        try {
            // Uses reflection to replace the pager's private scroller with one that ignores the
            // requested duration and always uses the given one.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own speed.
        }
    }

    public void startLoop() {
        // Any pending post is cleared first, so calling startLoop twice never runs two loops.
        stopLoop();
        mLooping = true;
        // The first page move comes one full mCutDownTime after the loop starts.
        postDelayed(mLoopRunnable, mCutDownTime);
    }

    public void stopLoop() {
        mLooping = false;
        removeCallbacks(mLoopRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending post so that the runnable stops once the view leaves the window.
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        mDotLayout.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // A single page, or no pages, gets no dots.
        if (count < 2) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mDotLayout.addView(dot, params);
        }
        // Highlights the dot of the page already shown, because no page-change event fires here.
        updateDots(mViewPager.getCurrentItem());
    }

    private void updateDots(int position) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page's dot is opaque white; the others are half-transparent white.
            shape.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            mDotLayout.getChildAt(i).setBackground(shape);
        }
        mDotLayout.setVisibility(mShowDot ? VISIBLE : GONE);
    }

    private int dp(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 6 dp at density 2.625 is 15.75, which becomes 16
        // px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
