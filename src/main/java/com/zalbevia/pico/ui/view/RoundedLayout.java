/*
 * Frame layout that paints its own rounded-rectangle background in a single colour, read from the
 * first two styleable attributes as colour and corner radius. Setting a click listener installs a
 * touch handler. That handler sets the pressed flag on down, clears it on up or cancel, and passes
 * events to a gesture detector, which invokes the click listener on a tap. While pressed, onDraw
 * paints a translucent dark overlay over the same shape.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import com.zalbevia.picocromocon.R;

public final class RoundedLayout extends FrameLayout {
  private final Paint paint = new Paint();
  private View.OnClickListener clickListener;
  private RectF bounds;
  private int color = Color.WHITE;
  /**
   * Semi-transparent black drawn on top of the fill while pressed.
   */
  private int overlayColor = 0x33000000;
  private float cornerRadius;
  private boolean pressed = false;

  public RoundedLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    setWillNotDraw(false);

    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout);
    if (a.hasValue(0)) {
      setColor(a.getColor(0, 0));
    }
    if (a.hasValue(1)) {
      cornerRadius = a.getDimensionPixelSize(1, 0);
    }
    a.recycle();
  }

  @Override protected void onDraw(Canvas canvas) {
    paint.setColor(color);
    // bounds is created in onSizeChanged, so drawing relies on a size having been assigned first.
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    if (pressed) {
      paint.setColor(overlayColor);
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    bounds = new RectF(0, 0, w, h);
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  @Override public void setOnClickListener(View.OnClickListener l) {
    clickListener = l;
    // Each call replaces any existing touch listener with a new handler. Because that listener
    // consumes events, clicks go through onSingleTapUp rather than the view's default click
    // handling.
    setOnTouchListener(new TouchHandler());
  }

  private final class TouchHandler extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
    private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), this);

    @Override public boolean onDown(MotionEvent e) {
      // Returning true on down makes the detector's result true for ACTION_DOWN, so this view
      // keeps receiving the rest of the gesture and the tap can be recognised.
      return true;
    }

    /**
     * Fires when the detector recognises a tap, not on every ACTION_UP.
     */
    @Override public boolean onSingleTapUp(MotionEvent e) {
      if (clickListener != null) {
        clickListener.onClick(RoundedLayout.this);
      }
      return true;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
      // Show the pressed overlay while a finger is down.
      switch (event.getActionMasked()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        pressed = false;
        invalidate();
        break;

      case MotionEvent.ACTION_DOWN:
        pressed = true;
        invalidate();
        break;
      }
      return gestureDetector.onTouchEvent(event);
    }
  }
}
