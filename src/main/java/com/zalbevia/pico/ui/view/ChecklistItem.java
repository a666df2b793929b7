/*
 * Checklist row that inflates a card, icon, label and check mark into itself and configures them
 * from XML attributes. The check mark's visibility is the checked state: setChecked shows or
 * removes it, and isChecked reads it back. Disabling the row also disables the card and dims it.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

public final class ChecklistItem extends FrameLayout {
    public final RoundedLayout card;
    public final ImageView icon, check;

    public final TextView label;

    public ChecklistItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
                .inflate(R.layout.item_checklist, this, true);

        card = findViewById(R.id.card);
        icon = findViewById(R.id.icon);
        label = findViewById(R.id.lblText);
        check = findViewById(R.id.imgCheck);

        // Indices follow the order of R.styleable.ChecklistItem. Reordering that array shifts every
        // lookup below.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ChecklistItem);

        // Icon
        if (attributes.hasValue(0)) {
            icon.setImageResource(
                    attributes.getResourceId(0, 0)
            );
        }

        // Icon gravity
        if (attributes.hasValue(1)) {
            // Any value for this attribute switches the icon to bottom center; the value itself is
            // never read. The cast requires the icon's parent in item_checklist to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            icon.setLayoutParams(lp);
        }

        // Text
        if (attributes.hasValue(2)) {
            label.setText(attributes.getString(2));
        }

        // Returns the TypedArray to the system pool. It must not be read after this.
        attributes.recycle();
    }

    public final boolean isChecked() {
        // GONE and INVISIBLE both read as unchecked.
        return (check.getVisibility() == VISIBLE);
    }

    public final void setChecked(boolean checked) {
        check.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        card.setEnabled(enabled);
        // A disabled card drops to 70 percent opacity, while the row itself keeps full alpha.
        card.setAlpha(enabled ? 1F : 0.7F);
    }
}
