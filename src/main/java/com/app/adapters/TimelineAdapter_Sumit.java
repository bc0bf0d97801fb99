/*
 * Shows a feed of PostEvent items in a RecyclerView. The feed can have a header row that opens
 * post creation, loading rows above and below the items, and one card layout per event.
 * onBindViewHolder picks a case from the event type and then the post type. It then calls a fixed
 * set of show and hide helpers, so in each handled case every section of a reused card is reset
 * for its new item. The field post is set at the start of each bind and read by showActionBar and
 * showPostDescription, so it must be set before those helpers run. Each clickable view carries its
 * data in its tag, and a shared listener reads that tag to open a link, the store, an app, a
 * profile, comments, a share sheet, app details or the post; likes are applied to the list at
 * once, sent to the server and undone if the request fails.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.global.util.ui_ToastMessage;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.WebLink;
import com.renladex.response.model.MirivelResponse;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_User_Comment;
import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.activities.CreatePostActivity;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.enums.WebLinkType;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TimelineAdapter_Sumit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING_TOP = 2;
    private static final int TYPE_LOADING_BOTTOM = 3;
    private static final String TAG = TimelineAdapter_Sumit.class.getSimpleName();

    /**
     * Action labels shown next to a person's name; showPostPerson and showPostEventHeader write
     * the chosen label to the card unchanged.
     */
    public static final String JOINED = "Joined";
    public static final String SHARED = "";
    public static final String STARTED_FOLLOWING = "started following";
    public static final String SHARED_LINK = "shared a link";
    public static final String INSTALLED = "installed";
    public static final String LIKED = "liked this";
    public static final String COMMENTED_ON_THIS = "commented on this";
    /**
     * Texts of the app card's button: OPEN is paired with openAppListener and INSTALL with
     * showAppInPlayStoreListener in showPostApp.
     */
    public static final String INSTALL = "Install";
    public static final String OPEN = "Open";

    /**
     * Backing list of events. An adapter position maps into it after skipping the header row
     * (absent when isUserActivities) and loadingTop.size() rows, and toggleFavourite writes back
     * into it by that index.
     */
    List<PostEvent> postEvents;
    ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();

    ApiClient apiClient = ApiClient.getInstance();
    TimelineHeader holder_header;
    /**
     * Post of the card being bound, set in onBindViewHolder before any helper runs; showActionBar
     * and showPostDescription read this field rather than their postEvent argument.
     */
    Post post;
    private Context curr_context;
    private android.app.Activity curr_activity;
    /**
     * Only the sizes of these lists are read: a non-empty loadingTop adds a loading row right
     * after the header, and a non-empty loadingBottom adds a loading row at the end.
     */
    private final List<Object> loadingTop;
    private final List<Object> loadingBottom;
    /**
     * When true, the header row is left out (the item offset is 0 instead of 1), and the event
     * header, its divider, the comment row and the comment app row stay hidden.
     */
    private final boolean isUserActivities;
    PostEvent postEvent;

    /**
     * The tag is the link URL set by showPostWebLink; it is parsed and handed to an ACTION_VIEW
     * intent, so whichever activity handles its scheme opens it.
     */
    View.OnClickListener showWebLinkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
            curr_activity.startActivity(intent);
        }
    };

    /**
     * The tag is an app id used as the package name. The market scheme is tried first; if no
     * activity handles it, ActivityNotFoundException is caught and the same id is opened through
     * the Play Store web address. A toast with the tag is shown before either.
     */
    View.OnClickListener showAppInPlayStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "showAppInPlayStoreListener:" + view.getTag(), true);
            final String appPackageName = view.getTag().toString();
            try {

                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };
    /**
     * The tag is the package name that showPostApp put on the install button.
     */
    View.OnClickListener openAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "openAppListener:" + view.getTag(), true);
            // getLaunchIntentForPackage returns null for packages with no launcher activity; then
            // their store page is shown.
            Intent launchIntent = curr_activity.getPackageManager().
                    getLaunchIntentForPackage(view.getTag().toString());
            if (launchIntent == null) showAppInPlayStoreListener.onClick(view);
            else curr_activity.startActivity(launchIntent);
        }
    };
    /**
     * The tag is a Person set by one of the bind helpers; it is cast and passed as is to the
     * profile screen, so any other tag type throws ClassCastException.
     */
    View.OnClickListener showUserProfileListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Activity_Other_User_Details.start(curr_activity, (Person) view.getTag());
        }
    };
    /**
     * The tag is an Integer index into postEvents, not an adapter position; showActionBar sets it,
     * and the event at that index is liked or unliked.
     */
    View.OnClickListener likeToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            PostEvent obj_timeline_data = postEvents.get(position);
            toggleFavourite(position, obj_timeline_data);
        }
    };
    /**
     * The tag is a post id; toString then Long.parseLong turns it into the long the comment screen
     * takes, so a non-numeric tag throws NumberFormatException.
     */
    View.OnClickListener createCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Activity_User_Comment.start(curr_activity, Long.parseLong(view.getTag().toString()));

        }
    };

    /**
     * Builds a plain-text ACTION_SEND intent whose text ends with the post id from the tag, and
     * starts it from the current activity.
     */
    View.OnClickListener sharePostListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this post on Appverse! http://www.appverse.example/webpost?postId=" + view.getTag());
            sendIntent.setType("text/plain");
            curr_activity.startActivity(sendIntent);

        }
    };

    /**
     * The tag must be a String app id, or the cast throws ClassCastException; the id is sent in
     * the "appId" extra of AppInfoActivity.
     */
    View.OnClickListener showAppInfoListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String appId = (String) view.getTag();
            Intent nextIntent = new Intent(view.getContext(), AppInfoActivity.class);
            nextIntent.putExtra("appId", appId);
            curr_activity.startActivity(nextIntent);
        }
    };

    /**
     * The tag is the Post object, passed in the "post" extra of PostActivity; this putExtra call
     * only compiles if Post is Serializable or Parcelable.
     */
    View.OnClickListener showPostDetailsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent nextIntent = new Intent(view.getContext(), PostActivity.class);
            nextIntent.putExtra("post", (Post) view.getTag());
            curr_activity.startActivity(nextIntent);
        }
    };

    /**
     * Keeps the caller's lists by reference, so items the caller adds to postEvents, loadingTop or
     * loadingBottom change getItemCount once the adapter is notified.
     */
    public TimelineAdapter_Sumit(Activity curr_activity, Context curr_context, List<PostEvent> postEvents,
                                 List<Object> loadingTop, List<Object> loadingBottom, boolean isUserActivities) {
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.postEvents = postEvents;
        this.loadingTop = loadingTop;
        this.loadingBottom = loadingBottom;
        this.isUserActivities = isUserActivities;
    }

    /**
     * Looks up every view of the timeline_card_all layout once, when the holder is created, so
     * binding only sets text, images, tags and visibility. Views are grouped under outer layouts
     * that the adapter's helpers show or hide as whole sections, and the divider views are toggled
     * separately.
     */
    public static class TimelineItemViewHolder extends RecyclerView.ViewHolder {

        //Post Header
        private LinearLayout ll_post_event_header_outer;
        private TextView tv_post_event_person_name;
        private TextView tv_post_event_action_text;
        private TextView tv_post_event_timestamp;
        private View divider_timeline_view_post_event_header;

        //show following person in case post type is "FOLLOWING"
        private LinearLayout ll_following_outer;
        private ImageView iv_following_person_pic;
        private TextView tv_following_person_name;
        private View divider_timeline_view_following_person;


        // Post Person
        private LinearLayout ll_post_person_outer;
        private ImageView iv_post_person_pic;
        private TextView tv_post_person_name;
        private TextView tv_post_person_action_label;
        private TextView tv_post_timestamp;

        // Post Description Text
        private LinearLayout ll_post_description_text_outer;
        private TextView tv_post_description;
        private View divider_timeline_view_post_description;

        // Post weblink
        private LinearLayout ll_weblink;
        private FrameLayout fl_weblink_image;
        private ImageView iv_weblink_image;
        private ImageView iv_weblink_image_play;
        private LinearLayout ll_weblink_title;
        private TextView tv_weblink_title;
        private LinearLayout ll_weblink_sitename;
        private TextView tv_weblink_sitename;
        private View divider_timeline_view_post_weblink;

        // Post App Preview
        private LinearLayout ll_post_app_outer;
        private ImageView iv_post_app_logo;
        private TextView tv_post_app_name;
        private TextView tv_post_app_category;
        private AppCompatRatingBar rb_post_app_rating;
        private TextView tv_post_app_price;
        private TextView tv_post_app_size;
        private Button btn_post_app_install;
        private TextView tv_post_app_description;
        private View divider_adapter_post_app;

        // Post Likes, comments Details
        private LinearLayout ll_post_details_and_actions_outer;
        private LinearLayout ll_post_like;
        private ImageButton ib_post_like;
        private TextView tv_post_like_count;
        private LinearLayout ll_post_comment;
        private TextView tv_post_comment_count;
        private ImageButton ib_post_comment;
        private LinearLayout ll_post_share;
        private ImageButton ib_post_share;

        // Post Comment Details
        private LinearLayout ll_post_comment_outer;
        private ImageView iv_post_comment_person_pic;
        private TextView tv_post_comment_person_name;
        private TextView tv_post_comment_description;

        //Comment App Details
        private LinearLayout ll_post_comment_app_outer;
        private ImageView iv_post_comment_app_logo;
        private TextView tv_post_comment_app_name;
        private TextView tv_post_comment_app_category;
        private AppCompatRatingBar rb_post_comment_app_rating;

        /**
         * Each cast must match the widget type in timeline_card_all, or the constructor throws
         * ClassCastException as soon as the first card is created.
         */
        public TimelineItemViewHolder(View itemView) {
            super(itemView);

            // Post Event Header
            ll_post_event_header_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_event_header_outer);
            tv_post_event_person_name = (TextView) itemView.findViewById(R.id.tv_post_event_person_name);
            tv_post_event_action_text = (TextView) itemView.findViewById(R.id.tv_post_event_action_text);
            tv_post_event_timestamp = (TextView) itemView.findViewById(R.id.tv_post_event_timestamp);
            divider_timeline_view_post_event_header = itemView.findViewById(R.id.divider_timeline_view_post_event_header);

            //show following person in case post type is "FOLLOWING"
            ll_following_outer = (LinearLayout) itemView.findViewById(R.id.ll_following_outer);
            iv_following_person_pic = (ImageView) itemView.findViewById(R.id.iv_following_person_pic);
            tv_following_person_name = (TextView) itemView.findViewById(R.id.tv_following_person_name);
            divider_timeline_view_following_person = itemView.findViewById(R.id.divider_timeline_view_following_person);


            // Post Person
            ll_post_person_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_person_outer);
            iv_post_person_pic = (ImageView) itemView.findViewById(R.id.iv_post_person_pic);
            tv_post_person_name = (TextView) itemView.findViewById(R.id.tv_post_person_name);
            tv_post_person_action_label = (TextView) itemView.findViewById(R.id.tv_post_person_action_label);
            tv_post_timestamp = (TextView) itemView.findViewById(R.id.tv_post_timestamp);

            //Post Description Text
            ll_post_description_text_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_description_text_outer);
            tv_post_description = (TextView) itemView.findViewById(R.id.tv_post_description);
            divider_timeline_view_post_description = itemView.findViewById(R.id.divider_timeline_view_post_description);

            // Post weblink
            ll_weblink = (LinearLayout) itemView.findViewById(R.id.ll_weblink);
            fl_weblink_image = (FrameLayout) itemView.findViewById(R.id.fl_weblink_image);
            iv_weblink_image = (ImageView) itemView.findViewById(R.id.iv_weblink_image);
            iv_weblink_image_play = (ImageView) itemView.findViewById(R.id.iv_weblink_image_play);
            ll_weblink_title = (LinearLayout) itemView.findViewById(R.id.ll_weblink_title);
            tv_weblink_title = (TextView) itemView.findViewById(R.id.tv_weblink_title);
            ll_weblink_sitename = (LinearLayout) itemView.findViewById(R.id.ll_weblink_sitename);
            tv_weblink_sitename = (TextView) itemView.findViewById(R.id.tv_weblink_sitename);

            divider_timeline_view_post_weblink = itemView.findViewById(R.id.divider_timeline_view_post_weblink);

            //Post App Preview
            ll_post_app_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_app_outer);
            iv_post_app_logo = (ImageView) itemView.findViewById(R.id.iv_post_app_logo);
            tv_post_app_name = (TextView) itemView.findViewById(R.id.tv_post_app_name);
            tv_post_app_category = (TextView) itemView.findViewById(R.id.tv_post_app_category);
            rb_post_app_rating = (AppCompatRatingBar) itemView.findViewById(R.id.rb_post_app_rating);
            tv_post_app_price = (TextView) itemView.findViewById(R.id.tv_post_app_price);
            tv_post_app_size = (TextView) itemView.findViewById(R.id.tv_post_app_size);
            btn_post_app_install = (Button) itemView.findViewById(R.id.btn_post_app_install);
            tv_post_app_description = (TextView) itemView.findViewById(R.id.tv_post_app_description);
            divider_adapter_post_app = itemView.findViewById(R.id.divider_adapter_post_app);

            // Post Details And Actions
            ll_post_details_and_actions_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_details_and_actions_outer);
            ll_post_like = (LinearLayout) itemView.findViewById(R.id.ll_post_like);
            ib_post_like = (ImageButton) itemView.findViewById(R.id.ib_post_like);
            tv_post_like_count = (TextView) itemView.findViewById(R.id.tv_post_like_count);
            ll_post_comment = (LinearLayout) itemView.findViewById(R.id.ll_post_comment);
            tv_post_comment_count = (TextView) itemView.findViewById(R.id.tv_post_comment_count);
            ib_post_comment = (ImageButton) itemView.findViewById(R.id.ib_post_comment);
            ll_post_share = (LinearLayout) itemView.findViewById(R.id.ll_post_share);
            ib_post_share = (ImageButton) itemView.findViewById(R.id.ib_post_share);

            // Post Comment Details
            ll_post_comment_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_outer);
            iv_post_comment_person_pic = (ImageView) itemView.findViewById(R.id.iv_post_comment_person_pic);
            tv_post_comment_person_name = (TextView) itemView.findViewById(R.id.tv_post_comment_person_name);
            tv_post_comment_description = (TextView) itemView.findViewById(R.id.tv_post_comment_description);

            // Comment App Details
            ll_post_comment_app_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_app_outer);
            iv_post_comment_app_logo = (ImageView) itemView.findViewById(R.id.iv_post_comment_app_logo);
            tv_post_comment_app_name = (TextView) itemView.findViewById(R.id.tv_post_comment_app_name);
            tv_post_comment_app_category = (TextView) itemView.findViewById(R.id.tv_post_comment_app_category);
            rb_post_comment_app_rating = (AppCompatRatingBar) itemView.findViewById(R.id.rb_post_comment_app_rating);
        }
    }

    /**
     * Holder for the header row; its image and click handling are set up in onCreateViewHolder,
     * and onBindViewHolder leaves it untouched.
     */
    class TimelineHeader extends RecyclerView.ViewHolder {
        ImageView iv;

        public TimelineHeader(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_logged_in_user);
        }
    }

    /**
     * Holds only the loading_view layout; nothing is bound to it, and the bottom loading holder
     * below works the same way.
     */
    class TimelineLoadingTop extends RecyclerView.ViewHolder {

        public TimelineLoadingTop(View itemView) {
            super(itemView);
        }
    }

    class TimelineLoadingBottom extends RecyclerView.ViewHolder {

        public TimelineLoadingBottom(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates the layout for the view type. The header is fully configured here, because
     * onBindViewHolder returns at once for any holder that is not a TimelineItemViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_HEADER) {
            SharedPreferenceHelper.getSharedPreferenceString(curr_activity.getApplicationContext(), "userPhoto", "");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_header, parent, false);
            ImageView iv_logged_in_user = (ImageView) v.findViewById(R.id.iv_logged_in_user);
            // The logged-in user's photo is read from the local file whose path is stored under
            // "userPhotoPath" and drawn through Picasso with RoundedTransformation.
            Uri imageUri = Uri.fromFile(new File(SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userPhotoPath", "")));
            Picasso.with(curr_context).load(imageUri).transform(new RoundedTransformation(2, 0)).into(iv_logged_in_user);
            TextView tv_whatsappening = (TextView) v.findViewById(R.id.tv_whatsappening);
            // One listener serves both the whole header view and its text view, so a tap anywhere
            // on the header opens CreatePostActivity.
            View.OnClickListener new_post = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePostActivity.start(curr_activity);
                }
            };
            v.setOnClickListener(new_post);
            tv_whatsappening.setOnClickListener(new_post);

            holder = new TimelineHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card_all, parent, false);
            holder = new TimelineItemViewHolder(view);
        } else if (viewType == TYPE_LOADING_BOTTOM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
            holder = new TimelineLoadingBottom(view);
        } else if (viewType == TYPE_LOADING_TOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
            holder = new TimelineLoadingTop(view);
        } else {
            // Reached only for a code outside the four TYPE_ constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    /**
     * Binds one event card. The case is chosen by event type (CREATED, LIKED, COMMENTED) and then
     * by post type, both compared ignoring case. Each handled case sets every section and divider,
     * so nothing from the holder's previous item remains visible.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_adapter, final int position) {
        if (!(holder_adapter instanceof TimelineItemViewHolder))
            return;
        final TimelineItemViewHolder holder = (TimelineItemViewHolder) holder_adapter;

        // Example: outside user activities with one loadingTop element, adapter position 2 gives
        // index 2 - 1 - 1 = 0, the first event.
        PostEvent postEvent = postEvents.get(position - (isUserActivities ? 0 : 1) - loadingTop.size());

        post = postEvent.getPost();

        // Runs for every bound card, because a recycled holder may still carry the larger JOINED
        // sizes.
        setAdditionalPaddingForJoined(holder, postEvent);

        // For CREATED events, SHARE, APPINSTALLED and JOINED cards hide the event header and show
        // the producer in the person row. FOLLOWING cards instead name the event's person in the
        // header and the followed producer in the following section.
        if (postEvent.getPostEventType().equalsIgnoreCase("CREATED")) {
            if (post.getPostType().equalsIgnoreCase("SHARE")) {
                hidePostEventHeader(holder);
                hideDividerPostEventHeader(holder);
                hideFollowingPerson(holder);
                hideDividerFollowingPerson(holder);
                showPostDescription(holder, postEvent);
                showActionBar(holder, postEvent);
                hidePostComment(holder);
                hidePostCommentApp(holder);
                if (post.getApp() != null) {
                    showPostApp(holder, postEvent);
                    showDividerPostApp(holder);
                } else {
                    hidePostApp(holder);
                    hideDividerPostApp(holder);
                }
                // With a web link, the person label reads SHARED_LINK and the link preview and its
                // divider show; otherwise the SHARED label is used and both are hidden.
                if (post.getWebLink() != null) {
                    showPostPerson(holder, postEvent, SHARED_LINK);
                    showPostWebLink(holder, postEvent);
                    showDividerPostWebLink(holder);

                } else {
                    showPostPerson(holder, postEvent, SHARED);
                    hidePostWebLink(holder);
                    hideDividerPostWebLink(holder);
                }

            } else if (post.getPostType().equalsIgnoreCase("APPINSTALLED")) {
                hideDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                hidePostWebLink(holder);
                hideDividerPostWebLink(holder);
                showDividerPostApp(holder);

                hidePostEventHeader(holder);
                hideFollowingPerson(holder);
                showPostPerson(holder, postEvent, INSTALLED);
                hidePostDescription(holder);
                showPostApp(holder, postEvent);
                showActionBar(holder, postEvent);
                hidePostComment(holder);
                hidePostCommentApp(holder);
            } else if (post.getPostType().equalsIgnoreCase("FOLLOWING")) {
                showDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                hidePostWebLink(holder);
                hideDividerPostWebLink(holder);
                hideDividerPostApp(holder);
                showPostEventHeader(holder, postEvent, STARTED_FOLLOWING);
                showFollowingPerson(holder, postEvent);


                hidePostPerson(holder);
                hidePostDescription(holder);
                hidePostApp(holder);
                hideActionBar(holder);
                hidePostComment(holder);
                hidePostCommentApp(holder);
            } else if (post.getPostType().equalsIgnoreCase("JOINED")) {
                hideDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                hidePostWebLink(holder);
                hideDividerPostWebLink(holder);
                hideDividerPostApp(holder);

                hidePostEventHeader(holder);
                hideFollowingPerson(holder);
                showPostPerson(holder, postEvent, JOINED);
                hidePostDescription(holder);
                hidePostApp(holder);
                hideActionBar(holder);
                hidePostComment(holder);
                hidePostCommentApp(holder);
            }
        } else if (postEvent.getPostEventType().equalsIgnoreCase("LIKED")) {
            if (post.getPostType().equalsIgnoreCase("SHARE")) {
                showDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                showPostEventHeader(holder, postEvent, LIKED);
                hideFollowingPerson(holder);

                showPostDescription(holder, postEvent);
                showActionBar(holder, postEvent);
                hidePostComment(holder);
                hidePostCommentApp(holder);
                if (post.getApp() != null) {
                    showDividerPostApp(holder);
                    showPostApp(holder, postEvent);
                } else {
                    hideDividerPostApp(holder);
                    hidePostApp(holder);
                }
                if (post.getWebLink() != null) {
                    showPostPerson(holder, postEvent, SHARED_LINK);
                    showPostWebLink(holder, postEvent);
                    showDividerPostWebLink(holder);
                } else {
                    showPostPerson(holder, postEvent, SHARED);
                    hidePostWebLink(holder);
                    hideDividerPostWebLink(holder);
                }

            } else if (post.getPostType().equalsIgnoreCase("APPINSTALLED")) {
                showDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                hidePostWebLink(holder);
                hideDividerPostWebLink(holder);
                showDividerPostApp(holder);

                showPostEventHeader(holder, postEvent, LIKED);
                hideFollowingPerson(holder);
                showPostPerson(holder, postEvent, INSTALLED);
                hidePostDescription(holder);
                showPostApp(holder, postEvent);
                showActionBar(holder, postEvent);
                hidePostComment(holder);
                hidePostCommentApp(holder);
            }
        } else if (postEvent.getPostEventType().equalsIgnoreCase("COMMENTED")) {

            if (post.getPostType().equalsIgnoreCase("SHARE")) {

                // With an app, the web link is decided as in the SHARE cards above; without one,
                // the web link and its divider are hidden.
                if (post.getApp() != null) {
                    showDividerPostEventHeader(holder);
                    hideDividerFollowingPerson(holder);
                    showDividerPostApp(holder);
                    showPostEventHeader(holder, postEvent, COMMENTED_ON_THIS);
                    hideFollowingPerson(holder);
                    showPostDescription(holder, postEvent);
                    showPostApp(holder, postEvent);
                    showActionBar(holder, postEvent);
                    showPostComment(holder, postEvent);
                    // postEvent.getPostComment() is dereferenced here, so a COMMENTED event must
                    // carry a comment or binding throws NullPointerException.
                    if (postEvent.getPostComment().getApp() != null) {
                        showPostCommentApp(holder, postEvent);
                    } else {
                        hidePostCommentApp(holder);
                    }
                    if (post.getWebLink() != null) {
                        showPostPerson(holder, postEvent, SHARED_LINK);
                        showPostWebLink(holder, postEvent);
                        showDividerPostWebLink(holder);
                    } else {
                        showPostPerson(holder, postEvent, SHARED);
                        hidePostWebLink(holder);
                        hideDividerPostWebLink(holder);
                    }
                } else {
                    showDividerPostEventHeader(holder);
                    hideDividerFollowingPerson(holder);
                    hidePostWebLink(holder);
                    hideDividerPostWebLink(holder);
                    hideDividerPostApp(holder);
                    showPostEventHeader(holder, postEvent, COMMENTED_ON_THIS);
                    hideFollowingPerson(holder);
                    showPostPerson(holder, postEvent, SHARED);
                    showPostDescription(holder, postEvent);
                    hidePostApp(holder);
                    showActionBar(holder, postEvent);
                    showPostComment(holder, postEvent);
                    if (postEvent.getPostComment().getApp() != null) {
                        showPostCommentApp(holder, postEvent);
                    } else {
                        hidePostCommentApp(holder);
                    }
                }

            } else {
                //show divider and commented post person and also person commented on it.
                showDividerPostEventHeader(holder);
                hideDividerFollowingPerson(holder);
                hidePostWebLink(holder);
                hideDividerPostWebLink(holder);
                showDividerPostApp(holder);

                showPostEventHeader(holder, postEvent, COMMENTED_ON_THIS);
                hideFollowingPerson(holder);

                // Any other post type with a comment is drawn like an app install: INSTALLED label
                // and app card, plus the comment.
                showPostPerson(holder, postEvent, INSTALLED);
                hidePostDescription(holder);
                showPostApp(holder, postEvent);
                showActionBar(holder, postEvent);
                showPostComment(holder, postEvent);
                if (postEvent.getPostComment().getApp() != null) {
                    showPostCommentApp(holder, postEvent);
                } else {
                    hidePostCommentApp(holder);
                }
            }
        }
    }

    /**
     * Values are plain pixels passed to setMinimumHeight, setMinimumWidth and setPadding. JOINED
     * cards get a 70 by 70 minimum picture and padding of 30 on each side; all other cards get 40
     * by 40 and 15.
     */
    private void setAdditionalPaddingForJoined(TimelineItemViewHolder holder, PostEvent postEvent) {
        if (postEvent.getPost().getPostType().equalsIgnoreCase("JOINED")) {
            holder.iv_post_person_pic.setMinimumHeight(70);
            holder.iv_post_person_pic.setMinimumWidth(70);
            holder.ll_post_person_outer.setPadding(30,30,30,30);
        } else {
            holder.iv_post_person_pic.setMinimumHeight(40);
            holder.iv_post_person_pic.setMinimumWidth(40);
            holder.ll_post_person_outer.setPadding(15,15,15,15);
        }
    }


    private void hidePostCommentApp(TimelineItemViewHolder holder) {
        holder.ll_post_comment_app_outer.setVisibility(View.GONE);
    }

    /**
     * Hidden in user activity lists. Otherwise the row opens app details through its app id tag.
     * The logo falls back to a text drawable built from the upper-cased app name when the logo URL
     * is null or blank, and the same drawable is Picasso's placeholder while a URL loads.
     */
    private void showPostCommentApp(TimelineItemViewHolder holder, PostEvent postEvent) {
        if (isUserActivities) {
            holder.ll_post_comment_app_outer.setVisibility(View.GONE);
        } else {
            holder.ll_post_comment_app_outer.setVisibility(View.VISIBLE);
            holder.ll_post_comment_app_outer.setTag(postEvent.getPostComment().getApp().getAppId());
            holder.ll_post_comment_app_outer.setOnClickListener(showAppInfoListener);
            AppDetails app = postEvent.getPostComment().getApp();
            TextDrawable td4 = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);
            if (app.getAppLogoURL() != null && app.getAppLogoURL().trim().length() > 0) {
                Picasso.with(curr_context).load(app.getAppLogoURL())
                        .transform(new RoundedTransformation(2, 0))
                        .placeholder(td4)
                        .into(holder.iv_post_comment_app_logo);
            } else {
                holder.iv_post_comment_app_logo.setImageDrawable(td4);
            }
            holder.tv_post_comment_app_name.setText(app.getName());
            holder.tv_post_comment_app_category.setText(app.getAppCategory().getCategory());
            // The rating bar is hidden rather than zeroed when there are no rating details, so a
            // recycled bar's old value never shows.
            if (app.getRatingDetails() != null) {
                holder.rb_post_comment_app_rating.setVisibility(View.VISIBLE);
                holder.rb_post_comment_app_rating.setRating(app.getRatingDetails().getRatingAverage());
            } else {
                holder.rb_post_comment_app_rating.setVisibility(View.GONE);
            }
        }
    }

    private void hidePostComment(TimelineItemViewHolder holder) {
        holder.ll_post_comment_outer.setVisibility(View.GONE);
    }

    /**
     * The comment row belongs to the event, not the post: the commenter is postEvent.getPerson(),
     * whose picture and name open that profile, while tapping the row itself opens the commented
     * post.
     */
    private void showPostComment(TimelineItemViewHolder holder, PostEvent postEvent) {
        if (isUserActivities) {
            holder.ll_post_comment_outer.setVisibility(View.GONE);
        } else {
            holder.ll_post_comment_outer.setVisibility(View.VISIBLE);
            holder.ll_post_comment_outer.setTag(postEvent.getPost());
            holder.ll_post_comment_outer.setOnClickListener(showPostDetailsListener);

            holder.iv_post_comment_person_pic.setTag(postEvent.getPerson());
            holder.iv_post_comment_person_pic.setOnClickListener(showUserProfileListener);

            holder.tv_post_comment_person_name.setTag(postEvent.getPerson());
            holder.tv_post_comment_person_name.setOnClickListener(showUserProfileListener);

            TextDrawable td2 = Google_Text_Image.getDrawable(postEvent.getPerson().getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);
            // The picture falls back to a text drawable of the upper-cased first name when the
            // person has no image or a blank image URL; that drawable is also the placeholder
            // while a URL loads.
            if (postEvent.getPerson().getImage() != null && postEvent.getPerson().getImage().getUrl().trim().length() > 0) {
                Picasso.with(curr_context).load(postEvent.getPerson().getImage().getUrl())
                        .transform(new RoundedTransformation(2, 0))
                        .placeholder(td2)
                        .into(holder.iv_post_comment_person_pic);
            } else {
                holder.iv_post_comment_person_pic.setImageDrawable(td2);
            }

            // The last name is optional; a null last name leaves the first name followed by a
            // single space.
            holder.tv_post_comment_person_name.setText(postEvent.getPerson().getFirstName()
                    .concat(" ")
                    .concat(postEvent.getPerson().getLastName() != null ?
                            postEvent.getPerson().getLastName() : ""));

            // A missing comment clears the text, so the previous card's comment is not left
            // behind.
            holder.tv_post_comment_description.setText(postEvent.getPostComment() != null ? postEvent.getPostComment().getComment() : "");
        }
    }

    private void hideActionBar(TimelineItemViewHolder holder) {
        holder.ll_post_details_and_actions_outer.setVisibility(View.GONE);
    }

    /**
     * Wires the like, comment and share controls and shows the counts. Like views get an index
     * into postEvents for likeToggleListener, comment and share views get the post id, and a tap
     * on the bar itself opens the post.
     */
    private void showActionBar(final TimelineItemViewHolder holder, PostEvent postEvent) {

        // Example: holder adapter position 3, with the header and one loading-top row, gives index
        // 3 - 1 - 1 = 1.
        int position = holder.getAdapterPosition() - (isUserActivities ? 0 : 1) - loadingTop.size();
        holder.ll_post_details_and_actions_outer.setVisibility(View.VISIBLE);
        holder.ll_post_details_and_actions_outer.setTag(postEvent.getPost());
        holder.ll_post_details_and_actions_outer.setOnClickListener(showPostDetailsListener);
        holder.ll_post_like.setTag(position);
        holder.ll_post_like.setOnClickListener(likeToggleListener);
        holder.ib_post_like.setTag(position);
        holder.ib_post_like.setOnClickListener(likeToggleListener);
        holder.ll_post_comment.setTag(postEvent.getPost().getId());
        holder.ll_post_comment.setOnClickListener(createCommentListener);
        holder.ib_post_comment.setTag(postEvent.getPost().getId());
        holder.ib_post_comment.setOnClickListener(createCommentListener);
        holder.ll_post_share.setTag(postEvent.getPost().getId());
        holder.ll_post_share.setOnClickListener(sharePostListener);
        holder.ib_post_share.setTag(postEvent.getPost().getId());
        holder.ib_post_share.setOnClickListener(sharePostListener);

        // A like count of zero or less shows as blank text; any positive count is shown as its
        // number, and the comment count below follows the same rule.
        if (post.getLikesCount() > 0) {
            if (post.getLikesCount() > 0) {
                holder.tv_post_like_count.setText(String.valueOf(postEvent.getPost().getLikesCount()));
            } else {
                holder.tv_post_like_count.setText("");
            }
        } else {
            holder.tv_post_like_count.setText("");
        }
        if (post.getCommentsCount() > 0) {
            holder.tv_post_comment_count.setText(String.valueOf(postEvent.getPost().getCommentsCount()));
        } else {
            holder.tv_post_comment_count.setText("");
        }
        // The filled or dark heart follows post.isLiked(), which toggleFavourite flips before
        // asking for a redraw.
        if (post.isLiked()) {
            holder.ib_post_like.setImageResource(R.drawable.ic_action_heart);
        } else {
            holder.ib_post_like.setImageResource(R.drawable.ic_action_heart_dark);
        }
    }

    private void hideDividerPostApp(TimelineItemViewHolder holder) {
        holder.divider_adapter_post_app.setVisibility(View.GONE);
    }

    private void showDividerPostApp(TimelineItemViewHolder holder) {
        holder.divider_adapter_post_app.setVisibility(View.VISIBLE);
    }

    private void hidePostApp(TimelineItemViewHolder holder) {
        holder.ll_post_app_outer.setVisibility(View.GONE);
    }

    /**
     * Has two layouts. With AppDetails, the card shows logo, name, category, rating, size,
     * description and an install or open button. With none, it shows a fixed logo and the package
     * id from post.getAppId(). Both branches set the visibility of price, size, button and
     * description, so a recycled card stays consistent.
     */
    private void showPostApp(final TimelineItemViewHolder holder, final PostEvent postEvent) {
        holder.ll_post_app_outer.setVisibility(View.VISIBLE);
        if (postEvent.getPost().getApp() != null) {

            holder.ll_post_app_outer.setTag(postEvent.getPost().getApp().getAppId());
            holder.ll_post_app_outer.setOnClickListener(showAppInfoListener);
            AppDetails app = postEvent.getPost().getApp();
            TextDrawable td1 = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);
            if (app.getAppLogoURL() != null && app.getAppLogoURL().trim().length() > 0) {
                Picasso.with(curr_context).load(app.getAppLogoURL())
                        .transform(new RoundedTransformation(2, 0))
                        .placeholder(td1)
                        .into(holder.iv_post_app_logo);
            } else {
                holder.iv_post_app_logo.setImageDrawable(td1);
            }

            holder.tv_post_app_name.setText(app.getName());
            holder.tv_post_app_category.setText(app.getAppCategory().getCategory());

            if (app.getRatingDetails() != null) {
                holder.rb_post_app_rating.setVisibility(View.VISIBLE);
                holder.rb_post_app_rating.setRating(app.getRatingDetails().getRatingAverage());
            } else {
                holder.rb_post_app_rating.setVisibility(View.GONE);
            }
            holder.tv_post_app_price.setText("Test Free");
            // The button's tag is the app id, which the open and store listeners use as the
            // package name.
            holder.btn_post_app_install.setTag(postEvent.getPost().getApp().getAppId());

            holder.tv_post_app_size.setText(app.getAppSize() != null ? app.getAppSize() : "Not Available");
            holder.tv_post_app_price.setVisibility(View.VISIBLE);
            holder.tv_post_app_size.setVisibility(View.VISIBLE);

            holder.btn_post_app_install.setVisibility(View.VISIBLE);

            // InstalledAppsManager is asked by app id whether the app is installed; the answer
            // picks both the button text and its listener, so the two always change together.
            if (InstalledAppsManager.getInstance(curr_context).isAppInstalled(new AppShort(app.getAppId()))) {
                holder.btn_post_app_install.setText(OPEN);
                holder.btn_post_app_install.setOnClickListener(openAppListener);
            } else {
                holder.btn_post_app_install.setText(INSTALL);
                holder.btn_post_app_install.setOnClickListener(showAppInPlayStoreListener);
            }

            if (app.getDescription() != null) {
                holder.tv_post_app_description.setVisibility(View.VISIBLE);
                // The description is parsed as HTML, so markup in it is rendered rather than shown
                // as text.
                holder.tv_post_app_description.setText(Html.fromHtml(app.getDescription()));
            } else {
                holder.tv_post_app_description.setVisibility(View.GONE);
            }
        } else {
            // In case the server sends zero info about app
            holder.ll_post_app_outer.setOnClickListener(null);
            holder.iv_post_app_logo.setImageResource(R.drawable.logo);
            holder.tv_post_app_name.setText("App info not available");
            holder.tv_post_app_category.setText("Package Name: " + postEvent.getPost().getAppId());

            holder.rb_post_app_rating.setVisibility(View.GONE);
            // These views are hidden here; the app branch above makes them visible again.
            holder.tv_post_app_price.setVisibility(View.GONE);
            holder.btn_post_app_install.setTag(postEvent.getPost().getAppId());

            holder.tv_post_app_size.setVisibility(View.GONE);

            // Without app details, the button appears only when the package is installed, and then
            // opens it; no store button is offered in this branch.
            if (InstalledAppsManager.getInstance(curr_context).isAppInstalled(new AppShort(postEvent.getPost().getAppId()))) {
                holder.btn_post_app_install.setText(OPEN);
                holder.btn_post_app_install.setOnClickListener(openAppListener);
                holder.btn_post_app_install.setVisibility(View.VISIBLE);
            } else {
                holder.btn_post_app_install.setVisibility(View.GONE);
            }
            holder.tv_post_app_description.setVisibility(View.GONE);
        }
    }

    private void hideDividerPostWebLink(TimelineItemViewHolder holder) {
        holder.divider_timeline_view_post_weblink.setVisibility(View.GONE);
    }

    private void showDividerPostWebLink(TimelineItemViewHolder holder) {
        holder.divider_timeline_view_post_weblink.setVisibility(View.VISIBLE);
    }

    private void hidePostWebLink(TimelineItemViewHolder holder) {
        holder.ll_weblink.setVisibility(View.GONE);
    }

    /**
     * Called only when post.getWebLink() is non-null. Tapping anywhere on the preview opens the
     * chosen URL; the image, title and site name each show only when their value is non-null and
     * non-empty.
     */
    private void showPostWebLink(TimelineItemViewHolder holder, PostEvent postEvent) {
        holder.ll_weblink.setVisibility(View.VISIBLE);
        final WebLink webLink = postEvent.getPost().getWebLink();
        String url = webLink.getUrl();
        if (url == null || url.isEmpty()) {
            // fall back to the web URL when no url is given
            url = webLink.getWebURL();
        }
        holder.ll_weblink.setTag(url);
        holder.ll_weblink.setOnClickListener(showWebLinkListener);
        if (webLink.getImageURL() != null && !webLink.getImageURL().isEmpty()) {
            holder.fl_weblink_image.setVisibility(View.VISIBLE);
            Picasso.with(curr_context).load(webLink.getImageURL()).into(holder.iv_weblink_image);

            // The play icon is laid over the image only for links of type WebLinkType.video;
            // without an image, the whole frame, icon included, is hidden.
            if (webLink.getWebLinkType().equals(WebLinkType.video)) {
                holder.iv_weblink_image_play.setVisibility(View.VISIBLE);
            } else {
                holder.iv_weblink_image_play.setVisibility(View.GONE);
            }
        } else {
            holder.fl_weblink_image.setVisibility(View.GONE);
        }
        if (webLink.getTitle() != null && !webLink.getTitle().isEmpty()) {
            holder.ll_weblink_title.setVisibility(View.VISIBLE);
            holder.tv_weblink_title.setText(webLink.getTitle());
        } else {
            holder.ll_weblink_title.setVisibility(View.GONE);
        }

        if (webLink.getSiteName() != null && !webLink.getSiteName().isEmpty()) {
            holder.ll_weblink_sitename.setVisibility(View.VISIBLE);
            holder.tv_weblink_sitename.setText(webLink.getSiteName());
        } else {
            holder.ll_weblink_sitename.setVisibility(View.GONE);

        }
    }

    /**
     * Hides the description divider together with the text, matching what showPostDescription
     * shows.
     */
    private void hidePostDescription(TimelineItemViewHolder item_row) {
        item_row.divider_timeline_view_post_description.setVisibility(View.GONE);
        item_row.ll_post_description_text_outer.setVisibility(View.GONE);
    }

    /**
     * Reads the shared post field. The description is left out when the post has a web link whose
     * web URL, trimmed, equals the trimmed description; a post whose text is only its link then
     * shows just the preview. Example: description " x " and web URL "x" hide the text.
     */
    private void showPostDescription(TimelineItemViewHolder holder, PostEvent postEvent) {
        if (post.getWebLink() != null) {
            if (!post.getWebLink().getWebURL().isEmpty() && post.getWebLink().getWebURL().trim().equals(post.getDescription().trim())) {
                holder.ll_post_description_text_outer.setVisibility(View.GONE);
                holder.divider_timeline_view_post_description.setVisibility(View.GONE);
                return;
            }
        }
        holder.ll_post_description_text_outer.setVisibility(View.VISIBLE);
        holder.divider_timeline_view_post_description.setVisibility(View.VISIBLE);
        // Tapping the description opens the post.
        holder.ll_post_description_text_outer.setTag(postEvent.getPost());
        holder.ll_post_description_text_outer.setOnClickListener(showPostDetailsListener);
        holder.tv_post_description.setText(post.getDescription());
    }

    private void hidePostPerson(TimelineItemViewHolder holder) {
        holder.ll_post_person_outer.setVisibility(View.GONE);
    }

    /**
     * JOINED rows open the producer's profile when tapped, and other rows open the post. The
     * picture and name views carry post.getPerson() as the tag for the profile listener, while the
     * shown picture and name come from the producer and the time from the post's creation date.
     */
    private void showPostPerson(TimelineItemViewHolder holder, PostEvent postEvent, String actionText) {
        holder.ll_post_person_outer.setVisibility(View.VISIBLE);
        if (postEvent.getPost().getPostType().equalsIgnoreCase("JOINED")) {
            // In case of Post Type JOINED, we will open the person profile on clicking this.
            holder.ll_post_person_outer.setTag(postEvent.getPost().getProducer());
            holder.ll_post_person_outer.setOnClickListener(showUserProfileListener);
        } else {
            holder.ll_post_person_outer.setTag(postEvent.getPost());
            holder.ll_post_person_outer.setOnClickListener(showPostDetailsListener);
        }
        holder.iv_post_person_pic.setTag(postEvent.getPost().getPerson());
        holder.iv_post_person_pic.setOnClickListener(showUserProfileListener);

        holder.tv_post_person_name.setTag(postEvent.getPost().getPerson());
        holder.tv_post_person_name.setOnClickListener(showUserProfileListener);

        // Same fallback as the comment row: a text drawable from the producer's upper-cased first
        // name, also used as Picasso's placeholder.
        TextDrawable td = Google_Text_Image.getDrawable(postEvent.getPost().getProducer().getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        if (postEvent.getPost().getProducer().getImage() != null &&
                postEvent.getPost().getProducer().getImage().getUrl().trim().length() > 0) {
            Picasso.with(curr_context).load(postEvent.getPost().getProducer().getImage().getUrl())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(td)
                    .into(holder.iv_post_person_pic);
        } else {
            holder.iv_post_person_pic.setImageDrawable(td);
        }

        holder.tv_post_person_name.setText(postEvent.getPost().getProducer().getFirstName().concat(" ")
                .concat(postEvent.getPost().getProducer().getLastName() != null ?
                        postEvent.getPost().getProducer().getLastName() : ""));
        holder.tv_post_person_action_label.setText(actionText);
        // The text comes from Utilities.getTimePassed applied to the post's creation date; the
        // event header uses the event's own date instead.
        holder.tv_post_timestamp.setText(Utilities.getTimePassed(postEvent.getPost().getCreationDate()));
    }

    private void hideDividerFollowingPerson(TimelineItemViewHolder holder) {
        holder.divider_timeline_view_following_person.setVisibility(View.GONE);
    }

    private void showDividerFollowingPerson(TimelineItemViewHolder holder) {
        holder.divider_timeline_view_following_person.setVisibility(View.VISIBLE);
    }

    private void hideFollowingPerson(TimelineItemViewHolder holder) {
        holder.ll_following_outer.setVisibility(View.GONE);
    }

    /**
     * Shows the post's producer, who is the followed person in FOLLOWING cards; tapping the row
     * opens that profile, and the picture and name follow the same fallback rules as
     * showPostPerson.
     */
    private void showFollowingPerson(TimelineItemViewHolder holder, PostEvent postEvent) {
        holder.ll_following_outer.setVisibility(View.VISIBLE);
        holder.ll_following_outer.setTag(postEvent.getPost().getProducer());
        holder.ll_following_outer.setOnClickListener(showUserProfileListener);
        TextDrawable td = Google_Text_Image.getDrawable(postEvent.getPost().getProducer().getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        if (postEvent.getPost().getProducer().getImage() != null &&
                postEvent.getPost().getProducer().getImage().getUrl().trim().length() > 0) {
            Picasso.with(curr_context).load(postEvent.getPost().getProducer().getImage().getUrl())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(td)
                    .into(holder.iv_following_person_pic);
        } else {
            holder.iv_following_person_pic.setImageDrawable(td);
        }
        holder.tv_following_person_name.setText(postEvent.getPost().getProducer().getFirstName().concat(" ").
                concat(postEvent.getPost().getProducer().getLastName() != null ?
                        postEvent.getPost().getProducer().getLastName() : ""));


    }

    private void hideDividerPostEventHeader(TimelineItemViewHolder holder) {
        holder.divider_timeline_view_post_event_header.setVisibility(View.GONE);
    }

    /**
     * Like showPostEventHeader, this stays hidden in user activity lists, so the divider and the
     * header are hidden there together.
     */
    private void showDividerPostEventHeader(TimelineItemViewHolder holder) {
        if (isUserActivities) {
            holder.divider_timeline_view_post_event_header.setVisibility(View.GONE);
        } else {
            holder.divider_timeline_view_post_event_header.setVisibility(View.VISIBLE);
        }
    }

    private void hidePostEventHeader(TimelineItemViewHolder holder) {
        holder.ll_post_event_header_outer.setVisibility(View.GONE);
    }

    /**
     * In user activity lists the header is hidden. Otherwise it names the event's person, who
     * opens their own profile on tap, with the action label and the event's timestamp. The header
     * opens the post, except for FOLLOWING, where its click listener is cleared.
     */
    private void showPostEventHeader(TimelineItemViewHolder holder, PostEvent postEvent, String actionText) {
        if (isUserActivities) {
            holder.ll_post_event_header_outer.setVisibility(View.GONE);
        } else {
            holder.ll_post_event_header_outer.setVisibility(View.VISIBLE);
            holder.ll_post_event_header_outer.setTag(postEvent.getPost());
            if (postEvent.getPost().getPostType().equalsIgnoreCase("FOLLOWING")) {
                holder.ll_post_event_header_outer.setOnClickListener(null);
            } else {
                holder.ll_post_event_header_outer.setOnClickListener(showPostDetailsListener);
            }
            holder.tv_post_event_person_name.setTag(postEvent.getPerson());
            holder.tv_post_event_person_name.setOnClickListener(showUserProfileListener);
            holder.tv_post_event_person_name.setText(postEvent.getPerson().getFirstName().concat(" ").
                    concat(postEvent.getPerson().getLastName() != null ?
                            postEvent.getPerson().getLastName() : ""));
            holder.tv_post_event_action_text.setText(actionText);
            holder.tv_post_event_timestamp.setText(Utilities.getTimePassed(postEvent.getCreationDate()));
        }
    }


    /**
     * Optimistic like toggle: the post's liked flag and count change in memory and the list
     * redraws before the request is sent. Example: a post that is not liked with 4 likes becomes
     * liked with 5; if likePost fails, the callback puts back 4 and not liked. Any exception
     * thrown in this method is caught and printed.
     */
    private void toggleFavourite(final int position, final PostEvent obj_timeline_data) {
        try {

            final Post obj_post = obj_timeline_data.getPost();
            // The new state is the opposite of the current one, so one tap likes and the next tap
            // unlikes.
            final boolean user_has_favourited = !obj_post.isLiked();
            obj_post.setLiked(user_has_favourited);
            if (user_has_favourited) {
                obj_post.setLikesCount(obj_post.getLikesCount() + 1);
            } else {
                obj_post.setLikesCount(obj_post.getLikesCount() - 1);
            }

            obj_timeline_data.setPost(obj_post);

            // The position came from the tapped view's tag; the same event object is stored back
            // at that index.
            postEvents.set(position, obj_timeline_data);
            // notifyDataSetChanged rebinds every row, and showActionBar then draws the new count
            // and heart.
            notifyDataSetChanged();

            if (obj_post != null) {

                if (user_has_favourited) {
                    //Add to server
                    apiClient.getApiWithoutJson(curr_context).likePost(obj_post.getId(), new Callback<MirivelResponse>() {
                        @Override
                        public void success(MirivelResponse object_response_user_timeline, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            obj_toast.makeToast(curr_activity, "Favourite Fail");

                            // revert the optimistic like, unless an unlike has already undone it
                            if (!obj_post.isLiked()) return;
                            obj_post.setLiked(false);
                            obj_timeline_data.setPost(obj_post);
                            // Example: a count of 5 after the optimistic like goes back to 4.
                            obj_post.setLikesCount(obj_post.getLikesCount() - 1);
                            postEvents.set(position, obj_timeline_data);
                            notifyDataSetChanged();

                        }
                    });
                } else {
                    // Remove to server
                    apiClient.getApiWithoutJson(curr_context).unlikePost(obj_post.getId(), new Callback<MirivelResponse>() {
                        @Override
                        public void success(MirivelResponse object_response_user_timeline, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            obj_toast.makeToast(curr_activity, "Favourite Fail");

                            // revert the optimistic unlike, unless a like has already undone it
                            if (obj_post.isLiked()) return;
                            obj_post.setLiked(true);
                            // Example: a count of 3 after the optimistic unlike goes back to 4.
                            obj_post.setLikesCount(obj_post.getLikesCount() + 1);
                            obj_timeline_data.setPost(obj_post);
                            postEvents.set(position, obj_timeline_data);
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                Log.d("", "");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Total rows: the header (only outside user activities), plus the events, plus the sizes of
     * both loading lists. Example: 3 events and one element in each loading list, outside user
     * activities, gives 1 + 3 + 1 + 1 = 6.
     */
    @Override
    public int getItemCount() {
        return (isUserActivities ? 0 : 1) + (postEvents.size() + loadingBottom.size() + loadingTop.size());
    }

    /**
     * Checks the header first, then loading bottom, then loading top; any other position is an
     * event card. In the six-row example, position 0 is the header, 1 is loading top, 2 to 4 are
     * events and 5 is loading bottom.
     */
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : isPositionLoadingBottom(position) ?
                TYPE_LOADING_BOTTOM : isPositionLoadingTop(position) ?
                TYPE_LOADING_TOP : TYPE_ITEM;
    }

    private boolean isPositionLoadingBottom(int position) {
        // The bottom loading row is the last position, and exists only when loadingBottom is
        // non-empty.
        return loadingBottom.size() > 0 && position == getItemCount() - 1;
    }

    private boolean isPositionLoadingTop(int position) {
        // The top loading row comes right after the header, or is row 0 in user activity lists,
        // and exists only when loadingTop is non-empty.
        return loadingTop.size() > 0 && position == (isUserActivities ? 0 : 1);
    }

    private boolean isPositionHeader(int position) {
        // The header is position 0, and only outside user activity lists.
        return position == 0 && !isUserActivities;
    }

}
