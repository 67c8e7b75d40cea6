/*
 * Highlights a single day in a MaterialCalendarView. The library asks shouldDecorate about each
 * day and applies decorate to the one matching the stored date, which starts as today and can be
 * moved with setDate.
 */
package com.bralelia.viva.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.bralelia.viva.R;

import java.util.Date;

public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;
    Context mContext;

    public OneDayDecorator(Context context) {
        date = CalendarDay.today();
        mContext = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // No day matches while date is null.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Decorated days get bold text, 10% larger, in the app's red colour, over a yellow
        // rectangle background.
        view.addSpan(new StyleSpan(android.graphics.Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.1f));
        view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)));
        view.setBackgroundDrawable(generateRectDrawable(Color.YELLOW));
    }

    /**
     * Changes the day that is marked as decorated.
     *
     * @param date the day to decorate
     */
    public void setDate(Date date) {
        // Only replaces the matched day; nothing here asks the calendar to redraw.
        this.date = CalendarDay.from(date);
    }

    private static Drawable generateRectDrawable(int bgColor) {

        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        // Fixed 5-pixel bounds and 5-pixel padding on each side, and the fill colour is set on the
        // shape's paint.
        rect.setBounds(0, 0, 5, 5);
        rect.setPadding(5, 5, 5, 5);
        rect.getPaint().setColor(bgColor);

        return rect;
    }
}
