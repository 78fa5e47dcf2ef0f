/*
 * A ViewPager whose swiping is off until setPagingEnabled or setScroll turns it on; both methods
 * set the same flag. While swiping is off, touches are neither intercepted nor consumed, so they
 * reach child views. The one-argument setCurrentItem jumps without the smooth-scroll animation.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

  private boolean mEnabled = false;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return mEnabled && super.onInterceptTouchEvent(event);

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return mEnabled && super.onTouchEvent(event);
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item, false);
  }

  public void setPagingEnabled(boolean mEnabled) {
    this.mEnabled = mEnabled;
  }

  public void setScroll(boolean scroll) {
    mEnabled = scroll;
  }
}
