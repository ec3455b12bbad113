/*
 * Check box that loads the typeface named by the customFont attribute from the app's assets during
 * XML inflation. It keeps the default font when that attribute is missing or the asset fails to
 * load.
 */
package com.prilavex.nightclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.prilavex.nightclock.R;

public final class CustomCheckBox extends AppCompatCheckBox {

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyCustomFont(Context context, AttributeSet attrs){

        // Constructed from code, attrs is null and the font step is skipped entirely.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomFontFamily);

            String fontName = attributeArray.getString(R.styleable.CustomFontFamily_customFont);
            if (fontName != null) {
                try {
                    // Looks up the asset by the attribute's value, for example a path such as
                    // fonts/x.ttf. Any exception from loading is caught and printed, so inflation
                    // continues with the default font.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The TypedArray goes back to its pool here, whether or not a font was set.
            attributeArray.recycle();
        }

    }
}
