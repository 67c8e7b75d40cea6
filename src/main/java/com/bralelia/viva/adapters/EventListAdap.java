/*
 * Binds a list of Event objects to RecyclerView rows inflated from my_event_item, and turns a tap
 * on a row into a jump to EventDetailActivity. onCreateViewHolder inflates a row and caches its
 * views in an EventListViewHolder. onBindViewHolder then fills those cached views from the event
 * at that position: a background colour, the upper-cased name and location, a date or Draft label,
 * and a rounded picture. The adapter keeps a reference to the list it was given, so getItemCount
 * follows that list's current size.
 */
package com.bralelia.viva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

public class EventListAdap extends RecyclerView.Adapter<EventListAdap.EventListViewHolder> {

    ArrayList<Event> event;

    private Context context;

    AQuery aq;
    String token;
    View view;
    Boolean isFromMyEvent;
    private Bitmap userImageBitmap;

    public EventListAdap(Context context, int resource, ArrayList<Event> event, String token,
                         Boolean isFromMyEvent) {
        this.event = event;
        this.context = context;
        this.token = token;
        this.isFromMyEvent = isFromMyEvent;
        aq = new AQuery(context);
    }

    @Override
    public EventListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_event_item, parent, false);

        EventListViewHolder myEventListViewHolder = new EventListViewHolder(view);

        return myEventListViewHolder;
    }

    @Override
    public void onBindViewHolder(EventListViewHolder holder, int position) {


        // mEvent is final so the click listener below can capture it; each bind installs a new
        // listener, so a reused row always opens the event it currently shows.
        final Event mEvent = event.get(position);

        // The draft test runs first, so a draft stays transparent even when
        // GeneralUtil.compareDate1 reports true for its end date; the final else resets rows
        // reused from a grey one.
        if (mEvent.is_draft == 1) {
            holder.listItemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else if (GeneralUtil.compareDate1(mEvent.eventEnddate)) {
            holder.listItemLayout.setBackgroundColor(context.getResources().getColor(R.color.grey));
        } else {
            holder.listItemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        holder.listItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, EventDetailActivity.class);

                // isDraft is added only for drafts, while the detail screen always receives
                // eventId and isFromCreate set to true.
                if (mEvent.is_draft == 1) {
                    intent.putExtra("isDraft", true);
                }
                intent.putExtra("eventId", mEvent.eventId);
                intent.putExtra("isFromCreate", true);
                // The context given to the constructor must be an Activity, or this cast throws
                // ClassCastException on tap.
                Activity activity = (Activity) context;
                context.startActivity(intent);
                // overridePendingTransition comes straight after startActivity so the fadein
                // animation applies to this switch; finish then closes the hosting activity once
                // the detail screen is launched.
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                activity.finish();
            }
        });
        // eventName and eventLocation must be non-null because both are upper-cased; a location of
        // Park shows as @ PARK.
        holder.event_Name.setText(mEvent.eventName.toUpperCase());
        holder.event_location.setText("@ " + mEvent.eventLocation.toUpperCase());
        // Both branches give the same label: Draft when the start date is exactly 0000-00-00
        // 00:00:00 or is_draft is 1, otherwise the text GeneralUtil.convertDateEvent makes from
        // eventStartdate; the first branch only adds a log line for drafts.
        if (isFromMyEvent) {
            if (mEvent.eventStartdate.equals("0000-00-00 00:00:00")) {
                holder.event_date.setText("Draft");
            } else if (mEvent.is_draft == 1) {
                holder.event_date.setText("Draft");
                Log.d("draft date", "draft date");
            } else {
                holder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
            }
        } else {
            if (mEvent.eventStartdate.equals("0000-00-00 00:00:00")) {
                holder.event_date.setText("Draft");
            } else if (mEvent.is_draft == 1) {
                holder.event_date.setText("Draft");
            } else {
                holder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
            }
        }

        AQuery aq1 = aq.recycle(view);

        aq1.recycle(view);
        // The default icon is decoded and rounded on every bind, before it is known whether it
        // will be shown.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(icon);

        // eventImages must be non-null, and only its first URL is ever displayed.
        Log.d("eventImage", String.valueOf(mEvent.eventImages.size()));
        // An empty first URL gets the default picture too, not the one a reused row held.
        if (mEvent.eventImages.size() > 0 && mEvent.eventImages.get(0).length() > 0) {
            Log.d("check", String.valueOf(mEvent.eventImages.size()) + " " + mEvent.eventImages.get(0));
            if (mEvent.eventImages.get(0).length() > 0) {
                try {
                    // Picasso loads asynchronously into the holder's ImageView and applies
                    // RoundedBitmap to the result; an IllegalArgumentException from the request is
                    // printed and binding carries on.
                    Picasso.with(context)
                            .load(mEvent.eventImages.get(0))
                            .transform(new RoundedBitmap()).into(holder.event_image);
                } catch (IllegalArgumentException e) {
                    System.out.println(e);
                }

            }
        } else {

            userImageBitmap = GeneralUtil.getRoundedBitmap(icon);
            holder.event_image.setImageBitmap(userImageBitmap);
            Log.d("check1", "");
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so after the caller changes that list, a notify call is
        // needed for the rows to match.
        return event.size();
    }

    /**
     * Holds a row's child views, looked up once when the row is created so that later binds reuse
     * them without further findViewById calls.
     */
    public class EventListViewHolder extends RecyclerView.ViewHolder {

        public BrandonBlkTextView event_Name, event_location;
        public RobotoLightTextView event_date, event_time;
        public LinearLayout listItemLayout;
        public ImageView event_image;

        public EventListViewHolder(View itemView) {
            super(itemView);

            listItemLayout = (LinearLayout) itemView.findViewById(R.id.listItemView);
            event_image = (ImageView) itemView.findViewById(R.id.eventImage);
            event_Name = (BrandonBlkTextView) itemView.findViewById(R.id.event_name);
            event_date = (RobotoLightTextView) itemView.findViewById(R.id.Date_From);
            event_time = (RobotoLightTextView) itemView.findViewById(R.id.time_From);
            event_location = (BrandonBlkTextView) itemView.findViewById(R.id.eventLocation);

        }
    }

}
