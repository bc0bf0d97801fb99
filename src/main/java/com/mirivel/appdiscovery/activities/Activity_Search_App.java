/*
 * Lets the user search for an app by text and hands the chosen app back to the activity that
 * started it. Typing fills a paged quick list in rv_search through searchApps. The keyboard's
 * search action hides that list and fills rv_extended_search through searchAppsExtended. Each list
 * keeps its own state: a backing list of apps, a one-item loading list meaning more pages remain,
 * a header list meaning no results, an in-flight flag and an offset, which the scroll listeners
 * read to ask for the next page. Tapping a row finishes the activity with that app in the result
 * intent.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.adapters.AppSearchAdapter_Sumit;
import com.app.custom_android_components.Custom_AppCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Activity_Search_App extends Custom_AppCompatActivity {

	/**
	 * Static, so every instance shares it. It holds the text last seen by the watcher and is the
	 * query both searches send. init resets it to "" so a new screen does not compare against an
	 * old query.
	 */
	public static String search_text = "";

	/**
	 * start passes this as the request code. Activity_User_Comment switches on the literal 101, so
	 * the two must stay equal.
	 */
	public static int REQUEST_CODE_APP_SELECT = 101;
	private EditText et_timeline_status;
	private RecyclerView rv_search;

	private LinearLayoutManager layoutManager1;
	private LinearLayoutManager layoutManager2;

	private AppSearchAdapter_Sumit searchAdapter;
	List<AppDetails> apps1 = new ArrayList<AppDetails>();

	private AppSearchAdapter_Sumit searchAdapterExtended;
	List<AppDetails> apps2 = new ArrayList<AppDetails>();

	private Button btn_post_add_app;
	private Button btn_post_post;
	/**
	 * Holds at most one placeholder object. While it is present, the scroll listener treats the
	 * list as having another page to fetch. It is passed to the adapter together with apps1 and
	 * header1.
	 */
	private List<Object> loading1 = new ArrayList<Object>();
	private List<Object> header1 = new ArrayList<Object>();
	/**
	 * True while a page request for the quick list is in flight. The scroll listener will not ask
	 * for another page while it is set.
	 */
	private boolean loadingData1;

	private List<Object> loading2 = new ArrayList<Object>();
	private List<Object> header2 = new ArrayList<Object>();
	private boolean loadingData2;

	private RecyclerView rv_extended_search;

	/**
	 * Index of the first item to request. Each further page adds the page size: 0, 20, 40.
	 */
	private int OFFSET1 = 0;
	private int OFFSET2 = 0;

	/**
	 * Page size. Requests ask for one more than this so the reply can show whether a further page
	 * exists.
	 */
	private int NUM1 = 20;
	private int NUM2 = 20;

	/**
	 * Launches for a result so that the caller's onActivityResult receives the picked app.
	 */
	public static void start(Activity curr_activity) {
		Intent intent = new Intent(curr_activity, Activity_Search_App.class);
		curr_activity.startActivityForResult(intent, REQUEST_CODE_APP_SELECT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		initializeView(R.layout.activity_search_app);
		init();
	}

	private void init() {

		search_text = "";

		setTitle(getString(R.string.title_activity_search));

		et_timeline_status = (EditText) findViewById(R.id.et_post_description);

		rv_search = (RecyclerView) findViewById(R.id.rv_search);

		layoutManager1 = new LinearLayoutManager(curr_context);
		layoutManager2 = new LinearLayoutManager(curr_context);

		layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);

		// The adapters get the same list instances that the callbacks and the watcher change, so
		// calling notifyDataSetChanged after a change is enough to redraw. They differ only in
		// their final flag.
		searchAdapter = new AppSearchAdapter_Sumit(curr_activity, curr_context, apps1, loading1, header1, appSelectListener, false);
		searchAdapterExtended = new AppSearchAdapter_Sumit(curr_activity, curr_context, apps2, loading2, header2, appSelectListener, true);

		rv_search.setLayoutManager(layoutManager1);
		rv_search.setAdapter(searchAdapter);

		rv_extended_search = (RecyclerView) findViewById(R.id.rv_extended_search);
		rv_extended_search.setLayoutManager(layoutManager2);
		rv_extended_search.setAdapter(searchAdapterExtended);

		addSearchScrollListener();
		addExtendedSearchScrollListener();

		Drawable icon = new IconDrawable(curr_context, Iconify.IconValue.fa_search).colorRes(R.color.md_grey_400).actionBarSize();

		et_timeline_status.setCompoundDrawables(null, null, icon, null);
		et_timeline_status.setCompoundDrawablePadding(5);

		et_timeline_status.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Only a longer text starts a new search: going from "a" to "ab" (1 < 2) asks the
				// server again. Deleting back to "a" (2 is not < 1), or replacing text with text
				// of the same length, only empties the list and removes the loading row. Empty
				// text also hides the list.
				apps1.clear();
				if (search_text.length() < s.toString().length()) {

					search_text = s.toString();
					// Adds the placeholder only if it is missing, so fast typing never stacks
					// several loading rows.
					if (loading1.size() < 1) {
						loading1.add(new Object());
					}
					searchAdapter.notifyDataSetChanged();
					rv_search.setVisibility(View.VISIBLE);
					// Each keystroke sends a request and nothing cancels earlier ones; a reply for
					// an older text is dropped when it comes, so it cannot land in apps1.
					searchApps(true);

				} else {

					search_text = s.toString();
					if (s.toString().length() == 0) {
						apps1.clear();
						rv_search.setVisibility(View.GONE);
					}
					loading1.clear();
					searchAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_timeline_status.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the search action is handled. Returning false for any other action leaves
				// it to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					Utilities.hideKeyboard(curr_context, curr_activity);
					search_text = et_timeline_status.getText().toString();

					rv_search.setVisibility(View.GONE);

					// Shows a loading row in the extended list before the first page arrives.
					if (loading2.size() < 1) {
						loading2.add(new Object());
					}

					searchAdapterExtended.notifyDataSetChanged();

					searchAppsExtended(true);

					handled = true;
				}
				return handled;
			}
		});
	}

	private void searchApps(final boolean refresh) {

		try {

			// A refresh starts again at offset 0. For a further page, the scroll listener has
			// already advanced OFFSET1 and set the flag before calling.
			if (refresh) {
				OFFSET1 = 0;
				loadingData1 = true;
			}
			// Captures the text that this request is for, so each callback can compare it with the
			// current search_text.
			final String query = search_text;
			retrofit.Callback<MirivelResponseWithData<List<AppDetails>>> appSearchCallback = new retrofit.Callback<MirivelResponseWithData<List<AppDetails>>>() {

				@Override
				public void success(MirivelResponseWithData<List<AppDetails>> mirivelResponse, Response response) {

					if (!query.equals(search_text)) return;
					if (mirivelResponse.isSuccess()) {

						// The request asks for NUM1 + 1 items. With NUM1 = 20, a reply of 21 means
						// more exist: index 20, the 21st item, is removed so 20 are shown, and the
						// loading row stays. A reply of 20 or fewer is the last page, so the
						// loading row is cleared and scrolling stops fetching.
						if (mirivelResponse.getData().size() > NUM1) {
							mirivelResponse.getData().remove(NUM1);
							if (loading1.size() < 1) {
								loading1.add(new Object());
							}
						} else {
							loading1.clear();
						}

						// A refresh replaces the list; a further page appends to it.
						if (refresh) {
							apps1.clear();
						}
						apps1.addAll(mirivelResponse.getData());
						// An empty result shows the no-results header row instead.
						header1.clear();
						if (apps1.isEmpty()) {
							header1.add(new Object());
						}
						searchAdapter.notifyDataSetChanged();

						loadingData1 = false;
					} else {
						loading1.clear();
						searchAdapter.notifyDataSetChanged();
						Utilities.showToast(curr_context, "Unable to load data", false);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					if (!query.equals(search_text)) return;
					loading1.clear();
					searchAdapter.notifyDataSetChanged();
					Utilities.showToast(curr_context, "Unable to load data", false);
				}
			};

			// Sends the current offset and asks for one item more than the page size.
			obj_api.getApi(curr_context).searchApps(search_text, OFFSET1, NUM1 + 1, appSearchCallback);

		} catch (Exception e) {}
	}

	/**
	 * Follows the same paging scheme as searchApps, but for apps2, loading2 and header2 and the
	 * extended endpoint.
	 */
	private void searchAppsExtended(final boolean refresh) {

		try {

			if (refresh) {
				OFFSET2 = 0;
				loadingData2 = true;
			}
			retrofit.Callback<MirivelResponseWithData<List<AppDetails>>> appSearchCallback = new retrofit.Callback<MirivelResponseWithData<List<AppDetails>>>() {

				@Override
				public void success(MirivelResponseWithData<List<AppDetails>> mirivelResponse, Response response) {

					if (mirivelResponse.isSuccess()) {

						if (mirivelResponse.getData().size() > NUM2) {
							mirivelResponse.getData().remove(NUM2);
							if (loading2.size() < 1) {
								loading2.add(new Object());
							}
						} else {
							loading2.clear();
						}

						if (refresh) {
							apps2.clear();
						}
						apps2.addAll(mirivelResponse.getData());
						header2.clear();
						if (apps2.isEmpty()) {
							header2.add(new Object());
						}
						searchAdapterExtended.notifyDataSetChanged();

						loadingData2 = false;
					} else {
						loading2.clear();
						searchAdapterExtended.notifyDataSetChanged();
						Utilities.showToast(curr_context, "Unable to load data", false);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					loading2.clear();
					searchAdapterExtended.notifyDataSetChanged();
					Utilities.showToast(curr_context, "Unable to load data", false);
				}
			};

			obj_api.getApi(curr_context).searchAppExtended(search_text, OFFSET2, NUM2 + 1, appSearchCallback);

		} catch (Exception e) {}
	}

	/**
	 * Each row view carries its AppDetails as its tag. The app is returned under
	 * "activity_result_app", the key Activity_User_Comment reads with getSerializableExtra.
	 */
	View.OnClickListener appSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AppDetails obj_app = (AppDetails) v.getTag();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("activity_result_app", obj_app);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	};

	/**
	 * Any downward scroll hides the keyboard. When the last item is visible, the next page loads.
	 * Example: 21 items (20 apps plus the loading row), first visible position 14 and 7 visible
	 * children give 14 + 7 >= 21. OFFSET1 then goes from 0 to 20, and searchApps(false) runs. This
	 * happens only while loading1 has its placeholder.
	 */
	public void addSearchScrollListener() {

		rv_search.addOnScrollListener(new RecyclerView.OnScrollListener() {

			int visibleItemCount, totalItemCount, pastVisibleItems;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				if (dy > 0) //check for scroll down
				{
					Utilities.hideKeyboard(curr_context, curr_activity);
				}

				if (!loadingData1) {

					visibleItemCount = recyclerView.getChildCount();
					totalItemCount = layoutManager1.getItemCount();
					pastVisibleItems = layoutManager1.findFirstVisibleItemPosition();
					if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
						if (loading1.size() > 0) {

							OFFSET1 = OFFSET1 + NUM1;
							loadingData1 = true;
							searchApps(false);
						}

					}
				}
			}
		});
	}

	/**
	 * Same end-of-list check as the quick list, driven by loading2 and loadingData2, without
	 * hiding the keyboard.
	 */
	public void addExtendedSearchScrollListener() {

		rv_extended_search.addOnScrollListener(new RecyclerView.OnScrollListener() {

			int visibleItemCount, totalItemCount, pastVisibleItems;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				if (!loadingData2) {

					visibleItemCount = recyclerView.getChildCount();
					totalItemCount = layoutManager2.getItemCount();
					pastVisibleItems = layoutManager2.findFirstVisibleItemPosition();
					if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
						if (loading2.size() > 0) {

							OFFSET2 = OFFSET2 + NUM2;
							loadingData2 = true;
							searchAppsExtended(false);
						}

					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the keyboard on the search field each time the screen comes back to the front.
		Utilities.showKeyboard(curr_context, et_timeline_status);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int id = view.getId();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Closes with the push-down animations instead of the default transition.
		finish();
		overridePendingTransition(R.animator.push_down_in, R.animator.push_down_out);
	}

}
