/*
 * Fills three horizontal rows of people cards (followed people, popular people and people you may
 * know) from three API calls started together when the view is created. It also lets the user
 * follow or unfollow a person from a card. Each successful call stores its list in a field and
 * then calls processFurther, which rebuilds all three rows from whatever lists are set so far.
 * Rows whose list has not arrived are left empty. A follow or unfollow tap picks the list by the
 * row's key, updates the person once the server reports success, and rebuilds every row. Load
 * failures are shown as a toast, and follow failures are logged to Crashlytics.
 */
package com.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.global.ui.RoundedTransformation;
import com.global.util.ui_ProgressDialog;
import com.global.util.ui_ToastMessage;
import com.renladex.api.ApiClient;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_View_All_People;
import com.mirivel.appdiscovery.enums.PeopleType;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeProfilesFragment extends Fragment implements View.OnClickListener {



	View view;
	private static final String TAG = "HomeProfilesFragment";

    //UI controls
    private TextView tv_view_all_friends,tv_view_all_popular,tv_view_all_games;

    /**
     * Row aliases set by each refresh method to the matching list below. The cards of each row are
     * built from these.
     */
    List<Person> al_items_followers;
    List<Person> al_items_popular;
    List<Person> al_items_you_may_know;

    private LinearLayout hsv_people_friends;
    private LinearLayout hsv_people_popular;
    private LinearLayout hsv_people_games;

    //variables
    List<Person> followings;
    List<Person> popularPeople;
    List<Person> peopleYouMayKnow;
    /**
     * Static reference to the first card of the popular row, set each time that row is rebuilt. It
     * is null when the row is empty, and cleared when this fragment's view is destroyed.
     */
    public static View ProfilesShowcaseView;



    private Activity curr_activity;
    private Context curr_context;

	private ApiClient obj_api = ApiClient.getInstance();
    private ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    private ui_ProgressDialog obj_progress = ui_ProgressDialog.getNewInstance();


    /**
     * Row keys given to each card. They are compared case-insensitively after trim to choose which
     * list a follow tap works on.
     */
    private final String KEY_FOLLOWERS = "Friends";
    private final String KEY_POPULAR = "Popular";
    private final String KEY_YOU_MAY_KNOW = "You May Know";

    Crashlytics crashlytics;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {


		this.curr_activity = getActivity();
		this.curr_context = getActivity().getApplicationContext();

        crashlytics = Crashlytics.getInstance();

        view = inflater.inflate(R.layout.fragment_home_profiles, container, false);

        init();
		return this.view;	


	}



    /**
     * Shared by the name and the image of every card. Both carry the card's Person as their tag,
     * which is cast back here to open that user's details, so the tag must be a Person.
     */
    View.OnClickListener showUserProfileListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Utilities.showToast(curr_context, "showUserProfile:" + view.getTag(), true);
            Activity_Other_User_Details.start(curr_activity, (Person) view.getTag());

        }
    };


    /**
     * The list that the latest follow or unfollow call works on. Each call keeps its own copy of
     * the reference, so a second tap before the first response arrives leaves it alone.
     */
    List<Person> al_items = null;

    private void init() {

        tv_view_all_friends = (TextView) view.findViewById(R.id.tv_view_all_friends);
        tv_view_all_popular = (TextView) view.findViewById(R.id.tv_view_all_popular);
        tv_view_all_games = (TextView) view.findViewById(R.id.tv_view_all_games);

        hsv_people_friends = (LinearLayout) view.findViewById(R.id.hsv_people_friends);
        hsv_people_popular = (LinearLayout) view.findViewById(R.id.hsv_people_popular);
        hsv_people_games = (LinearLayout) view.findViewById(R.id.hsv_people_games);


        tv_view_all_friends.setOnClickListener(this);
        tv_view_all_popular.setOnClickListener(this);
        tv_view_all_games.setOnClickListener(this);

        hitApi();
    }

    /**
     * The three requests run independently and may finish in any order. Each success calls
     * processFurther, so the rows are rebuilt up to three times, each time from the lists that
     * have arrived. A failed call leaves its list null and its row empty.
     */
    private void hitApi() {
        Map<String, String> request_followers = Retrofit_Request.get_Followers(0, 10);
        obj_api.getApi(curr_context).getPersonFollowings(Utilities.getLoggedInUserId(curr_context),request_followers, new Callback<MirivelResponseWithData<List<Person>>>() {
            @Override
            public void success(MirivelResponseWithData<List<Person>> responsefollowings, Response response) {
                followings = responsefollowings.getData();
                processFurther();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                obj_toast.makeToast(curr_activity, retrofitError.getMessage());
            }
        });

        Map<String, String> request_popular = Retrofit_Request.get_popular(0, 10);
        obj_api.getApi(curr_context).getPopularPeople(request_popular, new Callback<MirivelResponseWithData<List<Person>>>() {
            @Override
            public void success(MirivelResponseWithData<List<Person>> responsePopular, Response response) {
                popularPeople = responsePopular.getData();
                processFurther();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                obj_toast.makeToast(curr_activity, retrofitError.getMessage());
            }
        });

        Map<String, String> request_you_may_know = Retrofit_Request.get_you_may_know(0, 10);
        obj_api.getApi(curr_context).getYouMayKnow(request_you_may_know, new Callback<MirivelResponseWithData<List<Person>>>() {
            @Override
            public void success(MirivelResponseWithData<List<Person>> responseYouMayKnow, Response response) {
                peopleYouMayKnow = responseYouMayKnow.getData();
                processFurther();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                obj_toast.makeToast(curr_activity, retrofitError.getMessage());
            }
        });
    }


public void onAttach(Activity activity) {
	super.onAttach(activity);
}


public void onDetach() {
	super.onDetach();
}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static reference only when it still points at a card in this fragment's
		// popular row. A card whose parent is another row is kept.
		if (ProfilesShowcaseView != null && ProfilesShowcaseView.getParent() == hsv_people_popular) ProfilesShowcaseView = null;
	}

	@Override
	public void onClick(View source) {

		final int id = source.getId();
		switch (id) {

			// Each "view all" link opens the full list with the matching PeopleType.
			case R.id.tv_view_all_friends:
				Activity_View_All_People.start(curr_activity, curr_context, PeopleType.MYFOLLOWINGS);
				break;
			case R.id.tv_view_all_popular:
				Activity_View_All_People.start(curr_activity, curr_context, PeopleType.POPULAR);
				break;
			case R.id.tv_view_all_games:
				Activity_View_All_People.start(curr_activity, curr_context, PeopleType.YOUMAYKNOW);
				break;
			default:
				break;
		}
	}

    /**
     * All three rows are rebuilt on every call, even when only one list changed. This keeps each
     * card's position index in line with its list.
     */
    private void processFurther() {
        refresh_FollowersView();
        refresh_PopularView();
        refresh_YouMayKnow_View();
    }

    private void refresh_FollowersView() {


        al_items_followers = followings;
        System.out.println();
        int size = 0;
        if (al_items_followers != null) {
            size = al_items_followers.size();
        }


        // Old cards are removed, then one card per person is added in list order. The index passed
        // to insert_people_View is therefore that person's position in the list.
        hsv_people_friends.removeAllViews();
        View _convertView;
        Person obj_person;
        for (int index = 0; index < size; index++) {
            obj_person = al_items_followers.get(index);
            _convertView = insert_people_View(index, obj_person, KEY_FOLLOWERS);
            hsv_people_friends.addView(_convertView);
        }
    }

    private void refresh_PopularView() {


        al_items_popular = popularPeople;
        System.out.println();
        int size = 0;
        if (al_items_popular != null) {
            size = al_items_popular.size();
        }


        hsv_people_popular.removeAllViews();
        View _convertView;
        Person obj_person;
        for (int index = 0; index < size; index++) {
            obj_person = al_items_popular.get(index);
            _convertView = insert_people_View(index, obj_person, KEY_POPULAR);
            hsv_people_popular.addView(_convertView);
        }

        // getChildAt returns null when the row has no cards, which sets the static reference to
        // null.
        ProfilesShowcaseView = hsv_people_popular.getChildAt(0);
    }

    private void refresh_YouMayKnow_View() {


        al_items_you_may_know = peopleYouMayKnow;
        System.out.println();
        int size = 0;
        if (al_items_you_may_know != null) {
            size = al_items_you_may_know.size();
        }


        hsv_people_games.removeAllViews();
        View _convertView;
        Person obj_person;
        for (int index = 0; index < size; index++) {
            obj_person = al_items_you_may_know.get(index);
            _convertView = insert_people_View(index, obj_person, KEY_YOU_MAY_KNOW);
            hsv_people_games.addView(_convertView);
        }
    }

    /**
     * Builds one card: it inflates the layout, sets the name and avatar, and wires the follow
     * button. position and KEY are kept by the button's listener and later used to find the person
     * in the matching list.
     */
    private View insert_people_View(final int position, final Person person, final String KEY) {
        // Inflated without a parent. The caller adds the card to its row.
        View _convertView = LayoutInflater.from(curr_context).inflate(R.layout.inflator_photo_scroller_item, null, false);
        try {

            //profile image + name
            final ImageView iv_profile_image = (ImageView) _convertView.findViewById(R.id.iv_profile_image);
            final ImageButton ib_btn_follow = (ImageButton) _convertView.findViewById(R.id.ib_btn_follow);
            TextView tv_recommended_app_category = (TextView) _convertView.findViewById(R.id.tv_recommended_app_category);

            // An error while filling in the card is logged, and the card is still returned half
            // filled. A Person with no image keeps the layout's default image.
            try {
                person.getFollowMapId();
                final boolean meFollowing = person.isMeFollowing();

                String person_image = person.getImage() != null ? person.getImage().getUrl() : null;

                String FirstName = person.getFirstName();
                String LastName = person.getLastName();

                String userName = "";
                // Worked example: first name F and last name L give "F\nL", and a last name alone
                // gives "\nL". Values that are null, blank or the text "null" are skipped, so when
                // both are missing the label is empty.
                if (FirstName != null && !FirstName.trim().equalsIgnoreCase("null") && FirstName.trim().length() > 0) {

                    userName = userName + FirstName;
                }

                if (LastName != null && !LastName.trim().equalsIgnoreCase("null") && LastName.trim().length() > 0) {

                    userName = userName + "\n" + LastName;
                }

                tv_recommended_app_category.setText("" + userName);
                tv_recommended_app_category.setTag(person);
                tv_recommended_app_category.setOnClickListener(showUserProfileListener);
                iv_profile_image.setTag(person);
                iv_profile_image.setOnClickListener(showUserProfileListener);


                // Picasso loads the URL into the image view, applies RoundedTransformation, and
                // shows the launcher icon until the image is ready.
                if (person_image != null && person_image.trim().length() > 0) {
                    Picasso.with(curr_context).load(person_image).transform(new RoundedTransformation(2, 0)).placeholder(R.mipmap.ic_launcher).into(iv_profile_image);
                }


                // The icon shows the follow state from the list at build time. After a follow or
                // unfollow succeeds, processFurther rebuilds the card, so the icon and the
                // captured state change together.
                if (meFollowing) {
                    ib_btn_follow.setImageResource(R.drawable.ic_action_following);
                } else {
                    ib_btn_follow.setImageResource(R.drawable.ic_action_follow);
                }


                ib_btn_follow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The action is chosen from meFollowing as captured when the card was
                        // built. The card is rebuilt only after the server reports success, and
                        // the new listener then carries the new state.
                        if (meFollowing) {
                            Unfollow_person(position, KEY, ib_btn_follow);
                        } else {
                            follow_person(position, KEY, ib_btn_follow);
                        }

                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return _convertView;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    private void follow_person(final int position, final String KEY, ImageView iv_btn_follow) {
        try {
            al_items = null;

            // The key selects the list the card came from. A null or unknown key leaves al_items
            // null, and no request is sent.
            if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_FOLLOWERS.trim())) {
                al_items = followings;
            } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_POPULAR.trim())) {
                al_items = popularPeople;
            } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_YOU_MAY_KNOW.trim())) {
                al_items = peopleYouMayKnow;
            }

            // The position must still fall inside the chosen list. Otherwise the tap is ignored
            // and no request is sent.
            if (al_items != null && al_items.size() > 0 && al_items.size() > position) {
                final Person obj_item = al_items.get(position);
                final List<Person> items = al_items;


                // The server's reply carries the new follow record. Its id is stored as the follow
                // map id that a later unfollow sends.
                obj_api.getApiWithoutJson(curr_context).followPerson(obj_item.getId(), new Callback<MirivelResponseWithData<Person>>() {
                    @Override
                    public void success(MirivelResponseWithData<Person> object_response_person_follow, Response response) {

                        if (object_response_person_follow != null) {
                            if (object_response_person_follow.isSuccess()) {
                                long id = object_response_person_follow.getData().getId();

                                obj_item.setFollowMapId(id);
                                obj_item.setMeFollowing(true);
                                items.set(position, obj_item);

                                if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_FOLLOWERS.trim())) {
                                    followings = items;
                                } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_POPULAR.trim())) {
                                    popularPeople = items;
                                } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_YOU_MAY_KNOW.trim())) {
                                    peopleYouMayKnow = items;
                                }

                                // Rebuilding every row gives the card the new icon and a button
                                // listener with the new state.
                                processFurther();


                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request is only logged. The card keeps its current icon and
                        // state.
                        crashlytics.core.logException(error);

                    }
                });
            }
        } catch (Exception e) {
            crashlytics.core.logException(e);
        }
    }

    private void Unfollow_person(final int position, final String KEY, ImageView iv_btn_follow) {
        try {
            al_items = null;

            if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_FOLLOWERS.trim())) {
                al_items = followings;
            } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_POPULAR.trim())) {
                al_items = popularPeople;
            } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_YOU_MAY_KNOW.trim())) {
                al_items = peopleYouMayKnow;
            }

            if (al_items != null && al_items.size() > 0 && al_items.size() > position) {
                final Person obj_item = al_items.get(position);
                final List<Person> items = al_items;

                // Unfollow sends the follow map id from the list data or from an earlier
                // successful follow, not the person id.
                obj_api.getApiWithoutJson(curr_context).unfollowPerson(obj_item.getFollowMapId(), new Callback<MirivelResponse>() {
                    @Override
                    public void success(MirivelResponse object_response_person_unfollow, Response response) {
                        if (object_response_person_unfollow != null) {
                            if (object_response_person_unfollow.isSuccess()) {
                                // Only the following flag changes. The follow map id keeps its old
                                // value.
                                obj_item.setMeFollowing(false);
                                items.set(position, obj_item);

                                if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_FOLLOWERS.trim())) {
                                    followings = items;
                                } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_POPULAR.trim())) {
                                    popularPeople = items;
                                } else if (KEY != null && KEY.trim().equalsIgnoreCase(KEY_YOU_MAY_KNOW.trim())) {
                                    peopleYouMayKnow = items;
                                }

                                processFurther();
                            }

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        crashlytics.core.logException(error);
                    }
                });
            }
        } catch (Exception e) {
            crashlytics.core.logException(e);
        }
    }

    /**
     * Callback type with one method taking a Uri, for a host that handles interactions from this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
