/*
 * Shows a paged list of apps in a RecyclerView, fetched from the server NUM (20) at a time. The
 * arguments choose the mode: the user's own apps, or another person's apps marked "different" or
 * "mutual", with that person taken from the hosting activity's "person" intent extra. Each request
 * asks for NUM + 1 items, and the extra item only signals that another page exists. That signal
 * lives in loadingBottom, a list shared with AdapterApps, and the scroll listener reads it to
 * decide whether to fetch more. isLoading stops the scroll listener from starting a new request
 * while one is in flight, and the result shows exactly one of three panels: main list, no data or
 * error.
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

import com.app.adapters.AdapterApps;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.App;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppsFragment extends Fragment {

    private static final String TAG = "AppsFragment";
    private ApiClient obj_api = ApiClient.getInstance();
    private Context curr_context;
    private Activity curr_activity;

    public static final String IS_MY_APPS = "isMyApps";
    public static final String IS_DIFFERENT = "isDifferent";
    LinearLayoutManager layoutManager;

    /**
     * Holds at most one placeholder object, because it is only added to when empty; non-empty
     * means another page may exist.
     */
    List<Object> loadingBottom = new ArrayList<>();

    List<App> apps = new ArrayList<>();

    View view;
    private AdapterApps adapterApps;
    private RecyclerView recyclerView;

    private boolean isMyApps;
    private boolean isDifferent;

    int pastVisibleItems, visibleItemCount, totalItemCount;

    LinearLayout no_data, error;
    RelativeLayout main_layout;

    private int OFFSET = 0;         // offset of the apps from server api call
    private int NUM = 20;           // number of apps to retrieve from server.
    boolean isLoading = false;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, and read by HomeMeFragment as the showcase target; while it is null, no showcase
     * appears.
     */
    public static View AppShowcaseView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Missing flags default to false, which selects the mutual query for another person.
        Bundle bundle = getArguments();
        isMyApps = bundle.getBoolean(IS_MY_APPS);
        isDifferent = bundle.getBoolean(IS_DIFFERENT);
        curr_activity = getActivity();
        curr_context = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_apps, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_notification_list);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        no_data = (LinearLayout) view.findViewById(R.id.no_data);
        error = (LinearLayout) view.findViewById(R.id.error);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(false);
        adapterApps = new AdapterApps(curr_activity, curr_context, apps, isMyApps, isDifferent, loadingBottom);
        recyclerView.setAdapter(adapterApps);

        // Seeds the placeholder so the adapter starts with it present before the first reply
        // arrives.
        if (loadingBottom.isEmpty()) {
            loadingBottom.add(new Object());
        }
        adapterApps.notifyDataSetChanged();

        addScrollListener();
        loadApps(true);

        return view;
    }

    /**
     * Fetches one page. On a refresh the offset resets to 0, and the current list is cleared only
     * when a successful reply arrives, so old rows stay visible meanwhile.
     */
    private void loadApps(final boolean isRefresh) {

        isLoading = true;
        if (isRefresh) {
            OFFSET = 0;
        }
        Callback<MirivelResponseWithData<List<App>>> callback = new Callback<MirivelResponseWithData<List<App>>>() {
            @Override
            public void success(MirivelResponseWithData<List<App>> mirivelResponse, Response response) {
                if (mirivelResponse.isSuccess()) {
                    if (isRefresh) {
                        apps.clear();
                    }
                    // For example, with OFFSET 0 the request asks for 21 items. If 21 come back,
                    // OFFSET becomes 20, the item at index 20 is dropped and the placeholder is
                    // kept; if 15 come back, all 15 are added and the placeholder is cleared.
                    if (mirivelResponse.getData().size() > NUM) {
                        OFFSET += NUM;
                        // remove(int) removes by index, so this drops the extra 21st item, which
                        // comes back at the start of the next page.
                        mirivelResponse.getData().remove(NUM);

                        if (loadingBottom.isEmpty()) {
                            loadingBottom.add(new Object());
                        }
                    } else {
                        loadingBottom.clear();
                    }
                    apps.addAll(mirivelResponse.getData());
                    adapterApps.notifyDataSetChanged();

                    if (apps.isEmpty()) {
                        showNoData();
                    } else {
                        showMainData();
                    }
                } else {
                    // An unsuccessful reply empties the list before the error panel is shown, so
                    // stale rows are not left behind it.
                    apps.clear();
                    adapterApps.notifyDataSetChanged();
                    showError();
                }
                // Re-enables paging; the scroll listener only calls loadApps while this is false.
                isLoading = false;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Something went wrong while fetching apps", error);
                apps.clear();
                adapterApps.notifyDataSetChanged();
                showError();
            }
        };
        if (isMyApps) {
            // Requests one item more than a page holds; that extra item is how the success handler
            // detects more data.
            Map<String, String> queryMap = Retrofit_Request.get_MyApps(OFFSET, NUM + 1);
            obj_api.getApi(curr_context).getMyApps(queryMap, callback);
        } else if (isDifferent) {
            Map<String, String> queryMap = Retrofit_Request.get_Other_apps_different(OFFSET, NUM + 1);
            // The activity's "person" extra is cast to Person, so the hosting activity must supply
            // one whenever IS_MY_APPS is false.
            obj_api.getApi(curr_context).getUserApps(((Person) getActivity().getIntent().getSerializableExtra("person")).getId(), queryMap, callback);
        } else {
            Map<String, String> queryMap = Retrofit_Request.get_Other_apps_mutual(OFFSET, NUM + 1);
            obj_api.getApi(curr_context).getUserApps(((Person) getActivity().getIntent().getSerializableExtra("person")).getId(), queryMap, callback);
        }

    }

    public void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Requests the next page once the last row is visible; for example, 21 items,
                // first visible 14 and 7 on screen gives 21 ≥ 21.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                //Do pagination.. i.e. fetch new data
                if ((loadingBottom.size() > 0) && (!isLoading)) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loadApps(false);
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
}
