package com.bralelia.viva.maps;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.ParentActivity;
import com.bralelia.viva.adapters.MapEventAdapter;
import com.bralelia.viva.dialogs.MapScreenDialog;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The events of the wheel (the EVENTS cache) in a list under the map area; no map is drawn here.
 * It hosts the tutorial's map step, and a Skip that lands here ends the tutorial.
 */
public class MapActivity extends ParentActivity {

    ListView eventList;
    ArrayList<Event> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initToolBar("MAP");
        eventList = (ListView) findViewById(R.id.eventList);
        try {
            events = ParseUtility.parseAllEventsList(new JSONObject(mVivaApplication.getUserData(DataHolder.EVENTS)));
        } catch (JSONException e) {
            events = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.mapArea)).setText(events.size() + " events around you");
        eventList.setAdapter(new MapEventAdapter(this, events));
        if (getIntent().getBooleanExtra("skip", false)) {
            shelper.setTutorial(2);
            tutorialShownStatus();
        } else if (DataHolder.FROMFILTER) {
            DataHolder.FROMFILTER = false;
            MapScreenDialog dialog = new MapScreenDialog();
            dialog.show(getSupportFragmentManager(), "mapScreen");
        }
    }
}
