/*
 * A single tappable image page made per URL by newInstance, which keeps the URL in the fragment's
 * arguments for onCreateView to read back.
 */
package com.bralelia.viva.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralelia.viva.R;
import com.bralelia.viva.interfaces.launchIntentForViewPager;
import com.squareup.picasso.Picasso;

/**
 * One page of an event's images; a tap is handed to the screen that shows the pages.
 */
public class ImageFragment extends Fragment {

    /**
     * Static, so one listener serves every page; setting a new one replaces the old one for all
     * pages.
     */
    private static launchIntentForViewPager launcher;

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setLauncherListener(launchIntentForViewPager listener) {
        launcher = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String imageUrl = getArguments().getString("imageUrl");
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or blank URL shows the default icon with no load; otherwise Picasso shows that
        // icon until the image arrives.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            image.setImageResource(R.drawable.default_icon);
        } else {
            Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.default_icon).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any listener is set are dropped; the URL passed on may be null.
                if (launcher != null) {
                    launcher.launchIntent(imageUrl);
                }
            }
        });
        return image;
    }
}
