/*
 * Subclasses supply getCount and an instantiateItem that adds the page view to the container and
 * returns that same view.
 */
package com.zalbevia.pico.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

// Adapter whose pages are the views themselves.
public abstract class ViewPagerAdapter extends PagerAdapter {
  @Override public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override public final boolean isViewFromObject(View view, Object object) {
    // Identity check, so the object returned for a page must be the view itself.
    return view == object;
  }
}
