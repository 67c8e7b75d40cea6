/*
 * Supplies ListView rows for a list of Event objects through ArrayAdapter, and reuses recycled row
 * views by keeping their child views in a ViewHolder stored as the row's tag. getView inflates
 * my_event_item only when no recycled view is passed in. It then paints the row for the event at
 * that position: a grey or transparent background, the upper-cased name and location, the
 * converted start date and a rounded picture.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

public class EventListAdapter extends ArrayAdapter<Event> {

    ArrayList<Event> event;

    private Context context;

    AQuery aq;
    String token;
    View view;
    Boolean isFromMyEvent;
    private Bitmap userImageBitmap;
    private ArrayList<Event> arraylist;


    public EventListAdapter(Context context, int resource, ArrayList<Event> event, String token,
                            Boolean isFromMyEvent) {
        super(context, resource, event);
        this.event = event;
        this.context = context;
        this.token = token;
        this.isFromMyEvent = isFromMyEvent;
        aq = new AQuery(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A non-null convertView is a row that ListView is recycling; its tag already holds the
        // ViewHolder set when it was first inflated.
        view = convertView;

        ViewHolder viewHolder;

        if (view == null) {

            LayoutInflater local = LayoutInflater.from(context);
            // Inflated with no parent, so layout params from the root of the row XML are not
            // resolved against the list.
            view = local.inflate(R.layout.my_event_item, null);

            viewHolder = new ViewHolder();

            viewHolder.listItemLayout = (LinearLayout) view.findViewById(R.id.listItemView);
            viewHolder.event_image = (ImageView) view.findViewById(R.id.eventImage);
            viewHolder.event_Name = (BrandonBlkTextView) view.findViewById(R.id.event_name);
            viewHolder.event_date = (RobotoLightTextView) view.findViewById(R.id.Date_From);
            viewHolder.event_time = (RobotoLightTextView) view.findViewById(R.id.time_From);
            viewHolder.event_location = (BrandonBlkTextView) view.findViewById(R.id.eventLocation);

            // The tag ties the holder to the row so the else branch can reuse it on later calls.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Event mEvent = event.get(position);


        // Every path sets a background, so a recycled grey row goes back to transparent when
        // GeneralUtil.compareDate1 returns false for this event's end date.
        if (GeneralUtil.compareDate1(mEvent.eventEnddate)) {
            viewHolder.listItemLayout.setBackgroundColor(context.getResources().getColor(R.color.grey));

        } else {

            viewHolder.listItemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        viewHolder.event_Name.setText(mEvent.eventName.toUpperCase());
        viewHolder.event_location.setText("@ " + mEvent.eventLocation.toUpperCase());
        // Both branches show GeneralUtil.convertDateEvent of eventStartdate, with no Draft label
        // in this adapter.
        if (isFromMyEvent) {
            viewHolder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
        } else {
            viewHolder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
        }


        AQuery aq1 = aq.recycle(view);

        aq1.recycle(view);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(icon);

        // eventImages must be non-null, and only its first URL is used: a non-empty one is loaded
        // asynchronously by Picasso with the RoundedBitmap transform, and otherwise the rounded
        // default icon decoded above is set directly.
        Log.d("eventImage", String.valueOf(mEvent.eventImages.size()));
        // An empty first URL gets the default picture too, not the one a reused row held.
        if (mEvent.eventImages.size() > 0 && mEvent.eventImages.get(0).length() > 0) {
            Log.d("check", String.valueOf(mEvent.eventImages.size()) + " " + mEvent.eventImages.get(0));
            if (mEvent.eventImages.get(0).length() > 0) {
                try {
                    Picasso.with(context)
                            .load(mEvent.eventImages.get(0))
                            .transform(new RoundedBitmap()).into(viewHolder.event_image);
                } catch (IllegalArgumentException e) {
                    // A request that throws IllegalArgumentException is only printed, and the row
                    // is still returned.
                    System.out.println(e);
                }

            }
        } else {

            userImageBitmap = GeneralUtil.getRoundedBitmap(icon);
            viewHolder.event_image.setImageBitmap(userImageBitmap);
            Log.d("check1", "");
        }

        // Returns the recycled or newly inflated row; the view field is overwritten on every call.
        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    public static class ViewHolder {

        public BrandonBlkTextView event_Name, event_location;
        public RobotoLightTextView event_date, event_time;
        public LinearLayout listItemLayout;
        public ImageView event_image;
    }


}
