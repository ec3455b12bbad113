// Stand-in for the colour picker library's dialog builder: a dialog with a swatch grid in which a colour can be chosen.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 12;
    private OnColorSelectedListener changeListener;
    private String okText;
    private ColorPickerClickListener okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private ColorPickerDialogBuilder(Context context) { this.context = context; }

    public static ColorPickerDialogBuilder with(Context context) { return new ColorPickerDialogBuilder(context); }

    public ColorPickerDialogBuilder setTitle(String title) { this.title = title; return this; }

    /** Initial colour, selected when the dialog opens. */
    public ColorPickerDialogBuilder initialColor(int initialColor) { this.initialColor = initialColor; return this; }

    /** Wheel type: accepted, but every type shows the same swatch grid. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) { return this; }

    /** Density: the number of hues (columns) in the grid. */
    public ColorPickerDialogBuilder density(int density) { this.density = density; return this; }

    /** Called each time a swatch is tapped. */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) { this.changeListener = listener; return this; }

    /** Positive button: gets the selected colour. */
    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) { this.okText = text; this.okListener = listener; return this; }

    /** Negative button. */
    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) { this.cancelText = text; this.cancelListener = listener; return this; }

    /** The caller shows it. */
    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context, initialColor, density);
        picker.setOnColorChangedListener(changeListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(picker);
        if (okText != null) {
            builder.setPositiveButton(okText, (dialog, which) -> {
                if (okListener != null) {
                    int colour = picker.getSelectedColor();
                    // allColors carries only the chosen colour, whereas the library passes one
                    // entry per colour slot.
                    okListener.onClick(dialog, colour, new Integer[] {colour});
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        return builder.create();
    }
}
