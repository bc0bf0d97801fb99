package com.app.fragments;

import android.support.v4.app.Fragment;

/**
 * About tab of another user's profile. UserProfileFragmentPagerAdapter only builds it for index 4,
 * which its page count never reaches, so it has no content.
 */
public class UserAboutFragment extends Fragment {
}
