/*
 * Shows suggested people as cards in a RecyclerView with a single row type, each card holding a
 * picture, a full name and a follow icon. The card and the icon both carry the row's position as
 * their tag and share one click listener supplied by the caller, which receives the position
 * through that tag.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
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
import com.renladex.response.model.Person;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;

import java.util.List;

public class FollowFirstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity curr_activity;
    private Context curr_context;
    /**
     * Caller-owned list; the row count and positions follow it directly.
     */
    private final List<Person> peopleYouMayFollow;
    private final View.OnClickListener onClickListener;

    public FollowFirstAdapter(Activity curr_activity, Context curr_context, List<Person> peopleYouMayFollow, View.OnClickListener onClickListener) {
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.peopleYouMayFollow = peopleYouMayFollow;
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_follow_first, parent, false);
        return new ViewHolderFollowFirst(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        Person person = peopleYouMayFollow.get(i);
        ViewHolderFollowFirst holderFollowFirst = (ViewHolderFollowFirst)holder;

        // The first name must be non-null; its letter drawable stands in while the photo loads, or
        // when there is no photo.
        TextDrawable td = Google_Text_Image.getDrawable(person.getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);

        // When an image object is present its URL is trimmed, so the URL must then be non-null; an
        // empty URL falls back to the letter drawable.
        if(person.getImage() != null && person.getImage().getUrl().trim().length() > 0){
            Picasso
                    .with(curr_context)
                    .load(person.getImage().getUrl())
                    .transform(new RoundedTransformation(2,0))
                    .placeholder(td)
                    .into(holderFollowFirst.iv_follow_first_person_pic);
        }else{
            holderFollowFirst.iv_follow_first_person_pic.setImageDrawable(td);
        }


        // The icon reflects the current follow state; rebinding after the list changes refreshes
        // it.
        if(person.isMeFollowing()){
            holderFollowFirst.ib_follow_unfollow.setImageResource(R.drawable.ic_action_following);
        }else{
            holderFollowFirst.ib_follow_unfollow.setImageResource(R.drawable.ic_action_follow);
        }
        // A null last name becomes empty, so "Ann" with no last name shows "Ann " with a trailing
        // space.
        holderFollowFirst.tv_follow_first_person_name.setText(person.getFirstName().concat(" ").concat(
                person.getLastName() != null? person.getLastName():""
        ));
        // The boxed position is set as the tag on both clickable views, so one listener shared by
        // every row can tell the rows apart through the tag.
        holderFollowFirst.cv_follow_first.setTag(i);
        holderFollowFirst.cv_follow_first.setOnClickListener(onClickListener);

        holderFollowFirst.ib_follow_unfollow.setTag(i);
        holderFollowFirst.ib_follow_unfollow.setOnClickListener(onClickListener);


    }

    @Override
    public int getItemCount() {
        // One card per person.
        return peopleYouMayFollow.size();
    }

    /**
     * Holds the card's views, looked up once when the holder is created.
     */
    public static class ViewHolderFollowFirst extends RecyclerView.ViewHolder {

        private ImageView iv_follow_first_person_pic;
        private TextView tv_follow_first_person_name;
        private ImageButton ib_follow_unfollow;
        private CardView cv_follow_first;

        public ViewHolderFollowFirst(View itemView) {
            super(itemView);
            iv_follow_first_person_pic = (ImageView) itemView.findViewById(R.id.iv_follow_first_person_pic);
            tv_follow_first_person_name = (TextView) itemView.findViewById(R.id.tv_follow_first_person_name);
            ib_follow_unfollow = (ImageButton) itemView.findViewById(R.id.ib_follow_unfollow);
            cv_follow_first = (CardView) itemView.findViewById(R.id.cv_follow_first);


        }
    }
}
