/*
 * Text view that sets its typeface to the font asset at fonts/OpenSans-Regular.ttf. Each
 * constructor lets the superclass finish setup before applyFont runs.
 */
package com.lormelia.prontorider.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansRegularTextView extends TextView
{
    public OpenSansRegularTextView(Context context)
    {
        super(context);
        applyFont();
    }
    public OpenSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public OpenSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Skipped in a layout-editor preview, where isInEditMode is true, so the preview keeps the
        // default typeface.
        if (!isInEditMode()) {

            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
        }
    }
}
