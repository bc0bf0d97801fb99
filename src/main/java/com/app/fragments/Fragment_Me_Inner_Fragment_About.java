package com.app.fragments;

import android.support.v4.app.Fragment;

/**
 * About tab of the Me screen. MeFragmentPageAdapter only builds it for index 4, which its page
 * count never reaches, so it has no content.
 */
public class Fragment_Me_Inner_Fragment_About extends Fragment {
}
