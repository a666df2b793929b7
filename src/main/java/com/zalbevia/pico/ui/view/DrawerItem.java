/*
 * Drawer row with an icon and a label, configured from the platform src and text attributes rather
 * than a custom styleable, and dimmed when disabled.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

public final class DrawerItem extends FrameLayout {
    private final TextView label;
    private final ImageView icon;

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_drawer, this, true);

        icon = findViewById(R.id.img);
        label = findViewById(R.id.lblName);

        // Each attribute's index is its position in this array: 0 is src, 1 is text.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.src, android.R.attr.text
        });

        // Icon
        if (attributes.hasValue(0)) {
            icon.setImageDrawable(attributes.getDrawable(0));
        }

        // Text
        if (attributes.hasValue(1)) {
            label.setText(attributes.getString(1));
        }

        attributes.recycle();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A disabled row drops to 30 percent opacity.
        setAlpha(enabled ? 1F : 0.3F);
    }
}
