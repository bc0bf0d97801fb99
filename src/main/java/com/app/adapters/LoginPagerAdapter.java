package com.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.fragments.FragmentLoginScreenFive;
import com.app.fragments.FragmentLoginScreenFour;
import com.app.fragments.FragmentLoginScreenOne;
import com.app.fragments.FragmentLoginScreenThree;
import com.app.fragments.FragmentLoginScreenTwo;

/**
 * Prepare data which can show on UI.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {

    /**
     * Number of total fragments
     */
    private static int NUM_FRAGMENTS_LOGIN = 5;

    /**
     * Constructor
     * @param fragmentManager
     */
    public LoginPagerAdapter(FragmentManager fragmentManager) {
        // All pages are created through this manager.
        super(fragmentManager);
    }

    /**
     * Return the total number of items to show on page
     * @return
     */
    @Override
    public int getCount() {
        // Must equal the number of cases in getItem, or extra pages get a null fragment.
        return NUM_FRAGMENTS_LOGIN;
    }

    /**
     * Get Item from
     * position
     * @param position
     * @return : Fragment for data at particular position
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {

            case 0:
                fragment = FragmentLoginScreenOne.newInstance();
                break;

            case 1:
                fragment = FragmentLoginScreenTwo.newInstance();
                break;

            case 2:
                fragment = FragmentLoginScreenThree.newInstance();
                break;

            case 3:
                fragment = FragmentLoginScreenFour.newInstance();
                break;

            case 4:
                fragment = FragmentLoginScreenFive.newInstance();
                break;

            default:
                // Any position at or beyond the page count gets no fragment.
                fragment = null;
        }
        return fragment;
    }

    /**
     * Get Title of Item at position
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are generated from the zero-based position, for example "Page 0" for the first
        // page.
        return "Page " + position;
    }
}
