/*
 * Holds one color and animates it to a target over 200 ms. Each frame it notifies an optional
 * listener, which reads the current value through getColor.
 */
package com.zalbevia.pico.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

public final class ColorAnimator {

	public interface OnColorChangeListener {
		void onColorChanged();
	}

	private int color;
	private ValueAnimator animator;
	private OnColorChangeListener colorListener;

	public ColorAnimator(int startColor) {
		this.color = startColor;
	}

	public final void animateTo(int endColor) {
		if (animator != null) {
			// Cancelling a running animation makes the new one start from the in-between color
			// reached so far, instead of jumping.
			animator.cancel();
		}

		// ArgbEvaluator interpolates each channel, alpha included.
		animator = ValueAnimator.ofObject(new ArgbEvaluator(), color, endColor);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				color = (int) animation.getAnimatedValue();
				if (colorListener != null) {
					colorListener.onColorChanged();
				}
			}
		});
		animator.start();
	}

	public final int getColor() {
		return color;
	}

	public final void setColorListener(OnColorChangeListener listener) {
		this.colorListener = listener;
	}

}
