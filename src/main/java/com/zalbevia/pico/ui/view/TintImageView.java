/*
 * Image view that tints its image with a single colour. SRC_IN keeps the image's alpha but
 * replaces its colour, so the drawable acts as a mask.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class TintImageView extends AppCompatImageView {
  public TintImageView(Context context) {
    super(context);
  }

  public TintImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void setTintColor(int color) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  public final void setTintColorResource(int id) {
    setTintColor(ContextCompat.getColor(getContext(), id));
  }
}
