/*
 * Radio button that, at XML inflation, takes the asset path from the customFont attribute of
 * CustomFontFamily and sets that font as its typeface. When no path is given or loading throws,
 * the default typeface is kept.
 */
package com.prilavex.nightclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.prilavex.nightclock.R;

public final class CustomeRadioButton extends AppCompatRadioButton {

    public CustomeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyCustomFont(Context context, AttributeSet attrs){

        // Only an XML-inflated view has an attribute set, so a null attrs skips the font setup.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomFontFamily);

            String fontName = attributeArray.getString(R.styleable.CustomFontFamily_customFont);
            if (fontName != null) {
                try {
                    // Any exception from createFromAsset, such as a missing file, is caught and
                    // printed, so the button is still created with the default font.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Recycling happens after the font attempt on every path where the array was obtained.
            attributeArray.recycle();
        }

    }
}
