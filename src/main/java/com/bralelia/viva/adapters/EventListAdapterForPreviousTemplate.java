/*
 * Shows Event rows in a ListView and lets a tap choose at most one, recording the choice in each
 * Event's isSelected flag and in selectedObj. getView fills a recycled or new row, paints it grey
 * when its event is flagged, and installs a click listener bound to that position. A tap clears
 * every flag and then either selects the tapped event or, if it was already selected, leaves none
 * selected. It also swaps which of the two toolbar views is visible, hides the soft keyboard and
 * calls notifyDataSetChanged so all rows repaint from the flags. getSelectedEvent lets the screen
 * read the current choice.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;

/**
 * Single-selection list. Tapping a row selects it, turns it grey and shows nextBtnToolbar.
 * Tapping the selected row again clears it and shows viewNextBtnToolbar2 instead.
 */
public class EventListAdapterForPreviousTemplate extends ArrayAdapter<Event> {

    ArrayList<Event> event;
    AQuery aq;
    FontIcon nextBtnToolbar;
    View view;
    Boolean isFromMyEvent;
    ImageView viewNextBtnToolbar2;
    private Context context;
    String token;
    private ArrayList<Event> selectedArrayList;
    private Bitmap userImageBitmap;
    private ArrayList<Event> arraylist;

    public String selectedEventId;

    /**
     * Null until a row is tapped, and null again after the selected row is tapped a second time;
     * flags already true on incoming events paint grey but do not set this.
     */
    private Event selectedObj = null;

    public EventListAdapterForPreviousTemplate(Context context, int resource, ArrayList<Event> event,
                                               FontIcon btnToolbar, ImageView btnToolbar2, String token,
                                               Boolean isFromMyEvent) {
        super(context, resource, event);
        this.event = event;
        this.context = context;
        this.token = token;
        this.isFromMyEvent = isFromMyEvent;
        aq = new AQuery(context);
        nextBtnToolbar = btnToolbar;
        viewNextBtnToolbar2 = btnToolbar2;
        selectedArrayList = new ArrayList<Event>();

        arraylist = new ArrayList<Event>();
        // arraylist ends up as the same list object as event, so the click handler's flag changes
        // land on the caller's Event objects and last across redraws.
        arraylist = event;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        view = convertView;

        ViewHolder viewHolder;

        if (view == null) {

            LayoutInflater local = LayoutInflater.from(context);
            view = local.inflate(R.layout.my_event_item, null);

            viewHolder = new ViewHolder();

            viewHolder.listItemLayout = (LinearLayout) view.findViewById(R.id.listItemView);
            viewHolder.event_image = (ImageView) view.findViewById(R.id.eventImage);
            viewHolder.event_Name = (BrandonBlkTextView) view.findViewById(R.id.event_name);
            viewHolder.event_date = (RobotoLightTextView) view.findViewById(R.id.Date_From);
            viewHolder.event_time = (RobotoLightTextView) view.findViewById(R.id.time_From);
            viewHolder.event_location = (BrandonBlkTextView) view.findViewById(R.id.eventLocation);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Event mEvent = event.get(position);

        viewHolder.event_Name.setText(mEvent.eventName.toUpperCase());
        viewHolder.event_location.setText("@ " + mEvent.eventLocation.toUpperCase());
        // Both branches set the same converted start date.
        if (isFromMyEvent) {
            viewHolder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
        } else {
            viewHolder.event_date.setText(GeneralUtil.convertDateEvent(mEvent.eventStartdate));
        }


        // The background is taken from isSelected on every call, which is how notifyDataSetChanged
        // after a tap turns the previously chosen row back to transparent.
        if (mEvent.isSelected) {
            viewHolder.listItemLayout.setBackgroundResource(R.color.grey);
        } else {
            viewHolder.listItemLayout.setBackgroundResource(R.color.transparent);
        }

        AQuery aq1 = aq.recycle(view);

        aq1.recycle(view);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(icon);

        // eventImages must be non-null: a non-empty first URL is loaded by Picasso with the
        // RoundedBitmap transform, and anything else shows the rounded default icon.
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
                    System.out.println(e);
                }

            }
        } else {

            userImageBitmap = GeneralUtil.getRoundedBitmap(icon);
            viewHolder.event_image.setImageBitmap(userImageBitmap);
            Log.d("check1", "");
        }

        // A final copy of the holder lets the listener repaint this row at once, before the whole
        // list redraws.
        final ViewHolder holder = viewHolder;
        // The listener is replaced on every getView, so a recycled row always acts on the position
        // it currently shows.
        holder.listItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: with events A and B and A selected, tapping B clears A, flags B, sets
                // selectedObj to B, shows nextBtnToolbar and hides viewNextBtnToolbar2; tapping B
                // again clears every flag, sets selectedObj to null and reverses the two
                // visibilities.
                final Event obj = arraylist.get(position);

                if (!obj.isSelected) {

                    // Clearing every flag first leaves at most one event selected after the tap.
                    for (int i = 0; i < arraylist.size(); i++) {
                        arraylist.get(i).isSelected = false;
                    }
                    arraylist.get(position).isSelected = true;

                    selectedObj = obj;


                    holder.listItemLayout.setBackgroundResource(R.color.grey);

                    View view = holder.listItemLayout;
                    if (view != null) {
                        // Hides any soft keyboard open in the window that holds this row, using
                        // the row's window token.
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    nextBtnToolbar.setVisibility(View.VISIBLE);
                    viewNextBtnToolbar2.setVisibility(View.GONE);

                } else {

                    for (int i = 0; i < arraylist.size(); i++) {
                        arraylist.get(i).isSelected = false;
                    }
                    arraylist.get(position).isSelected = false;

                    selectedObj = null;

                    holder.listItemLayout.setBackgroundResource(R.color.transparent);

                    View view = holder.listItemLayout;
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // With nothing selected, the next control is hidden and the second toolbar
                    // view is shown in its place.
                    nextBtnToolbar.setVisibility(View.GONE);
                    viewNextBtnToolbar2.setVisibility(View.VISIBLE);

                }

                // Redraws every row so the grey background follows the new flags, including rows
                // other than the tapped one.
                notifyDataSetChanged();
            }
        });


        return view;
    }


    /**
     * Returns the event chosen by the last tap, or null when none is chosen.
     */
    public Event getSelectedEvent() {
        return selectedObj;
    }

    public static class ViewHolder {

        public BrandonBlkTextView event_Name, event_location;
        public RobotoLightTextView event_date, event_time;
        public LinearLayout listItemLayout;
        public ImageView event_image;
    }

}
