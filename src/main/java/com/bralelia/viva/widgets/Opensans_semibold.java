/*
 * A TextView that applies the shared VivaApplication.Fonts.OPENSANS_SEMIBOLD typeface from each of
 * its three constructors. It shows that font whether it is inflated from layout XML, given a
 * style, or created in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

public class Opensans_semibold extends TextView {

    public Opensans_semibold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public Opensans_semibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public Opensans_semibold(Context context) {
        super(context);
        setCustomTextStyle();
    }

    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.OPENSANS_SEMIBOLD);

    }
}
