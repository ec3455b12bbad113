// Stand-in for the colour picker library's colour-changed listener.
package com.c.a;

public interface e {
    /** Called when the user taps a colour. */
    void a(int newColor);
}
