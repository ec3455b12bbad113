/*
 * Button that, when inflated from XML, reads the customFont attribute of the CustomFontFamily
 * styleable and applies that asset font as its typeface. If the attribute is absent or the font
 * can't be loaded, the default typeface stays.
 */
package com.prilavex.nightclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.prilavex.nightclock.R;

public final class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyCustomFont(Context context, AttributeSet attrs){

        // attrs is null when the view is built in code, so no font is applied then.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomFontFamily);

            String fontName = attributeArray.getString(R.styleable.CustomFontFamily_customFont);
            if (fontName != null) {
                try {
                    // fontName is a path inside the APK's assets. A bad path throws, and the stack
                    // trace is printed instead of the error escaping the constructor.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Recycled on every path where it was obtained, including after a font failure,
            // because TypedArray instances are pooled.
            attributeArray.recycle();
        }

    }
}
