/*
 * Pages through a list of image strings, building one ImageFragment per position from the string
 * at that index. When a launcher listener was given, every fragment creation also hands it to
 * ImageFragment through a static setter rather than to the new instance.
 */
package com.bralelia.viva.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralelia.viva.fragments.ImageFragment;
import com.bralelia.viva.interfaces.launchIntentForViewPager;

import java.util.ArrayList;

/**
 * Custom ViewPagerAdapter used to page through images.
 */

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	
	ArrayList<String> images;
	 launchIntentForViewPager mlaunch;

	public ImagePagerAdapter(FragmentManager fm,
			ArrayList<String> images, launchIntentForViewPager ml) {
		super(fm);
		this.images = images;	
		mlaunch = ml;
	}
	
	@Override
	public Fragment getItem(int position) {
		String galleryItem;
			galleryItem = images.get(position);
		final ImageFragment imf = ImageFragment.newInstance(galleryItem);
		if (mlaunch != null){
			ImageFragment.setLauncherListener(mlaunch);
		}
		return imf;
	}

	@Override
	public int getCount() {
		return images.size();
	}
	
	@Override
    public int getItemPosition(Object object) {
          // Returning POSITION_NONE marks every existing page as gone, so notifyDataSetChanged
          // makes the pager recreate all pages from images.
          return POSITION_NONE;
    }

}
