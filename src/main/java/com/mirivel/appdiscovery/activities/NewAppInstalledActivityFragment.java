/*
 * Shows the apps flagged as new by InstalledAppsManager in a three-column grid and lets the user
 * tap each one to flip its public flag. When the host activity's Next button is pressed, each app
 * goes to the server through updateProfile as a ProfileApp. On success the apps are moved from new
 * to installed, and the flow continues to the home screen. onCreateView must run before any click,
 * because it fills newApps and builds progressDialog. newApps is the same list the adapter draws
 * from, so the toggles and the upload always agree.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.adapters.StoreCreatorAdapter;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;
import com.renladex.response.model.MirivelResponse;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewAppInstalledActivityFragment extends Fragment implements View.OnClickListener {
    private Activity curr_activity;
    private Context curr_context;
    /**
     * Passed to updateProfile. After recreation it is true only when the activity's intent action
     * equals ConstantFields.ADD_APPS_TO_SERVER.
     */
    private boolean isCreatePost;
    /**
     * Lives in the host activity's layout, not this fragment's; onCreateView makes this fragment
     * its click listener.
     */
    private Button btn_next;
    private RecyclerView mRecyclerView;
    /**
     * These user fields are filled in onCreateView from shared preferences, with defaults
     * "Unknown", "" and -1.
     */
    private String username = "";
    private String userPicUrl = "";
    private String accessToken = "";
    private String emailId = "";
    private long userId;

    private JSONArray profileJSArray;
    private JSONObject profileJSObject;

    private StoreCreatorAdapter mStoreCreatorAdapter;
    /**
     * Shared with mStoreCreatorAdapter, so a toggle made in the grid listener changes exactly what
     * onClick uploads.
     */
    List<AppShort> newApps;
    ProgressDialog progressDialog;


    ApiClient apiClient = ApiClient.getInstance();

    /**
     * Holds the activity, context and button passed in directly rather than through arguments; a
     * fragment that the system recreates through the default constructor takes them, and the
     * create-post flag, from its activity in onCreateView.
     */
    public NewAppInstalledActivityFragment(Activity curr_activity, Context curr_context, Button btn_next, boolean isCreatePost) {
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.btn_next = btn_next;
        this.isCreatePost = isCreatePost;
    }

    public NewAppInstalledActivityFragment() {
    }

    @Override
    public void onClick(View v) {
        // The dialog was made non-cancelable in onCreateView, so it blocks input until a callback
        // dismisses it.
        progressDialog.show();
        Profile profile = new Profile();
        profile.setDisplayName("");

        // Each app carries its current public flag; an empty newApps sends a profile with no apps.
        for (AppShort appShort : newApps) {
            profile.getProfileApps().add(new ProfileApp(appShort.getAppId(), appShort.isPublic()));
        }

        apiClient.getApi(getActivity().getApplicationContext())
                .updateProfile(isCreatePost, profile, new Callback<MirivelResponse>() {
                    @Override
                    public void success(MirivelResponse mirivelResponse, Response response) {
                        if (!isAdded()) return; // the screen is gone; its apps stay new, to be offered again
                        // The copy into a HashSet collapses duplicate entries before they move to
                        // the installed set. This happens before navigation, so the home screen no
                        // longer sees them as new.
                        InstalledAppsManager.getInstance(NewAppInstalledActivityFragment.this.getActivity())
                                .moveFromNewToInstalled(NewAppInstalledActivityFragment.this.getActivity().getApplicationContext(),
                                        new HashSet<>(newApps));

                        Intent homeIntent = new Intent(getActivity().getApplication(), HomeActivity_Munish.class);
                        startActivity(homeIntent);
                        getActivity().overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
                        progressDialog.dismiss();
                        // Finishing removes this screen, so Back from home does not return here.
                        getActivity().finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        // The apps stay new and the screen stays open, so pressing Next again
                        // retries the whole upload.
                        Utilities.showToast(curr_context, "Something went wrong! Please try again", false);
                    }
                });
    }


    /**
     * Only forwards to the four-argument constructor; no arguments Bundle is set.
     */
    public static NewAppInstalledActivityFragment newInstance(Activity curr_activity, Context curr_context, Button btn_next, boolean isCreatePost) {
        NewAppInstalledActivityFragment fragment = new NewAppInstalledActivityFragment(curr_activity, curr_context, btn_next, isCreatePost);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_app_installed, container, false);
        if (curr_activity == null) { // recreated by the system
            curr_activity = getActivity();
            curr_context = curr_activity;
            // Looked up in the activity's view tree because the button is not part of this
            // fragment's layout.
            btn_next = (Button) curr_activity.findViewById(R.id.btn_next);
            isCreatePost = ConstantFields.ADD_APPS_TO_SERVER.equals(curr_activity.getIntent().getAction());
        }

        // Setting the listener replaces any earlier one on the shared button.
        btn_next.setOnClickListener(this);

        progressDialog = new ProgressDialog(curr_activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_new_apps_installed);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        username = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userName", "Unknown");
        userPicUrl = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userPhoto", "");
        accessToken = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userToken", "");
        userId = SharedPreferenceHelper.getSharedPreferenceLong(getActivity().getApplicationContext(), "userId", -1L);
        emailId = SharedPreferenceHelper.getSharedPreferenceString(getActivity().getApplicationContext(), "userEmail", "");

        InstalledAppsManager installedAppsManager = InstalledAppsManager.getInstance(view.getContext());
        newApps = installedAppsManager.getNewAppsList(view.getContext());
        mStoreCreatorAdapter = new StoreCreatorAdapter(view.getContext(), newApps,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter must have stored an Integer position in the tag, or this
                        // cast fails. Removing and re-adding at the same index keeps the order:
                        // toggling the item at 2 leaves it at 2 with its flag flipped.
                        // notifyDataSetChanged then redraws every cell.
                        int position = (int) v.getTag();
                        AppShort appShort = newApps.get(position);
                        appShort.setIsPublic(!appShort.isPublic());
                        newApps.remove(position);
                        newApps.add(position, appShort);
                        mStoreCreatorAdapter.notifyDataSetChanged();
                    }
                });
        mRecyclerView.setAdapter(mStoreCreatorAdapter);

    return view;
}
}
