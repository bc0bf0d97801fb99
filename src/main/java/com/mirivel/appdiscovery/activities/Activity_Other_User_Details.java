/*
 * Shows another user's profile: a collapsing toolbar titled with the person's name, an avatar,
 * tabbed pages keyed by the person's id, and a follow toggle. The Person arrives serialized in the
 * launching Intent from start(), and init reads it. A background getPersonInfo request then sets
 * the follow state, which is mirrored in two places: the floating button and a toolbar menu item.
 * That menu item stays hidden until onOffsetChanged sees the app bar nearly collapsed.
 * followPerson and unFollowPerson flip both icons before their request is sent and restore them if
 * the server fails or reports no success.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.adapters.UserProfileFragmentPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.api.ApiClient;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.Utilities;

import io.fabric.sdk.android.Fabric;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Activity_Other_User_Details extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Stores the person under the "person" key; init reads the same key, so both places must
     * change together.
     */
    public static void start(Activity curr_activity, Person person) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("person", person);
        Intent intent = new Intent(curr_activity, Activity_Other_User_Details.class);
        intent.putExtras(bundle);
        curr_activity.startActivity(intent);
    }

    private TextView tv_attached_app_name, tv_recommended_app_category;
    ImageView iv_app_logo;
    private static final String TAG = "Activity_Other_User_Details";
    /**
     * Set only by onCreateOptionsMenu and null before that, which is why the info callback and
     * onOffsetChanged check it first.
     */
    private Menu menu;
    ViewPager pager;
    UserProfileFragmentPagerAdapter adapter;
    PagerSlidingTabStrip tabs;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ApiClient apiClient = ApiClient.getInstance();
    /**
     * Read from the intent in init and updated in place by the network callbacks. Its follow flag
     * and follow-map id decide which request a click sends.
     */
    Person person = null;
    FloatingActionButton ib_follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so errors from init are
        // covered too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_user_profile);
        init();
    }

    private void init() {

        // The extra and its first name must be present, because both are dereferenced below
        // without a check.
        person = (Person) getIntent().getSerializableExtra("person");

        // Starts the network call before the menu exists; whichever of its success callback and
        // onCreateOptionsMenu comes second adds the toolbar item.
        setFollowUnFollow();


        // AppBar

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A null last name becomes an empty string, so "Ann" with null gives the title "Ann " with
        // a trailing space.
        collapsingToolbarLayout.setTitle(person.getFirstName().concat(" ").concat(person.getLastName() != null ?
                person.getLastName() : ""));

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Show back button
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.collapseActionView();

        iv_app_logo = (ImageView) findViewById(R.id.iv_app_logo);
        tv_attached_app_name = (TextView) findViewById(R.id.tv_attached_app_name);
        tv_recommended_app_category = (TextView) findViewById(R.id.tv_recommended_app_category);



        // Tabs and pager

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives only the person's id, so the tab pages get nothing else from this
        // activity.
        adapter = new UserProfileFragmentPagerAdapter(getSupportFragmentManager(),person.getId());
        pager.setAdapter(adapter);
        // Bind the tabs to the ViewPager
        tabs.setViewPager(pager);
        // Setup PagerSlidingTabStrip
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setShouldExpand(true);//to match parent
        // set the margin of between pages
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // set the current of the pager
        pager.setCurrentItem(0);


        // A text drawable made from the uppercased first name is the placeholder while Picasso
        // loads, and the whole image when there is no usable URL.
        TextDrawable td = Google_Text_Image.getDrawable(person.getFirstName().toUpperCase(),
                Google_Text_Image.CHAR_TWO);
        // The URL must be non-null and non-blank after trimming; "  " falls through to the text
        // drawable.
        if (person.getImage() != null && person.getImage().getUrl() != null && person.getImage().getUrl().trim().length() > 0)
            Picasso.with(getApplicationContext()).load(person.getImage().getUrl()).transform(new RoundedTransformation(2,
                    0)).placeholder(td).into(iv_app_logo);
        else iv_app_logo.setImageDrawable(td);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // appBarLayout is assigned in init during onCreate, which runs before onStart, so it is
        // set here.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    private void setFollowUnFollow() {
        ib_follow = (FloatingActionButton) findViewById(R.id.ib_follow);
        // The callback runs later, after init has finished, so every view and field used inside it
        // is already assigned.
        apiClient.getApi(getApplicationContext()).getPersonInfo(person.getId(), new Callback<MirivelResponseWithData<Person>>() {
            @Override
            public void success(MirivelResponseWithData<Person> personMirivelResponseWithData, Response response) {
                // Only the follow flag is copied from the fresh data, plus the follow-map id when
                // following; the other fields stay as they came in the intent.
                person.setMeFollowing(personMirivelResponseWithData.getData().isMeFollowing());
                if (person.isMeFollowing()) {
                    ib_follow.setImageResource(R.drawable.ic_action_following_white);
                    person.setFollowMapId(personMirivelResponseWithData.getData().getFollowMapId());
                } else
                    ib_follow.setImageResource(R.drawable.ic_action_follow_white);


                ib_follow.animate().alpha(0);
                ib_follow.setVisibility(View.VISIBLE);
                ib_follow.animate().alpha(1);

                // The listener reads person.isMeFollowing() at click time. That flag changes only
                // in the success callbacks, so a click acts on the last confirmed state.
                ib_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!person.isMeFollowing()) {
                            followPerson();
                        } else
                            unFollowPerson();
                    }
                });
                // Adds the toolbar item now if the menu exists, else onCreateOptionsMenu adds it.
                if (menu != null) setActionBarButton(person.isMeFollowing());
            }

            @Override
            public void failure(RetrofitError error) {
                // A hidden button also stops onCreateOptionsMenu from adding the toolbar item,
                // because that method checks this visibility.
                ib_follow.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Both the follow flag and the button's visibility come from the info request.
        if (ib_follow.getVisibility() == View.VISIBLE) setActionBarButton(person.isMeFollowing());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds a single item with id 0, titled by the current state. The other methods reach it
     * through menu.getItem(0), so it must stay the first item. It starts hidden, and
     * onOffsetChanged shows it.
     */
    private void setActionBarButton(boolean isMeFollowing) {
        if (isMeFollowing)
            (menu.add(0, 0, 0, "Following")).setIcon(R.drawable.ic_action_following_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        else
            (menu.add(0, 0, 0, "Follow")).setIcon(R.drawable.ic_action_follow_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        menu.getItem(0).setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // The follow item has id 0 in both states, so the title tells them apart. The
                // titles set in followPerson and unFollowPerson must match these literals exactly.
                if (item.getTitle().equals("Following")) unFollowPerson();
                else if (item.getTitle().equals("Follow")) followPerson();
                return super.onOptionsItemSelected(item);
        }
    }

    private void followPerson() {

        // The icons change before the request, and both failure paths below change them back.
        ib_follow.setImageResource(R.drawable.ic_action_following_white);
        menu.getItem(0).setIcon(R.drawable.ic_action_following_white).setTitle("Following");


        apiClient.getApiWithoutJson(getApplicationContext()).followPerson(person.getId(), new Callback<MirivelResponseWithData<Person>>() {
            @Override
            public void success(MirivelResponseWithData<Person> mirivelResponse, Response response) {
                if (mirivelResponse != null && mirivelResponse.isSuccess()) {
                    // The id in the returned data becomes the follow-map id, which unFollowPerson
                    // later sends.
                    long id = mirivelResponse.getData().getId();
                    person.setFollowMapId(id);
                    person.setMeFollowing(true);
                } else {

                    ib_follow.setImageResource(R.drawable.ic_action_follow);
                    menu.getItem(0).setIcon(R.drawable.ic_action_follow_white).setTitle("Follow");
                    Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ib_follow.setImageResource(R.drawable.ic_action_follow);
                menu.getItem(0).setIcon(R.drawable.ic_action_follow_white).setTitle("Follow");
                Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                Log.e(TAG, error.getMessage(), error);
            }
        });

    }

    private void unFollowPerson() {

        // An unfollow is keyed by the follow-map id, not the person's id. That value comes from
        // getPersonInfo or from an earlier successful follow.
        long follow_id = person.getFollowMapId();

        ib_follow.setImageResource(R.drawable.ic_action_follow_white);
        menu.getItem(0).setIcon(R.drawable.ic_action_follow_white).setTitle("Follow");

        apiClient.getApiWithoutJson(getApplicationContext()).unfollowPerson(follow_id, new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse mirivelResponse, Response response) {
                if (mirivelResponse != null && mirivelResponse.isSuccess()) {
                    // Only the flag is cleared; the stale follow-map id is replaced on the next
                    // successful follow.
                    person.setMeFollowing(false);
                } else {
                    ib_follow.setImageResource(R.drawable.ic_action_following);
                    menu.getItem(0).setIcon(R.drawable.ic_action_following_white).setTitle("Following");
                    Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ib_follow.setImageResource(R.drawable.ic_action_following);
                menu.getItem(0).setIcon(R.drawable.ic_action_following_white).setTitle("Following");
                Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                Log.e(TAG, error.getMessage(), error);
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.i(TAG, "" + collapsingToolbarLayout.getHeight() + ": " + verticalOffset + ": " + ViewCompat.getMinimumHeight(collapsingToolbarLayout));
        // Shows the item once the visible height (height plus the negative offset) drops below
        // twice the minimum height. With height 600 and minimum 112 the threshold is 224: offset
        // -400 leaves 200 and shows it, while offset -300 leaves 300 and hides it.
        if ((collapsingToolbarLayout.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout))) {
            if (menu != null && menu.size() > 0) {
                menu.getItem(0).setVisible(true);
            }
        } else {
            if (menu != null && menu.size() > 0) {
                menu.getItem(0).setVisible(false);
            }
        }
    }

}
