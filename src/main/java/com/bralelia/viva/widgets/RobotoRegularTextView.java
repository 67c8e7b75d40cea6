/*
 * Every constructor ends by applying the regular Roboto typeface from VivaApplication.Fonts, so
 * the label looks the same whether it is inflated from a layout or created in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

/**
 * Shows text in ROBOTO_REGULAR, from XML or from code.
 */
public class RobotoRegularTextView extends TextView {

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public RobotoRegularTextView(Context context) {
        super(context);
        setCustomTextStyle();
    }

    /**
     * This is called after the superclass constructor, so it overrides any typeface set through
     * XML attributes.
     */
    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.ROBOTO_REGULAR);
    }
}
