/*
 * Edit text that sets its typeface from the asset file named in the CustomFontFamily customFont
 * XML attribute. It does this only once, in the constructor, and falls back silently to the
 * default font on any failure.
 */
package com.prilavex.nightclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.prilavex.nightclock.R;

public final class CustomEdittext extends AppCompatEditText {

    public CustomEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyCustomFont(Context context, AttributeSet attrs){

        // There is no styled attribute to read without an XML attribute set, so this step is
        // skipped for views created in code.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomFontFamily);

            String fontName = attributeArray.getString(R.styleable.CustomFontFamily_customFont);
            if (fontName != null) {
                try {
                    // createFromAsset throws if the path is wrong. That exception is caught and
                    // logged, so a bad attribute value does not stop the layout from inflating.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Released after the read regardless of the outcome, since obtained TypedArrays must
            // be recycled.
            attributeArray.recycle();
        }

    }
}
