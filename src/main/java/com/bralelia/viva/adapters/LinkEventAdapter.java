/*
 * Lists events in my_event_item rows, reusing convert views through a ViewHolder kept in each
 * row's tag. Each row shows the upper-cased event name, the location prefixed with "@ ", the start
 * date formatted by GeneralUtil, and an image. The image is the event's first image loaded by
 * Picasso with the RoundedBitmap transform, or a rounded default icon when the event has none.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

/**
 * Class for displaying a list of Events.
 */
public class LinkEventAdapter extends ArrayAdapter<Event> {

    ArrayList<Event> event;
    View view;
    private Bitmap userImageBitmap;
    private Context context;
    AQuery aq;
    String token;
    Boolean isFromMyEvent;

    public LinkEventAdapter(Context context,
                            int resource,
                            ArrayList<Event> list,
                            String token,
                            Boolean isFromMyEvent) {
        super(context, resource, list);
        this.event = list;
        this.event = event;
        this.context = context;
        this.token = token;
        this.isFromMyEvent = isFromMyEvent;
        aq = new AQuery(context);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public static class ViewHolder {
        public ImageView event_image;
        public BrandonBlkTextView event_Name;
        public BrandonBlkTextView event_location;
        public RobotoLightTextView event_date;
        public RobotoLightTextView event_time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // create a new view of my layout and inflate it in the row

        view = convertView;
        ViewHolder viewHolder;

        // New rows are inflated without a parent and get a fresh ViewHolder as their tag; recycled
        // rows take theirs back from the tag.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(
                    R.layout.my_event_item, null);

            viewHolder = new ViewHolder();

            viewHolder.event_image = (ImageView) view
                    .findViewById(R.id.eventImage);
            viewHolder.event_Name = (BrandonBlkTextView) view
                    .findViewById(R.id.event_name);
            viewHolder.event_date = (RobotoLightTextView) view
                    .findViewById(R.id.Date_From);
            viewHolder.event_time = (RobotoLightTextView) view
                    .findViewById(R.id.time_From);
            viewHolder.event_location = (BrandonBlkTextView) view
                    .findViewById(R.id.eventLocation);

            view.setTag(viewHolder);

        } else

            viewHolder = (ViewHolder) view.getTag();

        // object item based on the position
        Event mEvent = event.get(position);
        // eventName and eventLocation are upper-cased without null checks, so both must be set on
        // every event.
        viewHolder.event_Name.setText(mEvent.eventName.toUpperCase());
        viewHolder.event_location.setText("@ " + mEvent.eventLocation.toUpperCase());
        viewHolder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));

        AQuery aq1 = aq.recycle(view);
        aq1.recycle(view);

        // eventImages must be non-null, because its size is read directly.
        Bitmap defaultImage = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
        // Example: an event with three image URLs shows only the one at index 0; an event with
        // none gets the rounded default icon.
        if (mEvent.eventImages.size() > 0) {
            Picasso.with(context).load(mEvent.eventImages.get(0)).transform(new RoundedBitmap()).into(viewHolder.event_image);
        } else {
            userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
            viewHolder.event_image.setImageBitmap(userImageBitmap);
        }
        return (view);
    }

}
