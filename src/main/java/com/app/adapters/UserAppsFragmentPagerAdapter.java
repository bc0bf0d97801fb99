/*
 * Supplies the two app tabs for another user's profile, "DIFFERENT" and "MUTUAL". Both are
 * AppsFragment instances with IS_MY_APPS false, and they differ only in the IS_DIFFERENT flag,
 * which selects the server query that AppsFragment uses.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragments.AppsFragment;

public class UserAppsFragmentPagerAdapter extends FragmentPagerAdapter{

    /**
     * Sets both the tab count and the titles, so index 0 and index 1 here must line up with the
     * switch cases in getItem.
     */
    private String[] TITLE = new String[]{"DIFFERENT", "MUTUAL"};
    private Context curr_context;
    private Activity curr_activity;
    private long otherPersonId;

    public UserAppsFragmentPagerAdapter(FragmentManager fm, Activity activity, Context context, long otherPersonId){
        super(fm);
        curr_activity = activity;
        curr_context = context;
        this.otherPersonId = otherPersonId;
    }

    @Override
    public Fragment getItem(int position){
        // Any position other than 0 or 1 falls through and returns null.
        Fragment obj_fragment = null;
        switch(position){
            case 0:
                obj_fragment = new AppsFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putBoolean(AppsFragment.IS_MY_APPS, false);
                // AppsFragment takes the person from the hosting activity's "person" intent extra,
                // not from these arguments.
                bundle0.putBoolean(AppsFragment.IS_DIFFERENT, true);
                obj_fragment.setArguments(bundle0);
                break;
            case 1:
                obj_fragment = new AppsFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean(AppsFragment.IS_MY_APPS, false);
                bundle1.putBoolean(AppsFragment.IS_DIFFERENT, false);
                obj_fragment.setArguments(bundle1);
                break;
        }
        return obj_fragment;
    }

    @Override
    public int getCount(){
        return TITLE.length;
    }

    @Override
    public CharSequence getPageTitle(int position){
        return TITLE[position];
    }

}
