/*
 * Fills the layout shared by all five intro slides with the logo image and this slide's own title
 * and text strings; it keeps no state and takes no arguments.
 */
package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.appdiscovery.R;

/**
 * The fifth of the five intro slides in LoginActivity's pager: an image, a title and a line of
 * text.
 */
public class FragmentLoginScreenFive extends Fragment {

    public static FragmentLoginScreenFive newInstance() {
        return new FragmentLoginScreenFive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the root's layout params resolve.
        View view = inflater.inflate(R.layout.fragment_login_screen, container, false);
        ((ImageView) view.findViewById(R.id.iv_login_screen)).setImageResource(R.drawable.logo);
        ((TextView) view.findViewById(R.id.tv_login_screen_title)).setText(R.string.login_screen_five_title);
        ((TextView) view.findViewById(R.id.tv_login_screen_text)).setText(R.string.login_screen_five_text);
        return view;
    }
}
