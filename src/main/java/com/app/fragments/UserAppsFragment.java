package com.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.adapters.UserAppsFragmentPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.mirivel.appdiscovery.R;

/**
 * APPS tab of another user's profile: an inner tab strip and pager with the DIFFERENT and MUTUAL
 * app lists, for the person given as the "OtherPersonId" argument.
 */
public class UserAppsFragment extends Fragment {

    private UserAppsFragmentPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long otherPersonId = getArguments().getLong("OtherPersonId");

        View view = inflater.inflate(R.layout.fragment_user_apps, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_user_apps);
        pager = (ViewPager) view.findViewById(R.id.pager_user_apps);

        // Nested pages belong to this fragment, so they go through the child fragment manager.
        adapter = new UserAppsFragmentPagerAdapter(getChildFragmentManager(), getActivity(),
                getActivity().getApplicationContext(), otherPersonId);
        pager.setAdapter(adapter);
        // Set before setViewPager, which adds the tabs with the expand setting current then.
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        return view;
    }
}
