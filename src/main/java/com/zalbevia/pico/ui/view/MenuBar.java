/*
 * Top bar with a menu button, a close button and an optional logo image. setCloseAlpha cross-fades
 * the two buttons from a progress value, sliding the menu button out and growing the close button
 * in.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbevia.picocromocon.R;

public final class MenuBar extends FrameLayout {
    private final View menuButton, closeButton;

    public MenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_bar, this, true);

        menuButton = findViewById(R.id.btnMenu);
        closeButton = findViewById(R.id.btnClose);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MenuBar);

        // Show/Hide logo
        findViewById(R.id.imgPalette).setVisibility(
                (attributes.getBoolean(0, false)) ? VISIBLE : GONE
        );

        attributes.recycle();
    }

    public final void setCloseAlpha(float alpha) {
        // Menu alpha falls from 1 at progress 0 to 0 at 0.5. Close alpha rises from 0 at 0.25 to 1
        // at 0.75, so the two briefly overlap.
        menuButton.setAlpha(1F - (alpha * 2));
        closeButton.setAlpha((alpha * 2) - 0.5F);

        // The menu button moves left by its own width times the progress: a 48 px button shifts 24
        // px at 0.5.
        menuButton.setTranslationX(-menuButton.getWidth() * alpha);
        closeButton.setScaleX(alpha);
        closeButton.setScaleY(alpha);
    }

    public final void setOnMenuClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }
}
