/*
 * Supplies the four home tabs to a ViewPager and their icons to the sliding tab strip. The icon
 * array sets the page count. getItem builds a new fragment for each position: the timeline with
 * its type argument, then profiles, notifications and the user's own page.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragments.HomeMeFragment;
import com.app.fragments.HomeNotificationFragment;
import com.app.fragments.HomeProfilesFragment;
import com.app.fragments.HomeTimelineFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.TimelineType;

public class HomePagerAdapter_Munish extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private Activity curr_activity;
    private Context curr_context;

    /**
     * One icon per tab, in the same order as the switch in getItem; the array's length is the page
     * count.
     */
    private int[] imageResId = {
            R.drawable.mirivel_icon_selector,
            R.drawable.profiles_icon_selector,
            R.drawable.notification_icon_selector,
            R.drawable.user_icon_selector
    };

    public HomePagerAdapter_Munish(FragmentManager fm, Activity curr_activity, Context curr_context) {
        super(fm);
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {

            case 0:
            {
                fragment = new HomeTimelineFragment();
                Bundle args = new Bundle();
                // The timeline fragment is given the TIMELINE type as a string argument under the
                // key "TimelineType".
                args.putString("TimelineType",
                        TimelineType.TIMELINE.toString());
                fragment.setArguments(args);
                break;
            }
            case 1:{
                fragment = new HomeProfilesFragment();
                break;
            }

            case 2:{
                fragment = new HomeNotificationFragment();
                break;
            }

            case 3:{
                fragment = new HomeMeFragment();
                break;
            }
            // Any position outside 0 to 3 yields no fragment.
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return imageResId.length;
    }

    @Override
    public int getPageIconResId(int pos) {
        // Icon for tab pos; pos must be within 0 to 3, or the array access throws.
        return imageResId[pos];
    }

}
