/*
 * Feeds a RecyclerView of special events from two parallel lists: a name and an image string at
 * each index. Each bound row shows the name upper-cased and loads the image through AQuery. A tap
 * reports the row's position to the listener supplied at construction. The item count comes from
 * the names list, so the images list must have at least as many entries.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.CircularImageView;

import java.util.ArrayList;

public class SpecialEventAdapter extends RecyclerView.Adapter<SpecialEventAdapter.SpecialEventViewHolder> {

    ArrayList<String> names;
    ArrayList<String> images;
    String token;
    private Context context;
    private OnSpecialEventListener mListener;
    View view;
    private Bitmap userImageBitmap;

    AQuery aq;

    /**
     * The listener is called on every row tap and is not null-checked.
     */
    public SpecialEventAdapter(Context context,ArrayList<String> name, ArrayList<String>image, String token, OnSpecialEventListener listener) {
        this.names = name;
        this.images = image;
        this.context = context;
        this.token = token;
        this.mListener = listener;
        aq = new AQuery(context);
    }

    @Override
    public SpecialEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_event_list_item, parent, false);
        SpecialEventViewHolder vh = new SpecialEventViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(SpecialEventViewHolder holder, final int position) {
        // Use ArrayList to populate Views
        String name = names.get(position);
        String image  = images.get(position);
        // Upper-casing uses the default locale.
        holder.event_Name.setText(name.toUpperCase());


        holder.specialEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound and is reported as is.
                mListener.onSpecialEventClick(position);
            }
        });
        // AQuery loads the image string into the circular image view for this row.
        aq.id(holder.event_image).image(image);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
    /**
     * Callback the host implements to learn which event row was tapped.
     */
    public interface OnSpecialEventListener {
        public void onSpecialEventClick(int position);

    }
    public class SpecialEventViewHolder extends RecyclerView.ViewHolder {
        public BrandonBlkTextView event_Name;
        public LinearLayout specialEvent;
        public CircularImageView event_image;
        public SpecialEventViewHolder(View layout) {
            super(layout);

            event_Name = (BrandonBlkTextView) layout.findViewById(R.id.special_event_name);
            specialEvent = (LinearLayout) layout.findViewById(R.id.specialEvent);
            event_image = (CircularImageView) layout.findViewById(R.id.eventImage);
        }
    }

}
