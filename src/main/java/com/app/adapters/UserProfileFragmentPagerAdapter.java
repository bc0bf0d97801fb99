/*
 * Builds the tabs of a user profile screen: activity timeline, apps, following and followers. Each
 * tab is a new fragment with a Bundle naming what to show; the activity and apps tabs also receive
 * the profile user's id under "OtherPersonId". The tab count comes from TITLE, so getItem is asked
 * for positions 0 to 3.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragments.HomeTimelineFragment;
import com.app.fragments.PeopleFragment;
import com.app.fragments.UserAboutFragment;
import com.app.fragments.UserAppsFragment;
import com.mirivel.appdiscovery.enums.PeopleType;
import com.mirivel.appdiscovery.enums.TimelineType;

public class UserProfileFragmentPagerAdapter extends FragmentPagerAdapter{

    /**
     * Four titles; getCount and getPageTitle both read this array, so adding a tab means adding a
     * title here as well as a case below.
     */
    private String[] TITLE = new String[]{"ACTIVITY", "APPS", "FOLLOWING", "FOLLOWERS"};
    private Context curr_context;
    private Activity curr_activity;
    /**
     * Sent only to the activity and apps tabs; the following and followers tabs receive just a
     * people type.
     */
    private long other_user_id;

    public UserProfileFragmentPagerAdapter(FragmentManager fm, long other_user_id){
        super(fm);
        this.other_user_id = other_user_id;
    }

    @Override
    public Fragment getItem(int position){
        Fragment obj_fragment = null;
        switch(position){
            case 0:
                obj_fragment = new HomeTimelineFragment();
                Bundle args0 = new Bundle();
                // The enum is passed by its toString name, so the receiving fragment must turn
                // that name back into the constant.
                args0.putString("TimelineType", TimelineType.USER_ACTIVITIES.toString());
                args0.putLong("OtherPersonId", other_user_id);
                obj_fragment.setArguments(args0);
                break;
            case 1:
                obj_fragment = new UserAppsFragment();
                Bundle args1 = new Bundle();
                args1.putLong("OtherPersonId", other_user_id);
                obj_fragment.setArguments(args1);
                break;
            case 2:
                obj_fragment = new PeopleFragment();
                Bundle args2 = new Bundle();
                // The following and followers tabs share PeopleFragment and are told apart only by
                // this PeopleType name.
                args2.putString("peopleType", PeopleType.USERFOLLOWINGS.toString());
                obj_fragment.setArguments(args2);
                break;
            case 3:
                obj_fragment = new PeopleFragment();
                Bundle args3 = new Bundle();
                args3.putString("peopleType", PeopleType.USERFOLLOWERS.toString());
                obj_fragment.setArguments(args3);
                break;
            case 4:
                obj_fragment = new UserAboutFragment();
                Bundle args4 = new Bundle();
                args4.putLong("OtherPersonId", other_user_id);
                obj_fragment.setArguments(args4);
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
