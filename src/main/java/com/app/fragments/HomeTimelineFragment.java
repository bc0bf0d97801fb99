/*
 * Shows a scrolling list of post events for one of three TimelineType feeds, picked from the
 * fragment arguments, and pages through it from the server. onCreateView builds the list and, for
 * the main timeline only, first fills it from a JSON copy of the last refreshed first page kept in
 * shared preferences. loadPostEvents asks for NUM+1 items at OFFSET; the extra item only tells
 * whether a further page exists, which is shown by a one-element loadingBottom list, while
 * loadingTop marks a running reload. The scroll listener advances OFFSET and requests the next
 * page, and the callbacks update the lists, OFFSET and loadingData before notifying the adapter.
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
import android.widget.TextView;

import com.app.adapters.TimelineAdapter_Sumit;
import com.app.custom_android_components.CustomRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.TimelineType;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HomeTimelineFragment extends Fragment {

    private static final String TAG = "HomeTimelineFragment";
    public static final String TIMELINE_TYPE = "TimelineType";
    public static final String OTHER_PERSON_ID = "OtherPersonId";
    private static final String SHOWCASE_ID = "HomeTimelineFragment";
    private ApiClient apiClient = ApiClient.getInstance();

    View view;
    SwipeRefreshLayout swipeRefreshLayout;
    private TimelineAdapter_Sumit timelineAdapter;
    private CustomRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Scratch values recomputed by the scroll listener on each scroll event.
     */
    int pastVisibleItems, totalItemCount, visibleItemCount;
    /**
     * loadingTop and loadingBottom each hold zero or one placeholder object and are handed to the
     * adapter, so a loading row shows at the top during a reload and at the bottom while more
     * pages remain; the scroll listener reads loadingBottom to decide whether another page exists.
     */
    List<Object> loadingTop = new ArrayList<>(1);
    List<Object> loadingBottom = new ArrayList<>(1);
    /**
     * Posts shown by the adapter; the list is only cleared and appended in place, each time
     * followed by notifyDataSetChanged.
     */
    List<PostEvent> postEvents = new ArrayList<>();
    /**
     * NUM is static and shared. OFFSET and loadingData belong to each instance, so the timeline,
     * my activities and another user's activities page independently.
     */
    private int OFFSET = 0;
    private static int NUM = 20;
    private boolean loadingData = false;
    TextView tv_whatsappening;
    private TimelineType timelineType;
    private long otherPersonId;
    private Activity curr_activity;
    private Context curr_context;
    private static final String LAST_RESPONSE = "last_response";
    /**
     * The same Gson instance writes the refreshed first page to shared preferences and reads it
     * back, so both sides use one JSON shape.
     */
    Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so the first onResume after creation performs a full reload.
        ConstantFields.isReloadTimeline = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The argument must be the name of a TimelineType constant; a missing or unknown name
        // makes valueOf throw.
        timelineType = TimelineType.valueOf(bundle.getString(TIMELINE_TYPE));
        // otherPersonId is read only when the argument is present and otherwise stays 0; only
        // USER_ACTIVITIES requests use it.
        if(bundle.get(OTHER_PERSON_ID)!=null){
            otherPersonId = bundle.getLong(OTHER_PERSON_ID);
        }
        curr_activity = getActivity();
        // The application context is what the API client, the toasts and the shared-preference
        // cache receive.
        curr_context = getActivity().getApplicationContext();

        view = View.inflate(getActivity(), R.layout.fragment_home_timeline, null);

        // Initializing the RecyclerView
        recyclerView = (CustomRecyclerView) view.findViewById(R.id.rv_timeline_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The last argument is true for MY_ACTIVITIES and USER_ACTIVITIES and false for the main
        // timeline.
        timelineAdapter = new TimelineAdapter_Sumit(curr_activity, curr_context, postEvents, loadingTop,
                loadingBottom, !timelineType.equals(TimelineType.TIMELINE));
        recyclerView.setAdapter(timelineAdapter);

        // Cached posts appear at once, before the reload started in onResume replaces them.
        if (timelineType.equals(TimelineType.TIMELINE)) {
            loadCachedData();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Another user's activities can't be pulled to refresh; the other two types can.
        if(timelineType.equals(TimelineType.USER_ACTIVITIES)) {
            swipeRefreshLayout.setEnabled(false);
        }else {
            swipeRefreshLayout.setEnabled(true);
        }

        // SWIPE_LAYOUT_START (Reload Timeline)
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTimeline();
                // The spinner is stopped right away because the loadingTop row added by
                // reloadTimeline shows progress until the response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // SWIPE_LAYOUT_END

        // SCROLL_LISTENER_START (Send service calls for pagination loading)
        addScrollListener();
        // SCROLL_LISTENER_END
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Posting runs the showcase after the view has been attached and laid out, so the target
        // box has a place on screen.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Showcase hint on the "what's happening" box
                presentShowcaseSequence(view.findViewById(R.id.tv_whatsappening));
            }
        });
    }

    private void presentShowcaseSequence(View whatsHappeningBox) {
        if (whatsHappeningBox != null) {
            // singleUse with SHOWCASE_ID lets the library show this hint only once for that id,
            // and it appears 1000 ms after show is called.
            new MaterialShowcaseView.Builder(curr_activity)
                    .setTarget(whatsHappeningBox)
                    .setDismissText("GOT IT")
                    .setContentText("Click here to write App Review & share with your friends")
                    .setDelay(1000)
                    .singleUse(SHOWCASE_ID)
                    .show();
        }
    }

    private void loadCachedData(){
        try {
            // Any exception while reading or parsing the cache, including a null response, is only
            // logged and leaves the list unchanged.
            MirivelResponseWithData<List<PostEvent>> response = getLastCachedResponse();
            if(response.isSuccess()){
                postEvents.clear();
                postEvents.addAll(response.getData());
                timelineAdapter.notifyDataSetChanged();
            }
        } catch(Exception e){
            Log.e(TAG, "Error while retrieving response from cache");
        }
    }

    // Reload the timeline from the first page
    private void reloadTimeline(){
        // The size check keeps at most one top loading row when reloads overlap.
        if(loadingTop.size()<1){
            loadingTop.add(0, new Object());
            timelineAdapter.notifyDataSetChanged();
        }
        loadPostEvents(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Because the flag is static on ConstantFields, setting it true anywhere makes the next
        // resume reload; it is cleared first so each request causes one reload.
        if(ConstantFields.isReloadTimeline){
            ConstantFields.isReloadTimeline = false;
            reloadTimeline();
        }
    }


    // Post event service call
    private void loadPostEvents(final boolean refresh) {
        try{
            if(refresh){
                // A refresh always restarts at the first page; paging calls arrive with OFFSET
                // already advanced by the scroll listener.
                OFFSET = 0;
            }
            // PASS PARAMETERS
            Map<String, String> request = Retrofit_Request.get_timeline(OFFSET, NUM+1);

            Callback<MirivelResponseWithData<List<PostEvent>>> callback = new Callback<MirivelResponseWithData<List<PostEvent>>>() {
                @Override
                public void success(MirivelResponseWithData<List<PostEvent>> mirivelResponse, Response response) {
                    if (mirivelResponse.isSuccess()) {
                        // Example: 21 posts arrive, index 20 is removed so 20 are added, and the
                        // bottom row is kept; with 14 posts the bottom row is cleared and paging
                        // stops.
                        if (mirivelResponse.getData().size() > NUM) {
                            mirivelResponse.getData().remove(NUM);
                            if(loadingBottom.size() < 1) {
                                loadingBottom.add(0, new Object());
                            }
                        } else {
                            loadingBottom.clear();
                        }
                        // Only a refreshed first page replaces the list and is cached, after
                        // trimming, under the timeline type's name; later pages are appended.
                        if(refresh){
                            postEvents.clear();
                            cacheResponse(mirivelResponse);
                        }
                        postEvents.addAll(mirivelResponse.getData());
                        loadingTop.clear();
                        timelineAdapter.notifyDataSetChanged();
                        loadingData = false;
                    } else {
                        // A failed next page steps OFFSET back and keeps the bottom row, so the
                        // next scroll to the end asks for the same page again.
                        if (refresh) loadingBottom.clear(); else OFFSET -= NUM;
                        loadingData = false;
                        loadingTop.clear();
                        timelineAdapter.notifyDataSetChanged();
                        Utilities.showToast(curr_context, "Unable to load data", false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network failures are handled like an unsuccessful response: a failed refresh
                    // stops paging, a failed page steps OFFSET back for a retry.
                    if (refresh) loadingBottom.clear(); else OFFSET -= NUM;
                    loadingData = false;
                    loadingTop.clear();
                    timelineAdapter.notifyDataSetChanged();
                    Utilities.showToast(curr_context, "Unable to load data", false);
                }
            };

            // The request parameters are the same for all three types; only the endpoint, and for
            // USER_ACTIVITIES the person id, differ.
            if(timelineType.equals(TimelineType.TIMELINE)){
                apiClient.getApi(curr_context).get_timeline(request, callback);
            } else if(timelineType.equals(TimelineType.MY_ACTIVITIES)){
                apiClient.getApi(curr_context).getMyActivities(request, callback);
            } else if(timelineType.equals(TimelineType.USER_ACTIVITIES)){
                apiClient.getApi(curr_context).getUserActivities(otherPersonId, request, callback);
            }

        } catch (Exception e) {
            // An exception while building or sending the request clears both loading rows, so no
            // further page is requested from the bottom of the list.
            loadingBottom.clear();
            loadingTop.clear();
            timelineAdapter.notifyDataSetChanged();
            Log.e(TAG, "Error occurred while loading timeline", e);
            Utilities.showToast(curr_context, e.getMessage(), true);
        }
    }

    private void cacheResponse(MirivelResponseWithData<List<PostEvent>> response){
        // The key is only the timeline type name, so each type keeps one cached first page, which
        // loadCachedData reads back for the main timeline.
        SharedPreferenceHelper.setSharedPreferenceString(curr_context, timelineType.name(),
                gson.toJson(response));
    }

    // Pagination: load the next page when scrolled to the bottom
    public void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checks are skipped while a page is loading, so repeated scroll events at the end
                // start only one request.
                if (!loadingData) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // The end is reached when the first visible position plus the number of
                    // visible children covers the item count, for example first visible 15 with 6
                    // visible over 21 items.
                    if(visibleItemCount + pastVisibleItems >= totalItemCount) {
                        if(loadingBottom.size() > 0) {
                            // OFFSET moves forward before the request, for example from 0 to 20.
                            // loadingData then blocks further page requests until the answer clears
                            // it.
                            OFFSET = OFFSET + NUM;
                            loadingData = true;
                            loadPostEvents(false);
                        }
                    }
                }
            }
        });
    }

    // Retrieve the last response from the cache (SharedPreferences)
    private MirivelResponseWithData<List<PostEvent>> getLastCachedResponse(){
        // When nothing is cached the "[]" default is parsed instead; the type token keeps the
        // generic List<PostEvent> type so Gson rebuilds PostEvent objects.
        String strResponse = SharedPreferenceHelper.getSharedPreferenceString(curr_context,
                timelineType.name(), "[]");
        Type collectionType = new TypeToken<MirivelResponseWithData<List<PostEvent>>>(){}.getType();
        return gson.fromJson(strResponse, collectionType);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
