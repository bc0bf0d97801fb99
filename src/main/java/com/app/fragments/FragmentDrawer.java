package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirivel.appdiscovery.R;

/**
 * The home screen's right-hand drawer. Its rows (user, my apps, notifications, city, rating,
 * logout, share) are looked up by id and handled by the host activity; this fragment only
 * supplies the view and ties itself to the host's DrawerLayout and toolbar.
 */
public class FragmentDrawer extends Fragment {

    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    /**
     * Called by the host once its layout is set (fragmentId is this fragment's id in the host
     * layout; the drawer is the host's only one).
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The host's DrawerLayout opens and closes the drawer itself; nothing more is needed here.
    }

    /**
     * Implemented by the host activity. The drawer's rows are clicked through listeners the host
     * sets on them by id, so this fragment keeps the listener only for the host's registration.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
