/*
 * Circular button drawn by hand: a filled circle, a translucent overlay whose color animates on
 * touch, and an optional border, with an optional tinted icon view centered inside. Touch handling
 * bypasses the normal click path. A private touch listener drives the press animation and calls
 * the stored click listener itself when the finger lifts inside the bounds. The radius comes from
 * onSizeChanged, and each color step of the animator triggers a redraw through onColorChanged.
 * Icon padding and tint are stored first and applied when the icon view is created.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.zalbevia.pico.util.ColorAnimator;
import com.zalbevia.pico.util.DisplayUtils;
import com.zalbevia.picocromocon.R;

public final class CircleButton extends FrameLayout implements ColorAnimator.OnColorChangeListener {
    private final Paint paint = new Paint();
    private ColorAnimator touchFeedback;

    private View.OnClickListener clickListener;

    private int fillColor = Color.WHITE;
    /**
     * Press overlay color: black at alpha 51 of 255, about 20 percent, drawn over the fill.
     */
    private int rippleColor = Color.argb(51, 0, 0, 0);
    /**
     * 0 means no border, because onDraw skips the border when the color is 0.
     */
    private int borderColor = 0;
    private int iconPadding = 0;
    private int iconTint = Color.WHITE;

    private TintImageView iconView;
    private float radius;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);

        paint.setAntiAlias(true);
        // The stroke width only affects the border, since the two circles are drawn with the fill
        // style.
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));

        touchFeedback = new ColorAnimator(Color.TRANSPARENT);
        touchFeedback.setColorListener(this);

        setOnTouchListener(new TouchListener());

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);

        // Indices follow R.styleable.CircleButton: 0 fill, 1 border, 2 icon, 3 icon padding, 4
        // icon tint.
        if (attributes.hasValue(0)) {
            fillColor = attributes.getColor(0, 0);
        }

        if (attributes.hasValue(1)) {
            borderColor = attributes.getColor(1, 0);
        }

        if (attributes.hasValue(3)) {
            iconPadding = attributes.getDimensionPixelSize(3, 0);
        }

        if (attributes.hasValue(4)) {
            iconTint = attributes.getColor(4, 0);
        }

        // Icon is read last so it picks up padding and tint
        if (attributes.hasValue(2)) {
            setIcon(attributes.getResourceId(2, 0));
        }

        attributes.recycle();
    }

    private void setIconPadding(int pad) {
        iconPadding = pad;

        if (iconView != null) {
            iconView.setPadding(pad, pad, pad, pad);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final float centerX = canvas.getWidth() / 2f;
        final float centerY = canvas.getHeight() / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        canvas.drawCircle(centerX, centerY, radius, paint);

        // The overlay is a second full circle. While it is transparent it changes nothing, and
        // during a press it darkens the fill.
        paint.setColor(touchFeedback.getColor());

        canvas.drawCircle(centerX, centerY, radius, paint);

        // Border
        if (borderColor != 0) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);

            // Drawing the stroke half its width further in keeps the whole border inside the view.
            // With radius 24 and a 2 px stroke, the path is drawn at 23.
            canvas.drawCircle(centerX, centerY, radius - (paint.getStrokeWidth() / 2f), paint);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        // Update circle size
        radius = Math.min(w, h) / 2f;

        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Feeds only the hand-drawn fill. The view's standard background is left untouched.
        fillColor = color;

        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;

        invalidate();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        setAlpha(enabled ? 1F : 0.3F);
    }

    public final void setIcon(int drawable) {
        // The icon view is created on the first icon, and the stored padding and tint are applied
        // before it is added.
        if (iconView == null) {
            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );

            iconView = new TintImageView(getContext());

            setIconPadding(iconPadding);
            setIconTint(iconTint);

            addView(iconView, lp);
        }

        iconView.setImageResource(drawable);
    }

    public final void setIconTint(int color) {
        this.iconTint = color;

        // White counts as no tint and leaves the drawable's own colors. Without an icon view the
        // tint is only stored, and setIcon applies it.
        if (iconView == null) {
            return;
        }
        if (iconTint != Color.WHITE) {
            iconView.setTintColor(color);
        } else {
            iconView.clearColorFilter();
        }
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // Clicks are dispatched from the touch listener
        clickListener = l;
    }

    @Override
    public final void onColorChanged() {
        // Called for each animator step. The on-animation variant schedules the redraw for the
        // next frame.
        postInvalidateOnAnimation();
    }

    private final class TouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), this);

        public TouchListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector claim the gesture.
            return true;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing fades the overlay in. Cancelling or lifting fades it back out.
                    touchFeedback.animateTo(rippleColor);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    touchFeedback.animateTo(Color.TRANSPARENT);
                    break;

                case MotionEvent.ACTION_UP:
                    // Fires only when the finger lifts inside the button.
                    if (clickListener != null && event.getX() >= 0 && event.getX() < view.getWidth()
                            && event.getY() >= 0 && event.getY() < view.getHeight()) {
                        clickListener.onClick(CircleButton.this);
                    }

                    touchFeedback.animateTo(Color.TRANSPARENT);
                    break;
            }


            // The detector's result becomes the listener's return value. Because onDown returns
            // true, the down event is consumed and the view receives the rest of the gesture.
            return gestureDetector.onTouchEvent(event);
        }
    }
}
