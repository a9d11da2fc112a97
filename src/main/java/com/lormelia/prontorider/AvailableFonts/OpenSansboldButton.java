/*
 * Button that loads the font asset at fonts/OpenSans-Bold.ttf after superclass setup in every
 * constructor, and dims itself while disabled.
 */
package com.lormelia.prontorider.AvailableFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class OpenSansboldButton extends Button
{
    public OpenSansboldButton(Context context) {
        super(context);
        applyFont();
    }

    public OpenSansboldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public OpenSansboldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Not run in a layout-editor preview, so the preview shows the default typeface.
        if (!isInEditMode()) {

            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf"));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha follows every enable change: a disabled button draws at 30% opacity and an enabled
        // one at full opacity.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
