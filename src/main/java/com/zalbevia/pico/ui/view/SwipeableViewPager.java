/*
 * ViewPager that can turn swiping off and that sizes itself to its tallest child. When swiping is
 * disabled, both touch hooks return false, so the pager neither intercepts children's touches nor
 * scrolls itself.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SwipeableViewPager extends ViewPager {
  private boolean swipingEnabled = true;

  public SwipeableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public final boolean onInterceptTouchEvent(MotionEvent event) {
    return swipingEnabled && super.onInterceptTouchEvent(event);
  }

  // Takes the height of the tallest child.
  @Override protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Each child is measured with the pager's width spec and an unbounded height to learn its
      // natural height. Only children currently added to the pager count, and the height stays 0
      // if there are none.
      child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      height = Math.max(height, child.getMeasuredHeight());
    }
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override public final boolean onTouchEvent(MotionEvent event) {
    return swipingEnabled && super.onTouchEvent(event);
  }

  public final void setSwipingEnabled(boolean swipingEnabled) {
    this.swipingEnabled = swipingEnabled;
  }
}
