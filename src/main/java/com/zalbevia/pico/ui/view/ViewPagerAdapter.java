package com.zalbevia.pico.ui.view;

import android.view.View;
import android.view.ViewGroup;

import b.q.a.a_2;

// Adapter whose pages are the views themselves.
public abstract class ViewPagerAdapter extends a_2 {
  @Override public final void a(ViewGroup container, int position, Object object) {
    // The page object is the view itself, so it is removed directly.
    container.removeView((View) object);
  }

  @Override public final boolean h(View view, Object object) {
    // Identity comparison, because pages are their own keys.
    return view == object;
  }
}
