/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled, and it starts enabled.
 * While disabled, onInterceptTouchEvent and onTouchEvent return false without calling the base
 * class, so touches neither turn pages nor are consumed.
 */
package com.bralelia.viva.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean b) {
        isPagingEnabled = b;
    }
}
