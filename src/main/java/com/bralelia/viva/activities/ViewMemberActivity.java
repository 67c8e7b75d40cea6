/*
 * Sets up a pager whose pages are created by position and titled from TABS, and links a tab strip
 * to it. The event_id and isCreatedByMe extras are stored on the activity and exposed by the two
 * getters. The first page shown is decided after the tabs are linked.
 */
package com.bralelia.viva.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bralelia.viva.R;
import com.bralelia.viva.fragments.AttendingFragment;
import com.bralelia.viva.fragments.InterestedFragment;
import com.bralelia.viva.fragments.InvitedFragment;

/**
 * An event's members in three tabs: going, interested and invited. Opens on the tab that the
 * extras "going" or "interested" name.
 */
public class ViewMemberActivity extends ParentActivity {

    /**
     * Its length sets the page count, and its order must match the positions in getItem.
     */
    private static final String[] TABS = {"GOING", "INTERESTED", "INVITED"};

    String eventId;
    boolean isCreatedByMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_member);
        initToolBar("MEMBERS");
        eventId = getIntent().getStringExtra("event_id");
        // Defaults to false when the extra is absent.
        isCreatedByMe = getIntent().getBooleanExtra("isCreatedByMe", false);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Attending and 1 is Interested; any other position gives Invited.
                return position == 0 ? new AttendingFragment() : position == 1 ? new InterestedFragment() : new InvitedFragment();
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Only the interested extra is read here: true selects page 1, anything else page 0.
        pager.setCurrentItem(getIntent().getBooleanExtra("interested", false) ? 1 : 0);
    }

    public String getEventId() {
        return eventId;
    }

    public boolean getIsCreatedByMe() {
        return isCreatedByMe;
    }
}
