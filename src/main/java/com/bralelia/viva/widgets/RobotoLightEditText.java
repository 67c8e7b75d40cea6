/*
 * Every constructor ends by applying the light Roboto typeface from VivaApplication.Fonts, so the
 * editable text looks the same whether the field is inflated or built in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralelia.viva.app.VivaApplication;

/**
 * An edit field in ROBOTO_LIGHT, from XML or from code.
 */
public class RobotoLightEditText extends EditText {

    public RobotoLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public RobotoLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public RobotoLightEditText(Context context) {
        super(context);
        setCustomTextStyle();
    }

    /**
     * This is called after the superclass constructor, so it wins over any typeface given in XML
     * attributes.
     */
    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.ROBOTO_LIGHT);
    }
}
