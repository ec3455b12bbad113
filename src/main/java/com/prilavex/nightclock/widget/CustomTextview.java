/*
 * Text view that applies a font from assets, chosen by the customFont attribute of
 * CustomFontFamily, while it is inflated. The lookup happens only in this constructor; a missing
 * attribute or a load error leaves the default typeface.
 */
package com.prilavex.nightclock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prilavex.nightclock.R;

public final class CustomTextview extends AppCompatTextView {

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyCustomFont(Context context, AttributeSet attrs){

        // When attrs is null, as when built directly in code, no attribute can be read and the
        // font is left unchanged.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomFontFamily);

            String fontName = attributeArray.getString(R.styleable.CustomFontFamily_customFont);
            if (fontName != null) {
                try {
                    // The attribute value is used as an asset path. If loading fails, the
                    // exception is printed and the view keeps its current typeface.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returned to the pool after the font attempt, on both the success and failure paths.
            attributeArray.recycle();
        }

    }
}
