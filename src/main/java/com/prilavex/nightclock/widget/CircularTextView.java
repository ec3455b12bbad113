/*
 * Paints a filled circle behind the view's text, then a second circle inset by strokeWidth pixels,
 * so the outer color shows as a ring of that width. The outer circle uses strokecolor and the
 * inner circle uses solidcolor. Both colors and the width start at 0, and a color of 0 is
 * transparent, so nothing shows until they are set. Only setsolidcolor calls invalidate; other
 * setters take effect at the next redraw.
 */
package com.prilavex.nightclock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public final class CircularTextView extends AppCompatTextView {

    private Float strokeWidth = 0.0F;
    private Integer strokecolor= 0;
    private Integer solidcolor= 0;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        Paint strokePaint = new Paint();
        strokePaint.setColor(solidcolor.intValue());
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint solidPaint = new Paint();
        solidPaint.setColor(strokecolor.intValue());
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // Uses the larger side as the diameter. For example, a 80x120 view gets diameter 120 and
        // radius 60; setting both sides to 120 makes the view square, and the circles are centred
        // at (60, 60).
        int diameter = ((h > w) ? h : w);
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, solidPaint);
        // The inner circle's radius is the radius minus strokeWidth in pixels. For example, radius
        // 60 and width 6 give an inner radius of 54, leaving a 6 px ring in the outer color.
        canvas.drawCircle(radius, radius, radius - strokeWidth, strokePaint);

        // The superclass draws the text after the circles, so the text sits on top of them.
        super.draw(canvas);
    }

    public final Integer getSolidColorValue() {
        return this.solidcolor;
    }

    public final Float getStrokeWidth() {
        return this.strokeWidth;
    }

    public final Integer getStrokecolor() {
        return this.strokecolor;
    }

    public final void setSolidColor(Integer color) {
        this.solidcolor = color;
    }

    /** Sets the stroke width in dp, converted to pixels. */
    public final void setStrokeWidth(int dp) {
        // Converts dp to pixels using the display density. For example, 3 dp at density 2.0
        // becomes 6.0 px, which is what draw subtracts from the radius.
        this.strokeWidth = dp * this.getResources().getDisplayMetrics().density;
    }

    public final void setStrokeWidth(Float width) {
        this.strokeWidth = width;
    }

    public final void setStrokecolor(Integer color) {
        this.strokecolor = color;
    }

    public final void setsolidcolor(int c) {
        this.solidcolor = c;
        invalidate();
    }

    public final void setstrokecolor(int c) {
        this.strokecolor = c;
    }

}
