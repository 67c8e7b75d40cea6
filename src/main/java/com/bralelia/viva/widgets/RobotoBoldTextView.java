/*
 * Every constructor ends by applying the bold Roboto typeface held by VivaApplication.Fonts, so
 * the view looks the same whether it is inflated from a layout or built in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

/**
 * Shows text in ROBOTO_BOLD, from XML or from code.
 */
public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public RobotoBoldTextView(Context context) {
        super(context);
        setCustomTextStyle();
    }

    /**
     * This is called after the superclass constructor, so it overrides any typeface given in XML
     * attributes.
     */
    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.ROBOTO_BOLD);
    }
}
