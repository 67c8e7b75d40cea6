/*
 * A tutorial circle-layout item that reports clicks and focus changes to its hosting context.
 * Every constructor runs initialize. initialize casts the context to EventListner, so the context
 * must implement it. A click sends eventposition(false, index). Gaining focus records the index in
 * DataHolder.FOCUS before sending eventposition(true, index).
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.util.AttributeSet;

import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.circleview.TutorialCircularLayoutItem;
import com.bralelia.viva.interfaces.EventListner;
import com.bralelia.viva.utils.DataHolder;

public class TutorialMyCircleLayoutItem extends TutorialCircularLayoutItem {
    EventListner mEventListner;

    public TutorialMyCircleLayoutItem(Context context) {
        super(context);
        initialize(context);
    }

    public TutorialMyCircleLayoutItem(Context context, TutorialCircleLayout circleLayout) {
        super(context, circleLayout);
        initialize(context);
    }

    public TutorialMyCircleLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TutorialMyCircleLayoutItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize(Context mContext) {
        // Throws ClassCastException if the context passed in does not implement EventListner.
        mEventListner = (EventListner) mContext;
        //This interface defines a listener to click event of the item
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                mEventListner.eventposition(false, getIndex());
            }
        });

        //This interface defines a listener to change of state event of the item
        setOnFocusListener(new OnFocusListener() {
            @Override
            public void onFocus() {
                // Recording the focused index before notifying means the listener already sees the
                // new value in DataHolder.FOCUS.
                DataHolder.FOCUS = getIndex();
                mEventListner.eventposition(true, getIndex());
            }

            // Losing focus triggers nothing.
            @Override
            public void onUnFocus() {

            }
        });
    }
}
