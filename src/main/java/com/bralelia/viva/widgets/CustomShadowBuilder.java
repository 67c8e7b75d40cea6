package com.bralelia.viva.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * Draws a given drawable as the drag shadow, sized to the source view rather than to the
 * drawable's own size.
 */
public class CustomShadowBuilder extends View.DragShadowBuilder {
    Context context;
    // The drag shadow image, defined as a drawable thing
    Drawable mDrawable;
    int height, width;

    // Defines the constructor for CustomShadowBuilder
    public CustomShadowBuilder(View v,Drawable drawable) {

        // Stores the View parameter passed to CustomShadowBuilder.
        super(v);
        mDrawable=drawable;
        // The size is read once here, so the view must already be laid out. An unmeasured view
        // gives 0 by 0 and an empty shadow.
        width = v.getWidth();
        height = v.getHeight();

    }

    // Defines a callback that sends the drag shadow dimensions and touch point back to the
    // system.
    @Override
    public void onProvideShadowMetrics (Point size, Point touch){
        // The base class fills size from the view's current dimensions, and touch with its
        // centre, so the touch point is set after it.
        super.onProvideShadowMetrics(size, touch);
        // Places the touch point at half the width and twice the height of the view
        touch.set(width / 2, height * 2);

        Log.d("dragShadow", "height_" + height + " width_" + width);
    }

    // Defines a callback that draws the drag shadow in a Canvas that the system constructs
    // from the dimensions passed to onProvideShadowMetrics().
    @Override
    public void onDrawShadow(Canvas canvas) {


        // Sets the bounds of the shadow drawable to the size of the original view
        mDrawable.setBounds(0, 0, width, height);

        // Draws the drawable in the Canvas passed in from the system.
        mDrawable.draw(canvas);
    }
}
