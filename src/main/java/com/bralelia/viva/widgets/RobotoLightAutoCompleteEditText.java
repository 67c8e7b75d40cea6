/*
 * An AutoCompleteTextView that applies the shared VivaApplication.Fonts.OPENSANS_LIGHT typeface
 * from each of its three constructors. It keeps that font whether it is inflated from layout XML,
 * given a style, or created in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.bralelia.viva.app.VivaApplication;

public class RobotoLightAutoCompleteEditText extends AutoCompleteTextView {

    public RobotoLightAutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public RobotoLightAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public RobotoLightAutoCompleteEditText(Context context) {
        super(context);
        setCustomTextStyle();
    }

    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.OPENSANS_LIGHT);
    }
}
