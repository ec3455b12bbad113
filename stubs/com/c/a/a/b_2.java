// Stand-in for the colour picker library's dialog builder: a dialog with a swatch grid in which a colour can be chosen.
package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import com.c.a.c_2;
import com.c.a.e;

public class b_2 {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 12;
    private e changeListener;
    private String okText;
    private a_2 okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private b_2(Context context) { this.context = context; }

    public static b_2 a(Context context) { return new b_2(context); }

    /** Title. */
    public b_2 a(String title) { this.title = title; return this; }

    /** Initial colour, selected when the dialog opens. */
    public b_2 a(int initialColor) { this.initialColor = initialColor; return this; }

    /** Wheel type: accepted, but every type shows the same swatch grid. */
    public b_2 a(c_2.a_2 wheelType) { return this; }

    /** Density: the number of hues (columns) in the grid. */
    public b_2 b(int density) { this.density = density; return this; }

    /** Called each time a swatch is tapped. */
    public b_2 a(e listener) { this.changeListener = listener; return this; }

    /** Positive button: gets the selected colour. */
    public b_2 a(String text, a_2 listener) { this.okText = text; this.okListener = listener; return this; }

    /** Negative button. */
    public b_2 a(String text, DialogInterface.OnClickListener listener) { this.cancelText = text; this.cancelListener = listener; return this; }

    /** Build the dialog (the caller shows it). */
    public AlertDialog a() {
        final c_2 picker = new c_2(context, initialColor, density);
        picker.setOnColorChangedListener(changeListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(picker);
        if (okText != null) {
            builder.setPositiveButton(okText, (dialog, which) -> {
                if (okListener != null) {
                    int colour = picker.getSelectedColor();
                    okListener.a(dialog, colour, new Integer[] {colour});
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        return builder.create();
    }
}
