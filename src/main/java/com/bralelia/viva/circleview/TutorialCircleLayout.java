/*
 * Lays out reused item views on a circle and turns them by an angle that comes from two sources: a
 * Runnable that reposts itself every frame, and drags measured as angles around the wheel's
 * centre. Both go through turn. It rebinds the items whenever a whole slot is passed, then
 * requests a layout. onLayout places the items from the leftover part of a slot and moves the
 * focus to the item nearest the bottom. setAdapter must run before anything appears, and it resets
 * the turn.
 */
package com.bralelia.viva.circleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bralelia.viva.adapters.TutorialMyCircleLayoutAdapter;
import com.bralelia.viva.adapters.TutorialMyCircleLayoutItem;

/**
 * The wheel of events: childrenCount items on a circle whose centre sits offsetY below the middle
 * of the view, turning by itself or by drag. As it turns, each item that passes a slot takes the
 * adapter's next event, so every event comes round. The item at the bottom has the focus; a tap
 * on an item calls its onClick. Items stay upright (pinned).
 */
public class TutorialCircleLayout extends ViewGroup {

    /**
     * At 0.4 degrees per 40 ms frame the wheel turns 10 degrees a second, a full circle in 36
     * seconds.
     */
    private static final float AUTO_SCROLL_STEP = 0.4f;
    private static final int FRAME_MILLIS = 40;

    private TutorialMyCircleLayoutAdapter adapter;
    private int childrenCount = 8;
    /** Radius in percent of the view's height. */
    private int radius = 40;
    /**
     * Pixels the centre sits below the middle; touchAngle uses the same centre, so drags match the
     * drawn circle.
     */
    private int offsetY;
    /** Degrees the wheel has turned. */
    private float angle;
    /**
     * Whole slots turned, floor(angle / step()); it may be negative.
     */
    private int firstShift;
    private boolean autoScroll;
    private TutorialCircularLayoutItem focused;
    private float downX, downY, lastTouchAngle;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Runs only while autoScroll is true; pauseAutoScroll also removes a pending post, so no frame
     * runs after a pause.
     */
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            if (autoScroll) {
                turn(AUTO_SCROLL_STEP);
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public TutorialCircleLayout(Context context) {
        this(context, null);
    }

    public TutorialCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialCircleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(TutorialMyCircleLayoutAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
        rebuild();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        requestLayout();
    }

    public void resumeAutoScroll() {
        // The guard stops a second resume from posting another scroller, which would double the
        // speed.
        if (!autoScroll) {
            autoScroll = true;
            postDelayed(scroller, FRAME_MILLIS);
        }
    }

    public void pauseAutoScroll() {
        autoScroll = false;
        removeCallbacks(scroller);
    }

    public float get_pinnded_childs_rotation_angle() {
        return angle;
    }

    public boolean get_is_pinned_childs() {
        return true;
    }

    /**
     * Drops all item views, resets turn and focus, and builds min(childrenCount, adapter count)
     * new items; with no adapter the wheel stays empty.
     */
    private void rebuild() {
        removeAllViews();
        focused = null;
        angle = 0;
        firstShift = 0;
        if (adapter == null) {
            return;
        }
        int count = Math.min(childrenCount, adapter.getCount());
        for (int i = 0; i < count; i++) {
            addView(new TutorialMyCircleLayoutItem(getContext(), this));
        }
        bind();
        requestLayout();
    }

    private float step() {
        return 360f / getChildCount();
    }

    /** Gives item i the event (i - shift) of the adapter, shift being the slots turned so far. */
    private void bind() {
        int n = adapter.getCount();
        for (int i = 0; i < getChildCount(); i++) {
            // The double modulo wraps negative values into 0..n-1: with n = 5, i = 0 and
            // firstShift = 2, (-2 % 5 + 5) % 5 = 3. With fewer items than entries, every entry
            // still comes round as the shift grows.
            int entry = ((i - firstShift) % n + n) % n;
            TutorialCircularLayoutItem item = (TutorialCircularLayoutItem) getChildAt(i);
            item.setIndex(entry);
            item.setBackground(getResources().getDrawable(adapter.getDrawable(entry)), adapter.getItem(entry), getContext());
        }
    }

    /**
     * At each slot boundary every item is rebound one entry along while onLayout moves it back one
     * slot, so the content moves smoothly on reused views. With 8 items (step 45), going from
     * angle 40 to 50 moves firstShift from 0 to 1.
     */
    private void turn(float degrees) {
        if (getChildCount() == 0) {
            return;
        }
        angle += degrees;
        int shift = (int) Math.floor(angle / step());
        if (shift != firstShift) {
            firstShift = shift;
            bind();
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f + offsetY;
        float rad = getHeight() * radius / 100f;
        // Always in [0, step): with step 45 and angle 100, firstShift is 2 and within is 10; with
        // angle -10, firstShift is -1 and within is 35.
        float within = angle - firstShift * step();
        TutorialCircularLayoutItem front = null;
        float frontDistance = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 90 degrees is the bottom of the circle, where the focused item stands.
            float degrees = within + i * step();
            double theta = Math.toRadians(90 + degrees);
            int x = (int) (cx + rad * Math.cos(theta)), y = (int) (cy + rad * Math.sin(theta));
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
            // degrees stays in [0, 360), so this is the distance from the bottom either way round;
            // 10 and 350 both give 10, and the strict less-than keeps the earlier item on a tie.
            float distance = Math.min(degrees % 360, 360 - degrees % 360);
            if (distance < frontDistance) {
                frontDistance = distance;
                front = (TutorialCircularLayoutItem) child;
            }
        }
        if (front != focused) {
            if (focused != null) {
                focused.onUnFocus();
            }
            focused = front;
            focused.onFocus();
        }
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - (getHeight() / 2f + offsetY), x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(downX, downY);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float now = touchAngle(event.getX(), event.getY());
                    float delta = now - lastTouchAngle;
                    // Unwraps a jump across the ±180 line: moving from 170 to -175 gives -345,
                    // which becomes +15.
                    turn(delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta);
                    lastTouchAngle = now;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop is a tap, hit-tested at the down point,
                // last child first, so the item drawn on top wins.
                if (!dragging) {
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        View child = getChildAt(i);
                        if (downX >= child.getLeft() && downX < child.getRight() && downY >= child.getTop() && downY < child.getBottom()) {
                            ((TutorialCircularLayoutItem) child).onClick();
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
