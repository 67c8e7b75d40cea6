/*
 * Shows place names in google_places_list_item rows, reusing views through a ViewHolder kept in
 * each row's tag. Each name TextView also carries its GooglePlaces object as a tag, so code that
 * handles the view can read back the place it shows.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.models.GooglePlaces;

import java.util.ArrayList;

public class PlacesListAdapter extends ArrayAdapter<GooglePlaces> {

	ArrayList<GooglePlaces> places;
	View view;
	private ArrayList<GooglePlaces> suggestions = new ArrayList<GooglePlaces>();
	private Context context;
	AQuery aq;

	public PlacesListAdapter(Context context, int resource,
			ArrayList<GooglePlaces> list) {
		super(context, resource, list);
		this.places = list;
		this.context = context;
		aq = new AQuery(context);
	}

	 public class ViewHolder {
		public TextView placeName;

	}

	 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// create a new view of my layout and inflate it in the row

			view = convertView;
			ViewHolder viewHolder;

			// New rows are inflated without a parent and get a ViewHolder tag; recycled rows take
			// theirs back from the tag.
			if (view == null) {

				view = LayoutInflater.from(context).inflate(
						R.layout.google_places_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.placeName  = (TextView) view.findViewById(R.id.placeName);

				view.setTag(viewHolder);

			} else

				viewHolder = (ViewHolder) view.getTag();

			// object item based on the position
			GooglePlaces mGooglePlaces = getItem(position);
			viewHolder.placeName.setText(mGooglePlaces.placeName);
			// The tag is replaced on every bind, so a recycled row always points at the place it
			// currently shows.
			viewHolder.placeName.setTag(mGooglePlaces);

			AQuery aq1 = aq.recycle(view);
			aq1.recycle(view);
			return (view);
		}

}
