/*
 * Edit-text widget that swaps its typeface for the font asset at fonts/OpenSans-Regular.ttf. Each
 * of the three constructors first lets the superclass apply XML attributes and style, then calls
 * applyFont.
 */
package com.lormelia.prontorider.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OpenSansRegularEditText extends AppCompatEditText
{
    public OpenSansRegularEditText(Context context)
    {
        super(context);
        applyFont();
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // isInEditMode is true in a layout-editor preview, so the preview skips the asset and
        // keeps the default typeface.
        if (!isInEditMode()) {

            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }
}
