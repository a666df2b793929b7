/*
 * Draws a battery icon: a rounded outline with a terminal nub on top, filled from the bottom in
 * proportion to a charge level, plus a question mark when the level is unknown. onSizeChanged
 * builds the outline path and measures the glyph, and onDraw reuses both, so drawing relies on a
 * size change having happened first. setPercent and setCharging store state and post a redraw.
 * Charging overrides the level with a full fill in the charging color.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalbevia.pico.util.DisplayUtils;
import com.zalbevia.picocromocon.R;

public final class BatteryView extends View {
    private final Paint paint = new Paint();
    private final float borderWidth;
    private final int borderColor;
    private final int chargingColor;
    private final int highColor;
    private final int lowColor;

    private final Rect textBounds = new Rect();
    /**
     * Outline shared by the fill and the border. It is rebuilt on every size change and stays null
     * until the first one.
     */
    private Path path;

    private boolean charging;
    /**
     * -1 means unknown, and onDraw then adds the question mark. drawLevel still runs with it:
     * factor becomes 1.01, so the clip starts below the view and nothing is filled.
     */
    private int percent = -1;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtils.dpToPx(context, 10f));

        borderColor = ContextCompat.getColor(context, R.color.battery_border);
        chargingColor = ContextCompat.getColor(context, R.color.battery_charging);
        highColor = ContextCompat.getColor(context, R.color.battery_high);
        lowColor = ContextCompat.getColor(context, R.color.battery_low);

        borderWidth = getResources().getDimensionPixelOffset(R.dimen.battery_border_width);
    }

    /**
     * Insets the outline by half the border width on each side, so the stroke, which is centered
     * on the path, stays inside the view.
     */
    private Path buildOutlinePath() {
        return buildRoundedPath(
                borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2
        );
    }

    private Path buildRoundedPath(float left, float top, float right, float bottom) {
        // Corner size scales with the height. For bottom 100 and right 60, bevel is 5, radius 10
        // and the nub's half length 15, so the nub runs from x 20 to 40.
        final float bevel = bottom / 20f;
        final float radius = bevel * 2;
        final float buttonHalfLength = ((right - radius) - (right / 3f)) / 2;
        final float posButtonLeft = bevel + buttonHalfLength;
        final float posButtonRight = right - bevel - buttonHalfLength;

        Path path = new Path();
        RectF bounds = new RectF();

        // The body starts marginTop below top, and only the nub reaches up to top. For bottom 100
        // that gap is about 6.7 px.
        float marginTop = bottom / 15f;

        // Draw Top
        path.moveTo(left + bevel, top + marginTop);
        path.lineTo(posButtonLeft, top + marginTop);
        path.lineTo(posButtonLeft, top);
        path.lineTo(posButtonRight, top);
        path.lineTo(posButtonRight, top + marginTop);
        path.lineTo(right - bevel, top + marginTop);

        // Draw Top Right
        bounds.left = right - radius;
        bounds.top = top + marginTop;
        bounds.right = right;
        bounds.bottom = bounds.top + radius;
        // arcTo first draws a line from the current point to the arc start. Each arc then turns
        // one corner clockwise through 90 degrees, beginning at -90, which is the top of the oval.
        path.arcTo(bounds, -90, 90);

        // Draw Right
        path.lineTo(right, bottom - bevel);

        // Draw Bottom Right
        bounds.left = right - radius;
        bounds.top = bottom - radius;
        bounds.right = right;
        bounds.bottom = bottom;
        path.arcTo(bounds, 0, 90);

        // Draw Bottom
        path.lineTo(left + bevel, bottom);

        // Draw Bottom Left
        bounds.left = left;
        bounds.top = bottom - radius;
        bounds.right = left + radius;
        bounds.bottom = bottom;
        path.arcTo(bounds, 90, 90);

        // Draw Left
        path.lineTo(left, top + marginTop + bevel);

        // Draw Top Left
        bounds.left = left;
        bounds.top = top + marginTop;
        bounds.right = left + radius;
        bounds.bottom = bounds.top + radius;
        path.arcTo(bounds, 180, 90);

        return path;
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);

        // drawLevel restores the canvas after its partial clip, so the border covers the full view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawPath(path, paint);
    }

    private void drawLevel(Canvas canvas) {
        // Charging always shows a full bar. Otherwise a level of 30 or more uses the high color,
        // and anything below uses the low color.
        int value = charging ? 100 : percent;
        int color = charging ? chargingColor : (value >= 30) ? highColor : lowColor;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // factor is the share of the height left empty. At 40 percent it is 0.6, so on a 100 px
        // view the clip keeps y 60 to 100.
        float factor = 1f - (value / 100f);

        // save and restore keep the partial clip from limiting the border, which is drawn
        // afterwards.
        canvas.save();
        canvas.clipRect(0, getHeight() * factor, getWidth(), getHeight());
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawUnknown(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);

        // Subtracting the glyph's vertical center, measured in onSizeChanged, puts the middle of
        // the mark at the view's center rather than its baseline.
        canvas.drawText("?", getWidth() / 2f, getHeight() / 2f - textBounds.exactCenterY(), paint);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The fill is drawn first and the border on top of it, then the unknown mark over both.
        drawLevel(canvas);
        drawBorder(canvas);

        // Check if no percent available
        if (percent < 0) {
            drawUnknown(canvas);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        path = buildOutlinePath();

        // Cache some info
        paint.getTextBounds("?", 0, 1, textBounds);
    }

    public final void setCharging(boolean charging) {
        this.charging = charging;
        // postInvalidate lets these setters be called from any thread.
        postInvalidate();
    }

    public final void setPercent(int percent) {
        this.percent = percent;
        postInvalidate();
    }
}
