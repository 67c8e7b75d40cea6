/*
 * Lists events for a map screen in map_event_show_item_layout rows, with a ViewHolder stored in
 * each row's tag. Each row shows the upper-cased name, the location (blank when null), the
 * formatted start date and an image that AQuery loads from mainImage. Guests, as reported by
 * SharedPreferencesHelper, see the row in light grey, and their taps do nothing. Other users open
 * EventDetailActivity with the event id as a string extra and a fade-in transition.
 */
package com.bralelia.viva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.CircularImageView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

public class MapEventAdapter extends ArrayAdapter {


    ArrayList<Event> eventList;
    Context context;
    /**
     * The guest check goes through this helper on every bind and on every click rather than being
     * cached.
     */
    SharedPreferencesHelper shp;
    AQuery aq;

    // View lookup cache
    static class ViewHolder {
        View bottomline;
        CircularImageView eventImage;
        BrandonBlkTextView title;
        BrandonBlkTextView location;
        RobotoLightTextView date;
        RobotoLightTextView time;

    }

    /**
     * The resource passed to super is 0 because getView inflates its own layout and never relies
     * on the ArrayAdapter default.
     */
    public MapEventAdapter(Context context, ArrayList<Event> events) {
        super(context, 0, events);
        this.eventList = events;
        this.context = context;
        shp = new SharedPreferencesHelper(context);
        aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_event_show_item_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.eventImage = (CircularImageView) convertView.findViewById(R.id.eventImage);
            viewHolder.title = (BrandonBlkTextView) convertView.findViewById(R.id.event_name);
            viewHolder.date = (RobotoLightTextView) convertView.findViewById(R.id.time_From);
            viewHolder.time = (RobotoLightTextView) convertView.findViewById(R.id.Date_From);
            viewHolder.bottomline = convertView.findViewById(R.id.map_event_item_view);
            viewHolder.location = (BrandonBlkTextView) convertView.findViewById(R.id.eventLocation);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        final Event mEvent = eventList.get(position);
        viewHolder.title.setText(mEvent.eventName.toUpperCase());
        // A null location shows an empty string, so a recycled row never keeps the previous
        // event's location.
        if (mEvent.eventLocation != null)
            viewHolder.location.setText("@ " + mEvent.eventLocation.toUpperCase());
        else
            viewHolder.location.setText("");

        // Both the date and the time views receive the same formatted start date.
        viewHolder.date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));

        viewHolder.time.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));


        // Only guest rows are tinted; the text colours and the bottom line turn Light_grey.
        if (shp.isGuest()) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.Light_grey));
            viewHolder.date.setTextColor(context.getResources().getColor(R.color.Light_grey));
            viewHolder.time.setTextColor(context.getResources().getColor(R.color.Light_grey));
            viewHolder.location.setTextColor(context.getResources().getColor(R.color.Light_grey));
            viewHolder.bottomline.setBackgroundColor(context.getResources().getColor(R.color.Light_grey));
        }
        // AQuery loads mainImage into the circular image view.
        aq.id(viewHolder.eventImage).image(mEvent.mainImage);
        // A new listener is set on each bind so the click captures this position's event rather
        // than the one the recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!shp.isGuest()) {
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    // Concatenating with "" makes the extra a String, whatever type eventId has.
                    intent.putExtra("eventId", "" + mEvent.eventId);
                    context.startActivity(intent);
                    // The adapter's context must be an Activity, or this cast throws when a
                    // non-guest taps a row.
                    Activity activity = (Activity) context;
                    activity.overridePendingTransition(R.anim.fadein,
                            R.anim.fadein);
                }
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

}
