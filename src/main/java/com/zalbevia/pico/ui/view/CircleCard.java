/*
 * Card that becomes a circle once it is sized, holds an optional centered and tinted icon, and can
 * be shown or hidden with a scale-and-fade animation. setCardShown sets the shown flag at once,
 * before any animation finishes. The end listener reads that flag, so the latest call decides the
 * final visibility. Icon padding and tint are kept in fields and applied when the icon view is
 * first created, which is why XML reads them before the icon.
 */
package com.zalbevia.pico.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.zalbevia.picocromocon.R;

public final class CircleCard extends CardView {
    private TintImageView iconView;
    private int iconPadding = 0;
    private int iconTint = Color.WHITE;

    /**
     * Holds the target state, not the current look: it changes before an animated hide has
     * completed.
     */
    private boolean visible = true;

    public CircleCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleCard);

        // Icon padding
        if (attributes.hasValue(1)) {
            iconPadding = attributes.getDimensionPixelSize(1, 0);
        }

        // Icon tint
        if (attributes.hasValue(2)) {
            iconTint = attributes.getColor(2, 0);
        }

        // Icon
        if (attributes.hasValue(0)) {
            setIcon(attributes.getResourceId(0, 0));
        }

        attributes.recycle();
    }

    private void setIconPadding(int pad) {
        iconPadding = pad;

        if (iconView != null) {
            iconView.setPadding(pad, pad, pad, pad);
        }
    }

    public final boolean isCardShown() {
        return visible;
    }

    public final void setCardShown(boolean show, boolean animate) {
        visible = show;

        // Target for alpha and both scales: 1 shows the card at full size, and 0 shrinks it to
        // nothing.
        float v = visible ? 1F : 0F;

        if (animate) {
            // Make sure it's visible
            if (visible) {
                // Made visible up front so that growing from GONE can be seen. Hiding waits until
                // the animation ends before going GONE.
                setVisibility(VISIBLE);
            }

            animate()
                    .alpha(v)
                    .scaleX(v)
                    .scaleY(v)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Reads the field rather than show, so if a later call changed visible
                            // in the meantime, that newer target wins.
                            setVisibility(visible ? VISIBLE : GONE);
                        }
                    });
        } else {
            // A running animation is cancelled so it can't drive alpha and scale away afterwards.
            // Alpha and scale jump to the target, so a later animated show grows from 0.
            animate().cancel();
            setAlpha(v);
            setScaleX(v);
            setScaleY(v);

            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        // Below Lollipop the radius is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // A zero width is skipped, so a collapsed card is not given radius 0.
        if (w > 0) {
            // Half the smaller side: a 56 by 56 card gets radius 28, a full circle.
            setRadius(Math.min(w, h) / 2f);
        }
    }

    public final void setIcon(int drawable) {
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

        // White counts as no tint. Without an icon view the tint is only stored, and setIcon
        // applies it.
        if (iconView == null) {
            return;
        }
        if (iconTint != Color.WHITE) {
            iconView.setTintColor(color);
        } else {
            iconView.clearColorFilter();
        }
    }
}
