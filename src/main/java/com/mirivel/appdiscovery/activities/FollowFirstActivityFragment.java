/*
 * Onboarding step that shows popular people in a three-column grid and asks the user to pick some
 * to follow before moving on to home. onCreateView builds the list and adapter, then
 * fetchPopularPeople fills the list from the API. Taps on grid items come back through onClick,
 * which toggles each person's isMeFollowing flag. It enables the shared Next button only when at
 * least 5 people are picked or the list holds 5 or fewer. The Next listener gathers the picked
 * people and hands them to followPeople, whose success opens home and finishes the activity.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.adapters.FollowFirstAdapter;
import com.global.util.ui_ProgressDialog;
import com.global.util.ui_ToastMessage;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is passed to the adapter as its click listener, so onClick receives taps on grid
 * items.
 */
public class FollowFirstActivityFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The API client and the toast helper come from shared instances, while the progress dialog
     * below is a new instance for each fragment.
     */
    private ApiClient obj_api = ApiClient.getInstance();
    private ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    public ui_ProgressDialog obj_progress_dialog = ui_ProgressDialog.getNewInstance();
    private RecyclerView.Adapter profileToFollowAdapter;
    /**
     * peopleYouMayFollow is the list the adapter shows; selection is kept in each Person's
     * isMeFollowing flag rather than in a separate set.
     */
    List<Person> peopleYouMayFollow, object_popular;
    private Activity curr_activity;
    private Context curr_context;
    /**
     * The Next button belongs to the host activity's layout; this fragment sets its listener and
     * its enabled state.
     */
    private View btn_next;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of this fragment.
     */
    public static FollowFirstActivityFragment newInstance(Activity curr_activity, Context curr_context, View btn_next) {
        FollowFirstActivityFragment fragment = new FollowFirstActivityFragment(curr_activity, curr_context, btn_next);
        return fragment;
    }

    /**
     * The Activity, Context and next button come in through the constructor and are not saved as
     * arguments, so a fragment that the system recreates through its default constructor takes
     * them from its activity in onCreateView.
     */
    public FollowFirstActivityFragment(Activity curr_activity, Context curr_context, View btn_next) {
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.btn_next = btn_next;
    }

    public FollowFirstActivityFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_follow_first, container, false);
        if (curr_activity == null) { // recreated by the system
            curr_activity = getActivity();
            curr_context = curr_activity;
            btn_next = curr_activity.findViewById(R.id.btn_next);
        }

        // Next starts disabled; it is enabled once the list has 5 or fewer people, or from onClick
        // once 5 people are selected.
        btn_next.setEnabled(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_profiles_to_follow);

        // A new list and adapter are made for each view, so the fetch below never adds onto people
        // from an earlier view.
        peopleYouMayFollow = new ArrayList<Person>();
        profileToFollowAdapter = new FollowFirstAdapter(curr_activity, curr_activity, peopleYouMayFollow, this);

        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new GridLayoutManager(curr_context,3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(profileToFollowAdapter);
        // The dialog is built once here, before fetchPopularPeople shows it.
        obj_progress_dialog.makeProgressDialog(getActivity(), getActivity().getApplicationContext(), false);


        fetchPopularPeople();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedCount = 0;
                List<Person> selectedPeople = new ArrayList<>();
                // Selection is counted from the flags at click time rather than kept in a counter.
                for (Person person : peopleYouMayFollow) {
                    if (person.isMeFollowing()) {
                        selectedCount++;
                        selectedPeople.add(person);
                    }
                }

                // When the list holds 5 or fewer people, including an empty list after a failed
                // fetch, the people picked (if any) are followed, and with none picked the user
                // goes straight to home.
                if(peopleYouMayFollow.size() > 5 || selectedCount > 0) {
                    // With 15 people and 3 picked, a toast shows and nothing is sent; with 15
                    // people and 5 picked, all 5 are followed; with 3 people and 2 picked, those 2
                    // are followed.
                    if (selectedCount < 5 && peopleYouMayFollow.size() > 5) {
                        obj_toast.makeToast(curr_activity, "Select at least 5");
                    } else {
                        followPeople(selectedPeople);
                    }
                }

                else {
                    // Goes home without any request, since nobody was picked and no minimum
                    // applies.
                    Intent homeIntent = new Intent(getActivity().getApplication(), HomeActivity_Munish.class);
                    startActivity(homeIntent);
                    obj_progress_dialog.dismiss();
                    getActivity().overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
                    getActivity().finish();
                }
            }
        });

        return view;
    }

    /**
     * Sends all picked people in one request; on success it goes home, otherwise it shows the
     * message and the user stays on this step.
     */
    private void followPeople(List<Person> selectedPeople) {


        obj_progress_dialog.show();
        obj_api.getApi(curr_context).followFirst(selectedPeople, new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse object_response_person_follow, Response response) {

                // Dismissing before the isAdded check closes the dialog even after the user has
                // left.
                obj_progress_dialog.dismiss();
                if (!isAdded()) return; // the user has left the screen
                if(object_response_person_follow.isSuccess()){
                    Intent homeIntent = new Intent(getActivity().getApplication(), HomeActivity_Munish.class);
                    startActivity(homeIntent);
                    getActivity().overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
                    getActivity().finish();
                }
                else {
                    obj_toast.makeToast(curr_context, object_response_person_follow.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                obj_toast.makeToast(curr_context, error.getMessage());
                obj_progress_dialog.dismiss();
            }
        });
    }

    private void fetchPopularPeople() {

        obj_progress_dialog.show();

        // Asks for the page built by get_popular(0, 15) and appends the results to the list the
        // adapter already holds.
        Map<String, String> request_popular = Retrofit_Request.get_popular(0, 15);
        obj_api.getApi(curr_context).getPopularPeople(request_popular, new Callback<MirivelResponseWithData<List<Person>>>() {
            @Override
            public void success(MirivelResponseWithData<List<Person>> object_response_popular, Response response) {
                object_popular = object_response_popular.getData();
                List<Person> al_items_popular = object_popular;
                peopleYouMayFollow.addAll(al_items_popular);
                // With 5 or fewer people no minimum applies, so Next is enabled at once; if 15 are
                // returned, it stays disabled until 5 are picked.
                btn_next.setEnabled(peopleYouMayFollow.size() <= 5);
                profileToFollowAdapter.notifyDataSetChanged();
                obj_progress_dialog.dismiss();
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                obj_toast.makeToast(curr_activity, retrofitError.getMessage());
                // On failure the list stays as it was, usually empty, so Next is enabled and leads
                // straight home.
                btn_next.setEnabled(peopleYouMayFollow.size() <= 5);
                obj_progress_dialog.dismiss();
            }
        });
    }

    /**
     * Expects the tapped view's tag to hold the item's list position as an Integer.
     */
    @Override
    public void onClick(View v) {

        //take the position of clicked item
        int position = (Integer)v.getTag();

        //remove the person from list and change the status
        Person selectedPerson = peopleYouMayFollow.remove(position);
        if(selectedPerson.isMeFollowing()) {
            selectedPerson.setMeFollowing(false);
        }
        else selectedPerson.setMeFollowing(true);

        //add it on the same position again
        peopleYouMayFollow.add(position, selectedPerson);

        //refresh the adapter
        profileToFollowAdapter.notifyDataSetChanged();

        int selectedCount = 0;

        for(Person person : peopleYouMayFollow) if(person.isMeFollowing()) selectedCount++;

        // With 15 people and 3 picked, Next is disabled and "2 more" is shown; at 5 picked, or
        // with 5 or fewer people in the list, Next is enabled.
        if(selectedCount < 5 && peopleYouMayFollow.size() > 5) {
            btn_next.setEnabled(false);
            Utilities.showToast(curr_context, (5-selectedCount)+" more", false);
        }

        else btn_next.setEnabled(true);
    }
}
