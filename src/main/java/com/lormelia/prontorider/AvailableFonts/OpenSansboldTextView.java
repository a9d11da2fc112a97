/*
 * Text view that sets its typeface to the font asset at fonts/OpenSans-Bold.ttf after the
 * superclass constructor has applied attributes and style.
 */
package com.lormelia.prontorider.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansboldTextView extends TextView
{
    public OpenSansboldTextView(Context context)
    {
        super(context);
        applyFont();
    }
    public OpenSansboldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public OpenSansboldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // A layout-editor preview (isInEditMode true) skips the asset load and keeps the default
        // typeface.
        if (!isInEditMode()) {

            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
        }
    }
}
