/*
 * Supplies the pages of the user's own profile screen: activity timeline, apps, following and
 * followers. The title array sets both the page count and the tab titles. getItem creates a fresh
 * fragment for each position and configures it through Bundle arguments.
 */
package com.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragments.AppsFragment;
import com.app.fragments.Fragment_Me_Inner_Fragment_About;
import com.app.fragments.HomeTimelineFragment;
import com.app.fragments.PeopleFragment;
import com.mirivel.appdiscovery.enums.PeopleType;
import com.mirivel.appdiscovery.enums.TimelineType;

public class MeFragmentPageAdapter extends FragmentPagerAdapter {

    public MeFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * Page titles in the same order as the switch in getItem; their count is the page count.
     */
    private String[] TITLE = new String[]{"ACTIVITY", "APPS", "FOLLOWING", "FOLLOWERS"};

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {

            case 0:
            {
                fragment = new HomeTimelineFragment();
                Bundle args = new Bundle();
                // The timeline is configured with the MY_ACTIVITIES type under the "TimelineType"
                // key.
                args.putString("TimelineType",
                        TimelineType.MY_ACTIVITIES.toString());
                fragment.setArguments(args);
                break;
            }

            case 1:
            {
                fragment = new AppsFragment();
                Bundle args = new Bundle();
                // Both flags are set to true for the apps page.
                args.putBoolean("isMyApps",true);
                args.putBoolean("isDifferent",true);
                fragment.setArguments(args);
                break;
            }

            case 2:
            {
                // Following and followers use the same PeopleFragment and differ only in the
                // "peopleType" argument.
                fragment = new PeopleFragment();
                Bundle args = new Bundle();
                args.putString("peopleType", PeopleType.MYFOLLOWINGS.toString());
                fragment.setArguments(args);
                break;
            }

            case 3:
            {
                fragment = new PeopleFragment();
                Bundle args = new Bundle();
                args.putString("peopleType", PeopleType.MYFOLLOWERS.toString());
                fragment.setArguments(args);
                break;
            }
            case 4:
                fragment = new Fragment_Me_Inner_Fragment_About();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Four, taken from the title array.
        return TITLE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be within the title array, or the access throws.
        return TITLE[position];
    }
}
