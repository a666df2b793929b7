/*
 * Draws a row of page dots whose size and opacity follow a ViewPager's scroll position.
 * setViewPager registers a scroll listener that feeds setPosition, which stores the current index
 * and the fraction scrolled toward the next page and then redraws. onDraw asks alphaForIndex and
 * radiusForIndex for each dot, so only the current dot and the one after it change as the page
 * moves. setCount triggers a new layout because the measured width depends on the dot count.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PageIndicator extends View {
  private final Paint paint = new Paint();
  private int count = 0;
  private int currentIndex = 0;
  private float positionOffset = 0;

  public PageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    setWillNotDraw(false);

    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
  }

  // The current dot fades out while the next one fades in.
  private int alphaForIndex(int index) {
    if (index == currentIndex) {
      // With offset 0.25, the current dot gets 32 + 96 = 128 and the next gets 32 + 32 = 64. Every
      // other dot stays at 32.
      return 32 + (int) (128 * (1 - positionOffset));
    }
    if (index == currentIndex + 1) {
      return 32 + (int) (128 * positionOffset);
    }
    return 32;
  }

  // The current dot shrinks while the next one grows.
  private float radiusForIndex(int index) {
    // With a height of 30, radii range from 10 to 15. At offset 0.25 the current dot is 13.75 and
    // the next is 11.25. The largest dot just touches the top and bottom edges.
    final float min = getHeight() / 3f;
    final float max = getHeight() / 2f;

    if (index == currentIndex) {
      return min + (max - min) * (1 - positionOffset);
    }
    if (index == currentIndex + 1) {
      return min + (max - min) * positionOffset;
    }
    return min;
  }

  public final void setPosition(int index, float positionOffset) {
    this.currentIndex = index;
    this.positionOffset = positionOffset;
    // postInvalidate lets this be called from a thread other than the UI thread.
    postInvalidate();
  }

  @Override protected final void onDraw(Canvas canvas) {
    for (int i = 0; i < count; i++) {
      paint.setAlpha(alphaForIndex(i));

      // Dot centres run evenly from h/2 to width − h/2. For width 300, height 30 and three dots:
      // startX 15, step 135, centres at 15, 150 and 285. A single dot sits at startX.
      final float startX = getHeight() / 2f;
      final float radius = radiusForIndex(i);
      final float availableWidth = getWidth() - (2f * startX);
      final float step = count > 1 ? availableWidth / (count - 1) : 0;

      canvas.drawCircle(startX + (i * step), startX, radius, paint);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    else {
      // Without an exact width, size the view to fit the dots.
      final int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
      // Integer arithmetic: h = 30 with three dots gives 30·5·3/3 = 150 px wide.
      setMeasuredDimension(count > 1 ? h * 5 * count / 3 : h, h);
    }
  }

  public final void setCount(int count) {
    this.count = count;
    requestLayout();
  }

  public final void setIndex(int index) {
    setPosition(index, 0);
  }

  /**
   * The pager must already have an adapter, since its count is read right after the listener is
   * added.
   */
  public final void setViewPager(ViewPager viewPager) {
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        PageIndicator.this.setPosition(position, positionOffset);
      }
    });
    setCount(viewPager.getAdapter().getCount());
    System.out.println("COUNT: " + count);
  }
}
