/*
 * Builds the user's own "me" screen. The header shows the name and city saved in shared
 * preferences, with an avatar loaded by Picasso over a letter-image placeholder, or just the
 * letter image when no photo URL is stored. Below it, a ViewPager with MeFragmentPageAdapter runs
 * on the child fragment manager and is linked to a sliding tab strip. Selecting page 1 schedules a
 * one-time showcase pointing at AppsFragment.AppShowcaseView. All setup runs inside one try block,
 * so an exception prints its stack trace and leaves whatever was already set up in place.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.adapters.MeFragmentPageAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.global.util.ui_ToastMessage;
import com.renladex.api.ApiClient;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HomeMeFragment extends Fragment{

    private Context curr_context;
    private Activity curr_activity;
    View view;
    private ApiClient obj_api = ApiClient.getInstance();
    private ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    ImageView iv_timeline_recommended_user;
    TextView tv_recommended_app_name;
    TextView tv_recommended_app_category;
    MeFragmentPageAdapter adapter;
    PagerSlidingTabStrip tabs;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        curr_activity = getActivity();
        curr_context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_home_me, container, false);
        // init needs view assigned first, since every lookup goes through it.
        init();
        return view;
    }

    /** Initializes all the UI elements */
    private void init() {
        try {
            // An empty default means username is never null, so toUpperCase and setText below do
            // not fail when nothing is stored.
            String username = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userName", "");
            String userPicUrl = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userPhoto", "");

            iv_timeline_recommended_user = (ImageView) view.findViewById(R.id.iv_app_logo);
            tv_recommended_app_name = (TextView) view.findViewById(R.id.tv_attached_app_name);
            tv_recommended_app_category = (TextView) view.findViewById(R.id.tv_recommended_app_category);
            // The view named for a category shows the stored user city.
            tv_recommended_app_category.setText(SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userCity", ""));

            tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
            pager = (ViewPager) view.findViewById(R.id.pager);

            // Uses the child fragment manager so the tab fragments are nested in, and live with,
            // this fragment rather than the activity.
            adapter = new MeFragmentPageAdapter(getChildFragmentManager());

            pager.setAdapter(adapter);
            // Keeps up to four pages on each side of the current one alive, so the tab fragments
            // are not destroyed and rebuilt while swiping.
            pager.setOffscreenPageLimit(4);
            tabs.setViewPager(pager);
            tabs.setDividerColor(Color.TRANSPARENT);
            tabs.setShouldExpand(true);

            // Converts 4 dp to pixels for the current screen; for example, a density of 2.0 gives
            // 8 pixels.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            pager.setCurrentItem(0);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.i("", "");
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the page at index 1 triggers the showcase. The Handler is created on
                    // the thread calling onPageSelected, so the Runnable runs there 500 ms later.
                    if (position == 1) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                presentShowcaseSequence(AppsFragment.AppShowcaseView);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            tv_recommended_app_name.setText(username);
            // Builds the letter-image placeholder from the upper-cased name using
            // Google_Text_Image.CHAR_TWO.
            TextDrawable td = Google_Text_Image.getDrawable(username.toUpperCase(), Google_Text_Image.CHAR_TWO);

            // A null, empty or whitespace-only URL skips the network load and shows the letter
            // image directly.
            if (userPicUrl != null && userPicUrl.trim().length() > 0) {
                // While Picasso loads the photo, and if the load fails, the letter image stays in
                // view as the placeholder.
                Picasso.with(curr_context).load(userPicUrl).transform(new RoundedTransformation(2, 0)).placeholder(td).into(iv_timeline_recommended_user);
            } else {
                iv_timeline_recommended_user.setImageDrawable(td);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the target is null, so selecting the page before AppsFragment sets
     * AppShowcaseView shows no hint.
     */
    private void presentShowcaseSequence(View targetView) {
        if (targetView != null) {
            new MaterialShowcaseView.Builder(curr_activity)
                    .setTarget(targetView)
                    .setDismissText("GOT IT")
                    .setContentText("Hide apps you want to keep private")
                    .singleUse("APPSHOWCASE") // provide a unique ID used to ensure it is only shown once
                    .show();
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }
}
