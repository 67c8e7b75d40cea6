/*
 * Keeps two parallel lists that add and clearData always change together, so one position indexes
 * both; getItem and getDrawable throw for positions outside 0 to getCount() - 1.
 */
package com.bralelia.viva.adapters;

import com.bralelia.viva.models.Event;

import java.util.ArrayList;

/**
 * The events of a wheel (circleview.TutorialCircleLayout), each with its placeholder image.
 */
public class TutorialMyCircleLayoutAdapter {

    private final ArrayList<Integer> drawables = new ArrayList<>();
    private final ArrayList<Event> events = new ArrayList<>();

    /**
     * Appends to both lists, keeping an event at the same position as its drawable.
     */
    public void add(int drawableRes, Event event) {
        drawables.add(drawableRes);
        events.add(event);
    }

    public void clearData() {
        drawables.clear();
        events.clear();
    }

    public int getCount() {
        return events.size();
    }

    public Event getItem(int position) {
        return events.get(position);
    }

    public int getDrawable(int position) {
        return drawables.get(position);
    }
}
