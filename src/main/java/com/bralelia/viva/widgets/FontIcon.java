/*
 * Gives every instance the icon typeface held by VivaApplication.Fonts, whichever constructor
 * inflates it, so that glyph characters set as its text draw as icons.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

/**
 * Shows icon glyphs through the FONT_ICON typeface, from XML or from code.
 */
public class FontIcon extends TextView {

    public FontIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public FontIcon(Context context) {
        super(context);
        setCustomTextStyle();
    }

    /**
     * This runs after the superclass constructor, so it replaces any typeface set through XML
     * attributes.
     */
    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.FONT_ICON);
    }
}
