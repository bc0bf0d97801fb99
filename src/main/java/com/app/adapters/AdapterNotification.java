/*
 * Fills a RecyclerView of notifications, each a PostEvent saying that a person liked or commented
 * on the user's post or app install. Optional loading rows may sit above and below the events.
 * Their lists only count rows, so every event position is shifted by the size of the top list.
 * Binding tags views with the person or the post id, and two shared click listeners read those
 * tags to open a profile or a post screen.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostEvent;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.List;

public class AdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "AdapterNotification";
	private static final int TYPE_LOADING_TOP = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOADING_BOTTOM = 2;
    /**
     * The event, top and bottom lists are kept by reference from the caller; for the loading lists
     * only the sizes matter.
     */
    List<PostEvent> postEvents;
    List<Object>	loadingTop, loadingBottom;
	private Context curr_context;
	private Activity curr_activity;
	
	public AdapterNotification(Activity activity,Context context, List<PostEvent> CPostEvents,List<Object> CLoadingTop,List<Object> CLoadingBottom) {
		this.curr_activity = activity;
		this.curr_context = context;
		this.postEvents = CPostEvents;
        this.loadingTop = CLoadingTop;
        this.loadingBottom = CLoadingBottom;
	}
	/**
	 * Both loading types inflate the same loading_view layout but use separate holder classes; an
	 * unknown type throws.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if(viewType == TYPE_ITEM){
			//inflate your layout and pass it to view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification_user, parent, false);
			vh = new TimelineViewHolder(v);
		} else if(viewType == TYPE_LOADING_BOTTOM){
			//inflate your layout and pass it to view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
			vh = new LoadingBottom(v);
		} else if(viewType == TYPE_LOADING_TOP){
			//inflate your layout and pass it to view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
			vh = new LoadingTop(v);
		} else {
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		
		return vh;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder_adapter, int i) {
		if(holder_adapter instanceof TimelineViewHolder) {
			TimelineViewHolder holder = (TimelineViewHolder) holder_adapter;
			// Subtracting the top count maps the row to its event index. Example: one top row and
			// five events put event 0 at position 1 and event 4 at position 5.
			PostEvent postEvent = postEvents.get((i-loadingTop.size()));
			
			String postEventType = postEvent.getPostEventType();
			final Person person = postEvent.getPerson();
			final Post post = postEvent.getPost();
			
			// Name parts that are null, blank or the literal text "null" are skipped. Example:
			// "Ana" and "Lee" give "Ana Lee", and "Ana" with a null last name gives "Ana".
			String userName= "", FirstName = person.getFirstName(), LastName = person.getLastName();
			
			if (FirstName != null && (!FirstName.trim().equalsIgnoreCase("null")) && FirstName.trim().length() > 0) {
				userName += FirstName;
			}
			if (LastName != null && (!LastName.trim().equalsIgnoreCase("null")) && LastName.trim().length() > 0) {
				userName += " " + LastName;
			}
			
			post.getCreationDate();
			String description =  post.getDescription();
			
			holder.tv_notication_user.setText(userName);
			// The name and the picture carry the Person object for showUserProfileListener. The
			// description and the whole row carry the post id for showPostDetailsListener.
			holder.tv_notication_user.setTag(person);
			holder.tv_notication_user.setOnClickListener(showUserProfileListener);
			holder.iv_notification_user_pic.setTag(person);
			holder.iv_notification_user_pic.setOnClickListener(showUserProfileListener);
			holder.tv_notication_description.setTag(post.getId());
			holder.tv_notication_description.setOnClickListener(showPostDetailsListener);
			holder.ll_notification.setTag(post.getId());
			holder.ll_notification.setOnClickListener(showPostDetailsListener);
			// Built from the upper-cased name, this drawable is the placeholder while loading, and
			// the picture itself when the person has no image or a blank URL.
			TextDrawable td = Google_Text_Image.getDrawable(userName.toUpperCase(), Google_Text_Image.CHAR_TWO);
			if (person.getImage() != null && person.getImage().getUrl() != null && (person.getImage().getUrl().trim().length() > 0)){
				Picasso.with(curr_context)
						.load(person.getImage().getUrl())
						.transform(new RoundedTransformation(2, 0))
						.placeholder(td)
						.into(holder.iv_notification_user_pic);
			} else {
				holder.iv_notification_user_pic.setImageDrawable(td);
			}
			
			// App-install posts show the app name when details are present and the raw app id
			// otherwise; all other post types show the post description.
			if(post.getPostType().equalsIgnoreCase("APPINSTALLED")) {
                holder.tv_notification_post_type.setText("your app install");
                if (post.getApp() != null) {
                    holder.tv_notication_description.setText(post.getApp().getName());
                } else {
                    holder.tv_notication_description.setText(post.getAppId());
                }
            } else {
                holder.tv_notification_post_type.setText("your post");
                holder.tv_notication_description.setText(description);
            }
			
			// Any event type other than COMMENTED is shown as a like.
			if(postEventType.equalsIgnoreCase("COMMENTED")){
				holder.tv_notification_action.setText("commented on");
			} else{
				holder.tv_notification_action.setText("likes");
			}
            // The elapsed time shown is measured from the post's creation, not from the event.
            String date = postEvent.getPost().getCreationDate();
            String time_spent = Utilities.getTimePassed(date);
            holder.tv_timestamp.setText(time_spent);
		}
	}
	
	@Override
	public int getItemCount() {
		// Example: one top row, five events and one bottom row give seven rows.
		return (postEvents.size() + loadingTop.size()+ loadingBottom.size());
	}

	@Override
	public int getItemViewType(int position) {
        // The bottom check runs first, so with no events and both loaders present, position 0 is
        // top and position 1 is bottom. With no events and only one loader, its single row gets
        // that loader's type.
        return isPositionLoadingBottom(position) ? TYPE_LOADING_BOTTOM : (isPositionLoadingTop(position) ? TYPE_LOADING_TOP : TYPE_ITEM);
	}
	
	private boolean isPositionLoadingBottom(int position) {
		// True only for the last position, and only while the bottom list is non-empty.
		return (loadingBottom.size() > 0 && position == getItemCount() - 1);
	} 
	private boolean isPositionLoadingTop(int position) {
		// True only for position 0, and only while the top list is non-empty.
		return (loadingTop.size() > 0 && position == 0);
	}
	class LoadingTop extends RecyclerView.ViewHolder {
		public LoadingTop(View itemView) {
			super(itemView);
		}
	}
	class LoadingBottom extends RecyclerView.ViewHolder {
		public LoadingBottom(View itemView) {
			super(itemView);
		}
	}
	
	public static class TimelineViewHolder extends RecyclerView.ViewHolder {
		
		// View Objects
		public ImageView iv_notification_user_pic;
		public TextView tv_notication_user;
		public TextView tv_notification_action;
		public TextView tv_notification_post_type;
        public TextView tv_notication_description;
        public TextView tv_timestamp;
		public LinearLayout ll_notification;
		
		/**
		 * Child views are looked up once per inflated row and reused on each bind.
		 */
		public TimelineViewHolder(View v) {
			super(v);
			// View Objects
			this.iv_notification_user_pic = (ImageView) v.findViewById(R.id.iv_notification_user_pic);
			this.tv_notication_user = (TextView) v.findViewById(R.id.tv_notication_user);
			this.tv_notification_action = (TextView) v.findViewById(R.id.tv_notification_action);
			this.tv_notification_post_type = (TextView) v.findViewById(R.id.tv_notification_post_type);
            this.tv_notication_description = (TextView) v.findViewById(R.id.tv_notication_description);
            this.tv_timestamp = (TextView) v.findViewById(R.id.tv_timestamp);
            this.ll_notification = (LinearLayout) v.findViewById(R.id.ll_notification);
			
		}
	}
	
	View.OnClickListener showUserProfileListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Utilities.showToast(curr_context, "showUserProfile:" + v.getTag(), true);
			// The tag holds the Person object set at bind time, which is handed as it is to the
			// profile screen.
			Person person = (Person) v.getTag();
			Activity_Other_User_Details.start(curr_activity, person);
		}
	};
	
	View.OnClickListener showPostDetailsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Utilities.showToast(curr_context, "showPost:" + view.getTag(), true);
			// The post id tag is read through its string form and parsed as a long, and the detail
			// screen receives it under the "postId" extra.
			final long postId = Long.parseLong(view.getTag().toString());
			//open post detail page
			Intent next_activity;
			next_activity = new Intent(view.getContext(), PostActivity.class);
			next_activity.putExtra("postId", postId);
			curr_activity.startActivity(next_activity);
		}
	};
}
