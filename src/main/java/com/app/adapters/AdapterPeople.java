/*
 * Shows a list of people in a RecyclerView, each row with a name, a round picture and a follow
 * toggle, and can add one loading row after them. The row count is the people plus the entries of
 * the loading list, and the last row becomes the footer whenever loading is non-empty. Tapping the
 * picture or the name opens that person's detail screen. Tapping the toggle calls the follow or
 * unfollow API, and on a successful response the Person is updated in place and the whole list is
 * redrawn so every row picks up the new state.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.api.ApiClient;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdapterPeople extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterPeople";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * methods must agree on them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Activity curr_activity;
    private Context curr_context;

    /**
     * Shared API client used by the follow and unfollow calls.
     */
    ApiClient apiClient = ApiClient.getInstance();

    /**
     * The caller's people and loading lists are stored as given, so the caller can add or remove
     * loading entries and then notify the adapter.
     */
    private List<Person> people;
    private List<Object> loading;

    public AdapterPeople(Activity curr_activity, Context curr_context, List<Person> people, List<Object> loading) {
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.people = people;
        this.loading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_inner_fragment_user_followers, parent, false);
            holder = new PeopleViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
            holder = new FooterViewHolder(view);

        } else {

            // Reached only for a view type other than the two codes above.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // The footer is only ever the final position, and only while loading holds entries; for
        // example 3 people and 1 loading entry give 4 rows, so position 3 is the footer.
        return loading.size() > 0 && position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PeopleViewHolder) {
            final PeopleViewHolder itemViewHolder = (PeopleViewHolder) holder;

            // The position maps straight onto people because the footer, if there is one, comes
            // after every person.
            final Person person = people.get(position);
            final boolean meFollowing = person.isMeFollowing();

            String FirstName = person.getFirstName();
            String LastName = person.getLastName();

            // Builds the display name from the parts that are non-null, not blank and not the
            // literal text "null"; "Ann" and "Lee" give "Ann Lee", while a missing first name with
            // "Lee" gives " Lee".
            String userName = "";
            if (FirstName != null && !FirstName.trim().equalsIgnoreCase("null") && FirstName.trim().length() > 0) {
                userName = userName + FirstName;
            }
            if (LastName != null && !LastName.trim().equalsIgnoreCase("null") && LastName.trim().length() > 0) {
                userName = userName + " " + LastName;
            }

            itemViewHolder.tv_user_name.setText(userName);
            // Letter drawable made from the name, used as the Picasso placeholder while the photo
            // loads and as the picture itself when there is no URL.
            TextDrawable td = Google_Text_Image.getDrawable(userName.toUpperCase(), Google_Text_Image.CHAR_TWO);

            if (person.getImage() != null && person.getImage().getUrl() != null && person.getImage().getUrl().trim().length() > 0) {
                Picasso
                        .with(curr_context)
                        .load(person.getImage().getUrl())
                        .transform(new RoundedTransformation(2, 0))
                        .placeholder(td)
                        .into(itemViewHolder.iv_user_pic);
            } else {
                itemViewHolder.iv_user_pic.setImageDrawable(td);
            }

            // The Person is stored as the tag so the shared profile listener can tell which row
            // was tapped.
            itemViewHolder.iv_user_pic.setTag(person);
            itemViewHolder.iv_user_pic.setOnClickListener(showUserProfileListener);

            itemViewHolder.tv_user_name.setTag(person);
            itemViewHolder.tv_user_name.setOnClickListener(showUserProfileListener);

            if (meFollowing) {
                itemViewHolder.ib_btn_follow.setImageResource(R.drawable.ic_action_button_following);
            } else {
                itemViewHolder.ib_btn_follow.setImageResource(R.drawable.ic_action_button_follow);
            }
            // The listener captures meFollowing and position as they were at bind time; the redraw
            // after a successful call rebinds the row, so the next tap uses the new state.
            itemViewHolder.ib_btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meFollowing) {
                        Unfollow_person(position, person);
                    } else {
                        follow_person(position, person);
                    }
                }
            });
        }
    }

    View.OnClickListener showUserProfileListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a toast naming the tagged Person, then opens the detail screen for
                    // that Person.
                    Utilities.showToast(curr_context, "showUserProfile:" + v.getTag(), true);
                    Activity_Other_User_Details.start(curr_activity, (Person) v.getTag());
                }
            };

    @Override
    public int getItemCount() {
        // Total rows: every person plus one per loading entry.
        return people.size() + loading.size();
    }

    static public class PeopleViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_user_pic;
        public TextView tv_user_name;
        public ImageButton ib_btn_follow;

        public PeopleViewHolder(View view) {
            super(view);
            iv_user_pic = (ImageView) view.findViewById(R.id.iv_user_pic);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            ib_btn_follow = (ImageButton) view.findViewById(R.id.ib_btn_follow);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Calls the follow API for the person. On success it stores the id from the response data as
     * the follow map id, which a later unfollow needs, and marks the person as followed. A failed
     * call leaves the row unchanged.
     */
    private void follow_person(final int position, final Person person) {

        if (person != null) {
            apiClient.getApiWithoutJson(curr_context).followPerson(
                    person.getId(),
                    new Callback<MirivelResponseWithData<Person>>() {
                        @Override
                        public void success(MirivelResponseWithData<Person> mirivelResponse, Response response) {

                            if (mirivelResponse != null && mirivelResponse.isSuccess()) {
                                long id = mirivelResponse.getData().getId();
                                person.setFollowMapId(id);
                                person.setMeFollowing(true);
                                people.set(position, person);
                                notifyDataSetChanged();  // for auto refresh screen
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

    /**
     * Calls the unfollow API with the stored follow map id, so the person must carry that id,
     * either from the server data or from an earlier follow. On success it clears the following
     * flag and redraws. A failed call leaves the row unchanged.
     */
    private void Unfollow_person(final int position, final Person obj_follower_data) {

        if (obj_follower_data != null) {
            long follow_id = obj_follower_data.getFollowMapId();
            apiClient.getApiWithoutJson(curr_context).unfollowPerson(
                    follow_id,
                    new Callback<MirivelResponse>() {
                        @Override
                        public void success(MirivelResponse mirivelResponse, Response response) {

                            if (mirivelResponse != null && mirivelResponse.isSuccess()) {
                                obj_follower_data.setMeFollowing(false);
                                people.set(position, obj_follower_data);
                                notifyDataSetChanged();  // for auto refresh screen
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

}
