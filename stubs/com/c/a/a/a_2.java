// Stand-in for the colour picker library's OK-button listener.
package com.c.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
