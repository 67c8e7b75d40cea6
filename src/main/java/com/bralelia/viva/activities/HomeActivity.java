package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.TutorialMyCircleLayoutAdapter;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.interfaces.EventListner;
import com.bralelia.viva.interfaces.Interface;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.response.MainResponse;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.ServiceGenerator;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The events near the user on a wheel. The backend's reply is kept as the EVENTS cache, which a
 * saved filter (EventListActivity) replaces while it is in force.
 */
public class HomeActivity extends ParentActivity implements EventListner {

    TutorialCircleLayout circularLayout;
    TutorialMyCircleLayoutAdapter adapter = new TutorialMyCircleLayoutAdapter();
    Interface service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews(findViewById(R.id.main));
        circularLayout = (TutorialCircleLayout) findViewById(R.id.circularLayout);
        circularLayout.setRadius(46);
        circularLayout.setOffsetY(-(int) (getResources().getDisplayMetrics().heightPixels / 1.7));
        service = ServiceGenerator.createService(Interface.class);
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEvents();
            }
        };
        mTryConnecting.setOnClickListener(retry);
        mTapToLoad.setOnClickListener(retry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEvents();
    }

    @Override
    protected void onPause() {
        circularLayout.pauseAutoScroll();
        super.onPause();
    }

    public void getEvents() {
        if (mVivaApplication.getUserData(DataHolder.ISFILTERED).equals("true")
                && mVivaApplication.getUserData(DataHolder.EVENTS).length() > 0) {
            showEvents(mVivaApplication.getUserData(DataHolder.EVENTS));
            return;
        }
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show you events.");
            return;
        }
        showLoading();
        service.getEvents(mVivaApplication.getUserData(DataHolder.TOKEN), shelper.getLat(), shelper.getLong(), "")
                .enqueue(new Callback<MainResponse>() {
                    @Override
                    public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                        MainResponse body = response.body();
                        if (body == null || body.result == null) {
                            showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
                        } else if (body.result.status == 500) {
                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            showToast(body.result.message);
                            finish();
                        } else if (body.result.status == 1) {
                            String events = new Gson().toJson(body);
                            mVivaApplication.setUserData(DataHolder.EVENTS, events);
                            showEvents(events);
                        } else {
                            showErrorLoading(body.result.message, "", "Tap here to try connecting again.", R.drawable.transparent);
                        }
                    }

                    @Override
                    public void onFailure(Call<MainResponse> call, Throwable t) {
                        showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
                    }
                });
    }

    /**
     * Puts the events of a reply (or of the cache) on the wheel.
     */
    private void showEvents(String events) {
        try {
            DataHolder.eventArrayList = ParseUtility.parseAllEventsList(new JSONObject(events));
        } catch (JSONException e) {
            showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
            return;
        }
        adapter.clearData();
        for (Event event : DataHolder.eventArrayList) {
            adapter.add(R.drawable.default_icon, event);
        }
        circularLayout.setChildrenCount(8);
        circularLayout.setAdapter(adapter);
        circularLayout.resumeAutoScroll();
        showDataView();
    }

    @Override
    public void eventposition(boolean isFocus, int index) {
    }
}
