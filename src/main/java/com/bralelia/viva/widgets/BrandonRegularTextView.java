/*
 * A TextView that applies the shared VivaApplication.Fonts.Brandon_Grotesque_Regular typeface from
 * each of its three constructors. It shows that font whether it is inflated from layout XML, given
 * a style, or created in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

public class BrandonRegularTextView extends TextView {

    public BrandonRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public BrandonRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public BrandonRegularTextView(Context context) {
        super(context);
        setCustomTextStyle();
    }

    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.Brandon_Grotesque_Regular);

    }
}
