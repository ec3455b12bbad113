// Stand-in for the colour picker library's colour-selected listener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    /** Called when the user taps a colour. */
    void onColorSelected(int selectedColor);
}
