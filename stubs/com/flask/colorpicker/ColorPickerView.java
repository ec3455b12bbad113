// Stand-in for the colour picker library's picker view: a grid of tappable colour swatches (no wheel).
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {
    /** Wheel type; every type shows the same swatch grid. */
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final float[][] STEPS = {{0.3f, 1f}, {0.6f, 1f}, {1f, 1f}, {1f, 0.7f}, {1f, 0.4f}};
    private static final int[] GREYS = {Color.WHITE, 0xFFC0C0C0, 0xFF808080, 0xFF404040, Color.BLACK};

    private final View preview;
    private View selectedSwatch;
    private int selectedColor;
    private OnColorSelectedListener listener;

    /** density hues (columns) times five lightness steps, a row of greys, and the initial colour. */
    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(16), dp(8), dp(16), dp(8));
        // density becomes a column count clamped to 4..24 (for example, 12 gives five rows of 12
        // hues, then the greys), whereas the library uses it for how finely its wheel is drawn.
        int cols = Math.max(4, Math.min(density, 24));
        selectedColor = initialColor;
        preview = new View(context);
        preview.setContentDescription("selected colour");
        preview.setBackgroundColor(initialColor);
        LayoutParams previewParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(32));
        previewParams.bottomMargin = dp(8);
        addView(preview, previewParams);

        List<Integer> colours = new ArrayList<>();
        for (float[] step : STEPS) {
            for (int i = 0; i < cols; i++) {
                colours.add(hsv(360f * i / cols, step[0], step[1]));
            }
        }
        for (int grey : GREYS) {
            colours.add(grey);
        }
        if (!colours.contains(initialColor)) {
            colours.add(initialColor);
        }

        LinearLayout row = null;
        for (int i = 0; i < colours.size(); i++) {
            if (i % cols == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
            }
            final int colour = colours.get(i);
            View swatch = new View(context);
            swatch.setTag(colour);
            swatch.setContentDescription(String.format("#%08X", colour));
            swatch.setBackground(swatchBackground(colour, false));
            swatch.setOnClickListener(v -> select(v, colour, true));
            row.addView(swatch, cell());
            if (selectedSwatch == null && colour == initialColor) {
                select(swatch, colour, false);
            }
        }
        while (row.getChildCount() < cols) {
            row.addView(new View(context), cell());
        }
    }

    public void setOnColorChangedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void select(View swatch, int colour, boolean notify) {
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
            selectedSwatch.setBackground(swatchBackground((Integer) selectedSwatch.getTag(), false));
        }
        selectedSwatch = swatch;
        selectedColor = colour;
        swatch.setSelected(true);
        swatch.setBackground(swatchBackground(colour, true));
        preview.setBackgroundColor(colour);
        if (notify && listener != null) {
            listener.onColorSelected(colour);
        }
    }

    private GradientDrawable swatchBackground(int colour, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(colour);
        boolean light = Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114 > 128000;
        d.setStroke(selected ? dp(3) : dp(1), selected ? (light ? Color.BLACK : Color.WHITE) : 0x40000000);
        return d;
    }

    private LayoutParams cell() {
        LayoutParams p = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        p.setMargins(dp(1), dp(1), dp(1), dp(1));
        return p;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** HSV (hue in degrees) to an opaque colour, in plain Java. */
    private static int hsv(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
        float m = v - c;
        float r = 0, g = 0, b = 0;
        switch ((int) (h / 60f) % 6) {
            case 0: r = c; g = x; break;
            case 1: r = x; g = c; break;
            case 2: g = c; b = x; break;
            case 3: g = x; b = c; break;
            case 4: r = x; b = c; break;
            default: r = c; b = x; break;
        }
        return Color.rgb(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }
}
