/*
 * Image view preset to a chevron drawable tinted with a divider color, so layouts only need to
 * declare it.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalbevia.picocromocon.R;

public final class ArrowView extends TintImageView {

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.drawable.ic_chevron_right);
        setTintColorResource(R.color.divider_2_dark);
    }
}
