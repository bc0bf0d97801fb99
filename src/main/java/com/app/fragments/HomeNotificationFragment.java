/*
 * Shows a vertically scrolling, paged list of notifications with pull-to-refresh. onCreateView
 * builds the list and an adapter that shares three lists with this fragment: the loaded events,
 * and two marker lists (loadingTop, loadingBottom) that each hold at most one placeholder object.
 * loadNotifications requests one page. Its callback appends the events, moves OFFSET forward and
 * sets or clears the markers. The scroll listener calls it again near the end of the list. A
 * non-empty loadingTop means a request is pending, and a non-empty loadingBottom means another
 * page is expected.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.adapters.AdapterNotification;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeNotificationFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeNotificationFragment";
    RelativeLayout main_layout;
    LinearLayout no_data;
    LinearLayout error;
    Activity curr_activity;
    Context curr_context;
    View view;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager layoutManager;
    private ApiClient obj_api = ApiClient.getInstance();
    private RecyclerView recyclerView;
    private AdapterNotification adapterNotification;
    /**
     * The page position of this instance. A refresh resets it to 0.
     */
    private int OFFSET = 0;
    /**
     * Page size. Each request asks for NUM + 1 items, which is 21 with the value 20. OFFSET moves
     * forward by NUM for each page that had more.
     */
    private static int NUM = 20;
    /**
     * The same list objects are passed to the adapter in onCreateView. The code only changes them
     * in place and calls notifyDataSetChanged after each change.
     */
    List<PostEvent> postEvents = new ArrayList<>();
    /**
     * It is non-empty from the moment a load starts until its response or failure arrives. The
     * scroll listener checks it so it does not start a second load.
     */
    List<Object> loadingTop = new ArrayList<>();
    /**
     * It is non-empty only while the last page returned more than NUM items. Scroll-triggered
     * loading runs only in that state.
     */
    List<Object> loadingBottom = new ArrayList<>();
    int pastVisibleItems, visibleItemCount, totalItemCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        curr_activity = getActivity();
        curr_context = getActivity().getApplicationContext();
        view = View.inflate(getActivity(), R.layout.fragment_home_notification_munish, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_notification_list);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        no_data = (LinearLayout) view.findViewById(R.id.no_data);
        error = (LinearLayout) view.findViewById(R.id.error);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);


        adapterNotification = new AdapterNotification(curr_activity,curr_context, postEvents, loadingTop, loadingBottom);
        recyclerView.setAdapter(adapterNotification);



        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The marker is added before the request so the scroll listener cannot start a
                // page load while this refresh is pending. The guard keeps it at a single entry.
                if (loadingTop.isEmpty()) {
                    loadingTop.add(new Object());
                }
                adapterNotification.notifyDataSetChanged();
                loadNotifications(true);
                // The spinner is turned off at once, not when the response arrives. The pending
                // state is then carried only by the top marker.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        List_scrollListener();


        if (loadingTop.isEmpty()) {
            loadingTop.add(new Object());
        }
        adapterNotification.notifyDataSetChanged();
        loadNotifications(true);
        return view;
    }

    /**
     * Each of the three show methods makes exactly one of no_data, main_layout and error visible.
     */
    private void showError() {
        no_data.setVisibility(View.GONE);
        main_layout.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        no_data.setVisibility(View.VISIBLE);
        main_layout.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    private void showMainData() {
        no_data.setVisibility(View.GONE);
        main_layout.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }





    private void loadNotifications(boolean isRefresh) {


        // A refresh restarts at the first page. The old events are cleared only inside success, so
        // they stay in the list until the response arrives.
        if (isRefresh) {
            OFFSET = 0;
        }

        // one extra item is requested to find out whether another page exists
        Map<String, String> get_notification = Retrofit_Request.get_notification(OFFSET, (NUM + 1));


        obj_api.getApi(curr_context).get_Notification(get_notification, new Callback<MirivelResponseWithData<List<PostEvent>>>() {
            @Override
            public void success(MirivelResponseWithData<List<PostEvent>> object_response_notifications, Response response) {

                // A false isSuccess takes the same path as a network failure.
                if (object_response_notifications.isSuccess()) {

                    loadingTop.clear();

                    if (isRefresh)
                        postEvents.clear();
                    // Worked example with NUM 20: at OFFSET 0 the server returns 21 items. The
                    // 21st (index 20) is dropped, OFFSET becomes 20 and the bottom marker is set.
                    // Had it returned 15, all 15 are kept, the marker is cleared and no further
                    // page is requested.
                    if (object_response_notifications.getData().size() > NUM) {
                        object_response_notifications.getData().remove(NUM);
                        OFFSET += NUM;
                        if (loadingBottom.isEmpty()) {
                            loadingBottom.add(new Object());
                        }
                    } else {
                        loadingBottom.clear();
                    }
                    postEvents.addAll(object_response_notifications.getData());
                    adapterNotification.notifyDataSetChanged();

                    // After a non-refresh load, an empty page still leaves the earlier events in
                    // postEvents, so the main view stays shown.
                    if (postEvents.isEmpty()) {
                        showNoData();
                    } else {
                        showMainData();
                    }

                } else {
                    // Clearing both markers stops further scroll loads until the next refresh. The
                    // events already loaded stay in the list but are hidden behind the error view.
                    loadingTop.clear();
                    loadingBottom.clear();
                    adapterNotification.notifyDataSetChanged();
                    showError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Something went wrong while fetching notifications", error);
                loadingTop.clear();
                loadingBottom.clear();
                adapterNotification.notifyDataSetChanged();
                showError();
            }
        });


    }


    public void List_scrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // Worked example: with 20 items, 8 children laid out and the first visible at
                // position 12, 8 + 12 = 20 reaches totalItemCount, so the condition below holds.
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last item is on screen, but only while a bottom
                // marker shows that more data exists. The check runs on every scroll event; the top
                // marker, set until the response arrives, keeps it to one request at a time.
                if (loadingBottom.size() > 0 && visibleItemCount + pastVisibleItems >= totalItemCount) {
                    //Do pagination.. i.e. fetch new data
                    if (loadingTop.isEmpty()) {
                        loadingTop.add(new Object());
                        loadNotifications(false);
                    }
                }
            }
        });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View source) {
        switch (source.getId()) {

            default:
                break;
        }
    }
}
