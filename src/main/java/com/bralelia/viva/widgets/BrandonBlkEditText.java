/*
 * An EditText that applies the shared VivaApplication.Fonts.BRANDON_BLK typeface from each of its
 * three constructors. It shows that font whether it is inflated from layout XML, given a style, or
 * created in code.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralelia.viva.app.VivaApplication;

public class BrandonBlkEditText extends EditText {

    public BrandonBlkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTextStyle();
    }

    public BrandonBlkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTextStyle();
    }

    public BrandonBlkEditText(Context context) {
        super(context);
        setCustomTextStyle();
    }

    private void setCustomTextStyle() {
        setTypeface(VivaApplication.Fonts.BRANDON_BLK);

    }
}
