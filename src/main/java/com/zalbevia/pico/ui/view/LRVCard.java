/*
 * Card showing a percentage with two decimals, which can count up or down to a new value over half
 * a second. The value field tracks the last number shown, so a new animation starts from wherever
 * the cancelled one stopped.
 */
package com.zalbevia.pico.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

public final class LRVCard extends FrameLayout {
    private final TextView valueView;
    private float value;
    private ValueAnimator animator;

    public LRVCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.card_lrv, this, true);

        valueView = findViewById(R.id.lblValue);
    }

    private void setValue(float value) {
        // Formats with two decimals in the default locale: 12.5 becomes 12.50%, or 12,50% in a
        // locale that uses a comma.
        String text = String.format("%.2f", value) + "%";

        valueView.setText(text);
    }

    public final void animateValue(float value, boolean animate) {
        // Cancel any current animation
        if (animator != null) {
            animator.cancel();
        }

        if (animate) {
            // Starts from the last value shown, which is 0 before any call.
            animator = ValueAnimator.ofFloat(this.value, value);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LRVCard.this.value = (Float) animation.getAnimatedValue();

                    setValue(LRVCard.this.value);
                }
            });
            animator.start();
        } else {
            this.value = value;
            setValue(value);
        }
    }
}
