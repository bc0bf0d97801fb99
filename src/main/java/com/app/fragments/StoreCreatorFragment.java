/*
 * Shows the apps that InstalledAppsManager reports as new in a three-column grid, under the
 * signed-in user's stored photo, and lets the user tap each app to flip whether it is public. The
 * grid taps change the shared installedApps list in place. The next button then builds a Profile
 * from that same list and sends it with createProfile. On success the apps are marked installed
 * and the flow moves on to FollowFirstActivity; on failure a toast lets the user retry. onClick
 * relies on onCreateView having already set up installedApps and the progress dialog.
 */
package com.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.adapters.StoreCreatorAdapter;
import com.global.ui.RoundedTransformation;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;
import com.renladex.response.model.MirivelResponse;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.FollowFirstActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreCreatorFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "Store Creator Fragment";

    private RecyclerView mRecyclerView;
    private StoreCreatorAdapter mStoreCreatorAdapter;
    private Button btn_next;
    private ImageView ivUserPic;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    List<AppShort> installedApps;
    InstalledAppsManager installedAppsManager;
    ApiClient apiClient;

    private String username = "";
    private String userPicUrl = "";
    private String accessToken = "";
    private long userId;
    private String emailId = "";

    private JSONObject profileJSObject;
    private JSONArray profileJSArray;
    private ProgressDialog progress;

    public StoreCreatorFragment() {
        // The client is taken once, at construction, and reused for every createProfile call from
        // this fragment.
        apiClient = ApiClient.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_creator, container, false);

        // Not cancelable, so the user cannot leave the screen while createProfile is in flight;
        // both callbacks dismiss it, and so does onDestroy.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);

        // The same manager supplies the new-app list here and records the move to installed after
        // a successful upload.
        installedAppsManager = InstalledAppsManager.getInstance(view.getContext());

        ivUserPic = (ImageView) view.findViewById(R.id.niv_store_creator_user);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.ct_store_creator);
        collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(view.getContext(), R.color.primary_text_white));
        // Each read has a fallback for a missing key: "Unknown" for the name and -1 for the id.
        username = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userName", "Unknown");
        userPicUrl = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userPhoto", "");
        accessToken = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userToken", "");
        userId = SharedPreferenceHelper.getSharedPreferenceLong(getActivity().getApplicationContext(), "userId", -1);
        emailId = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userEmail", "");

        collapsingToolbarLayout.setTitle("Apps On-board");

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tb_store_creator);
        toolbar.setTitle("Apps On-board");

        // The picture is read from the local file path saved under userPhotoPath, not from
        // userPicUrl, so the header works without a network fetch.
        Uri imageUri = Uri.fromFile(new File(SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userPhotoPath", "")));

        Picasso.with(getActivity().getApplicationContext()).load(imageUri).transform(new RoundedTransformation(2, 0)).into(ivUserPic);

        // The fragment is the listener only for this button, so every call to its onClick is a
        // press of next.
        btn_next.setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_store_creator_apps_list);
        // The 3 is the number of columns in the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        installedApps = installedAppsManager.getNewAppsList(view.getContext());

        mStoreCreatorAdapter = new StoreCreatorAdapter(view.getContext(), installedApps, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // toggle the public flag of the tapped app
                int position = (int) v.getTag();
                // The position comes from the tapped view's tag, so the adapter must tag each item
                // view with its Integer index; an untagged view would fail on the cast.
                AppShort appShort = installedApps.get(position);
                appShort.setIsPublic(!appShort.isPublic());
                // Removing and re-inserting at the same index keeps the list's size and order:
                // tapping index 2 of 5 apps leaves the same 5 apps, with only the flag of the
                // third one changed.
                installedApps.remove(position);
                installedApps.add(position, appShort);
                // Redraws the whole grid so the tapped cell shows its new public state.
                mStoreCreatorAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mStoreCreatorAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing would outlive its window; the answer's dismiss then does nothing.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        progress.show();
        Profile profile = new Profile();
        // The profile is sent with an empty display name; only the app list carries data.
        profile.setDisplayName("");

        profileJSArray = new JSONArray();

        // Adds one ProfileApp per listed app, in list order, whether or not it is public, so the
        // server gets every app with its flag; with an empty list the profile goes out with no
        // apps.
        for(AppShort appShort : installedApps){
            profile.getProfileApps().add(new ProfileApp(appShort.getAppId(), appShort.isPublic()));

        }

        // The answer may come after the fragment has left its activity, so it uses this context.
        final Context appContext = getActivity().getApplicationContext();
        apiClient.getApi(appContext).createProfile(profile, new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse mirivelResponse, Response response) {
                progress.dismiss();

                // This runs before the activity check, so the apps are recorded as installed even
                // if the user has already left the screen.
                installedAppsManager.moveFromNewToInstalled(appContext, installedApps);
                // Once the fragment is detached, getActivity returns null, and the navigation
                // below would fail.
                if (getActivity() == null) return;

                Intent followFirstIntent = new Intent(getActivity().getApplication(), FollowFirstActivity.class);
                startActivity(followFirstIntent);
                // Finishing after the start keeps the back button from returning to this screen.
                getActivity().overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
                getActivity().finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // The list and its flags are left as they were, so pressing next again sends the
                // same profile.
                progress.dismiss();
                Utilities.showToast(appContext, "Something went wrong! Please try again", false);
            }
        });


    }
}
