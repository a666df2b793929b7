package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

/**
 * Row with title, subtitle, arrow and divider, configured from R.styleable.LineItem. Attributes are
 * read out of index order. Arrow (0) and divider (2) default to visible when their attribute is
 * absent.
 */
public final class LineItem extends FrameLayout {
    public final ArrowView arrow;

    private final TextView titleView, subtitleView;
    private final View divider;

    public LineItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_line, this, true);

        titleView = findViewById(R.id.lblTitle);
        subtitleView = findViewById(R.id.lblSubtitle);
        arrow = findViewById(R.id.arrow);
        divider = findViewById(R.id.div);

        // Indices follow R.styleable.LineItem: 0 arrow, 1 divider color, 2 show divider, 3 to 5
        // subtitle, 6 to 8 title.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LineItem);

        // Arrow
        arrow.setVisibility(attributes.getBoolean(0, true) ? VISIBLE : GONE);

        // Line Title
        if (attributes.hasValue(6)) {
            setTitle(attributes.getString(6));
        }

        // Line Title color
        if (attributes.hasValue(7)) {
            setTitleColor(attributes.getColor(7, 0));
        }

        // Line text size
        if (attributes.hasValue(8)) {
            // getDimensionPixelSize already returns pixels. COMPLEX_UNIT_PX stops the size from
            // being scaled a second time.
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(
                            8, 0
                    )
            );
        }

        // Line Divider color
        if (attributes.hasValue(1)) {
            setDividerColor(attributes.getColor(1, 0));
        }

        // Show divider
        divider.setVisibility(
                attributes.getBoolean(
                        2, true) ? VISIBLE : GONE
        );

        // Line Subtitle
        if (attributes.hasValue(3)) {
            setSubtitle(attributes.getString(3));
        }

        // Line subtitle color
        if (attributes.hasValue(4)) {
            setSubtitleColor(attributes.getColor(4, 0));
        }

        // Line subtitle size
        if (attributes.hasValue(5)) {
            // Pixels, for the same reason as the title size.
            subtitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    attributes.getDimensionPixelSize(5, 0)
            );
        }

        attributes.recycle();
    }

    public final void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * Takes a CharSequence so styled text is kept. setTitle accepts only a String.
     */
    public final void setSubtitle(CharSequence text) {
        subtitleView.setText(text);
    }

    public final void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
