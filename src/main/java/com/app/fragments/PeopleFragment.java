/*
 * Shows a paged list of people for the PeopleType named in the fragment arguments and switches
 * between the list, an empty notice and an error panel. onCreateView sets up the list with a
 * one-element loading footer and requests the first page; the scroll listener requests later pages
 * while that footer exists and no request is running. loadPeople asks for NUM+1 people at OFFSET
 * and picks the endpoint from peopleType, and its callback trims the extra item, advances OFFSET,
 * keeps or clears the footer and chooses which panel to show.
 */
package com.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.adapters.AdapterPeople;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.PeopleType;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleFragment extends Fragment {

    private static final String TAG = "PeopleFragment";

    // STEP : Response Array which we will query
    List<Person> people = new ArrayList<>();

    // STEP : Loading footer items
    List<Object> loading = new ArrayList<>(1);

    // STEP : OFFSET_NUMBER
    private int OFFSET = 0;
    /**
     * NUM is the page size; requests ask for one more, and receiving that extra item signals a
     * further page.
     */
    private int NUM = 20;
    /**
     * Set when a request starts and cleared when the success callback finishes; the scroll
     * listener won't start another page while it is true.
     */
    boolean isLoading = false;

    // STEP : Adapter + ApiClient
    private AdapterPeople adapter_People;
    private ApiClient obj_api = ApiClient.getInstance();

    // STEP : Native View Variables
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    LinearLayout no_data, error;
    RelativeLayout main_layout;
    PeopleType peopleType;
    private String postId;


    View view;
    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * showError, showNoData and showMainData each leave exactly one of the three panels visible
     * and hide the other two.
     */
    private void showError(){
        no_data.setVisibility(View.GONE);
        main_layout.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);

    }

    private void showNoData(){
        no_data.setVisibility(View.VISIBLE);
        main_layout.setVisibility(View.GONE);
        error.setVisibility(View.GONE);

    }

    private void showMainData(){
        no_data.setVisibility(View.GONE);
        main_layout.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RETRIEVE BUNDLE DATA
        Bundle args = getArguments();

        // The "peopleType" argument must name a PeopleType constant, otherwise valueOf throws.
        peopleType = PeopleType.valueOf(getArguments().getString("peopleType"));


        // INFLATING VIEW
        view = inflater.inflate(R.layout.fragment_people, container, false);
        // INITIALIZING VIEW VARIABLES
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_notification_list);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        no_data = (LinearLayout) view.findViewById(R.id.no_data);
        error = (LinearLayout) view.findViewById(R.id.error);

        // STEP : LINEAR VIEW
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // STEP : ADAPTER
        adapter_People = new AdapterPeople(getActivity(), getActivity().getApplicationContext(), people, loading);
        recyclerView.setAdapter(adapter_People);

        // PREPARING LOADING FOOTER DATA
        if (loading.isEmpty()) {
            loading.add(new Object());
        }
        adapter_People.notifyDataSetChanged();

        // STEP : Pagination Listener
        addScrollListener();

        // STEP : Calling Methods
        loadPeople(true);

        return view;
    }

    private void loadPeople(final boolean isRefresh) {
        // Marking the load first keeps the scroll listener from starting a second request for the
        // same OFFSET.
        isLoading = true;

        // A refresh empties the list and restarts at the first page before the request goes out.
        if(isRefresh) {
            OFFSET = 0;
            people.clear();
        }

        // PEOPLE_SERVICE_CALL_START
        Callback<MirivelResponseWithData<List<Person>>> cb = new Callback<MirivelResponseWithData<List<Person>>>() {
            @Override
            public void success(MirivelResponseWithData<List<Person>> mirivelResponse, Response response) {
                if (mirivelResponse.isSuccess()) {
                    // Unlike the timeline, OFFSET moves forward only here, after a page arrives:
                    // with NUM 20, 21 people at OFFSET 0 leave 20 added, keep the footer and set
                    // OFFSET to 20; 12 people clear the footer and leave OFFSET unchanged.
                    if (mirivelResponse.getData().size() > NUM) {
                        if(loading.isEmpty()) {
                            loading.add(new Object());
                        }
                        mirivelResponse.getData().remove(NUM);
                        OFFSET = OFFSET + NUM;
                    } else {
                        loading.clear();
                    }

                    people.addAll(mirivelResponse.getData());
                    adapter_People.notifyDataSetChanged();
                    // The empty notice appears only when nothing has been loaded at all, since
                    // later pages add to the same list.
                    if(people.isEmpty()){
                        showNoData();
                    }else {
                        showMainData();
                    }

                }
                else {
                    // An unsuccessful answer clears the footer, so scrolling won't ask again, and
                    // switches to the error panel.
                    loading.clear();
                    adapter_People.notifyDataSetChanged();
                    showError();
                }
                isLoading = false;

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Something went wrong while fetching people", error);
                // A network failure also clears the footer and shows the error panel.
                loading.clear();
                adapter_People.notifyDataSetChanged();
                showError();
            }
        }; // Callback Ends

        // STEP 2 : PASS PARAMETERS
        Map<String, String> params = Retrofit_Request.get_Followers(OFFSET, NUM + 1);
        Person otherPerson = null;
        // The person extra comes from the hosting activity's intent; USERFOLLOWERS and
        // USERFOLLOWINGS need it, since otherPerson is dereferenced for them.
        if(getActivity().getIntent().getSerializableExtra("person") != null){
            otherPerson = (Person) getActivity().getIntent().getSerializableExtra("person");
        }

        // STEP 3 :Service Call
       switch (peopleType){
           case MYFOLLOWERS:
               // The two MY types use the logged-in user's id instead of an intent extra.
               obj_api.getApi(getActivity().getApplicationContext()).getPersonFollowers(Utilities.getLoggedInUserId(getActivity().getApplicationContext()), params, cb);
               break;
           case MYFOLLOWINGS:
               obj_api.getApi(getActivity().getApplicationContext()).getPersonFollowings(Utilities.getLoggedInUserId(getActivity().getApplicationContext()), params, cb);
               break;
           case USERFOLLOWERS:
               obj_api.getApi(getActivity().getApplicationContext()).getPersonFollowers(otherPerson.getId(), params, cb);
               break;
           case USERFOLLOWINGS:
               obj_api.getApi(getActivity().getApplicationContext()).getPersonFollowings(otherPerson.getId(), params, cb);
               break;
           case YOUMAYKNOW:
               obj_api.getApi(getActivity().getApplicationContext()).getYouMayKnow(params, cb);
               break;
           case POSTLIKERS:
               // The post id comes from the activity intent's "postId" extra, with -1 when it is
               // absent.
               obj_api.getApi(getActivity().getApplicationContext()).getPostLikers(getActivity().getIntent().getLongExtra("postId", -1L), params, cb);
               break;
           case POPULAR:
                obj_api.getApi(getActivity().getApplicationContext()).getPopularPeople(params, cb);
       }


    }

    // Pagination: load the next page when scrolled to the bottom
    public void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Counts are taken on every scroll, but a page is requested only while the footer
                // exists, nothing is loading and the end of the list is visible.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                if(loading.size() > 0) {
                    if(!isLoading){
                        if(visibleItemCount + pastVisibleItems >= totalItemCount) {
                            loadPeople(false);
                        }

                    }

                }
            }
        });
    }


    // *************************** ONATTACH ********************
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    // *************************** ONATTACH ********************

    // *************************** ONDETACH ********************
    @Override
    public void onDetach() {
        super.onDetach();
    }
    // *************************** ONDETACH ********************
}
