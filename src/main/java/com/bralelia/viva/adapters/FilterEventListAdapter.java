/*
 * Binds each event of a caller-owned list to a row: upper-cased name, the location after "@ ", and
 * the formatted start date. A tap starts the event detail screen with the event's id. The list is
 * kept by reference and getItemCount reads its size, so the caller must notify the adapter after
 * changing it.
 */
package com.bralelia.viva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

/**
 * The events that the event search shows; a tap opens the event.
 */
public class FilterEventListAdapter extends RecyclerView.Adapter<FilterEventListAdapter.EventViewHolder> {

    private final Context context;
    /**
     * The caller's own list, not a copy.
     */
    private final ArrayList<Event> events;

    public FilterEventListAdapter(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;
    }

    /**
     * Holds the row's views, found once per created row instead of on every bind.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        BrandonBlkTextView eventName, eventLocation;
        RobotoLightTextView date;

        EventViewHolder(View v) {
            super(v);
            eventName = (BrandonBlkTextView) v.findViewById(R.id.event_name);
            eventLocation = (BrandonBlkTextView) v.findViewById(R.id.eventLocation);
            date = (RobotoLightTextView) v.findViewById(R.id.Date_From);
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.my_event_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final Event event = events.get(position);
        // toUpperCase uses the default locale and throws if the name or location is null.
        holder.eventName.setText(event.eventName.toUpperCase());
        holder.eventLocation.setText("@ " + event.eventLocation.toUpperCase());
        holder.date.setText(GeneralUtil.convertDateEvent(event.eventStartdate));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("eventId", event.eventId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
