/*
 * A TextView whose three standard constructors set the FONT_ICON_SECOND typeface through
 * setRegularFont, which is public so callers can apply it again. The constructor taking isBold
 * ignores the flag and sets no typeface. The setOnTouchListener overload that takes an
 * OnClickListener has an empty body.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralelia.viva.app.VivaApplication;

public class FontIconSecond extends TextView {

    public FontIconSecond(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRegularFont();
    }

    public FontIconSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRegularFont();
    }

    public FontIconSecond(Context context) {
        super(context);
        setRegularFont();
    }

    public FontIconSecond(Context context, boolean isBold) {
        super(context);
    }

    public void setRegularFont() {
        setTypeface(VivaApplication.Fonts.FONT_ICON_SECOND);
    }

    public void setOnTouchListener(View.OnClickListener onClickListener) {
    }
}
