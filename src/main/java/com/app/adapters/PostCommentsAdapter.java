/*
 * Feeds a RecyclerView that shows one post at the top, its comments under it, and a loading card
 * at the end while loadMore has items. The three lists passed in are kept by reference and
 * getItemCount adds their sizes, so the owner changes those same lists and then calls a notify
 * method. getItemViewType picks the row kind from the position, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it through show and hide helpers that set
 * each section's visibility. The click listeners are fields that read what they need from view
 * tags set during binding. toggleFavourite changes the post at index 0 at once, then calls the API
 * and undoes the change if the call fails.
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
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostComment;
import com.renladex.response.model.WebLink;
import com.renladex.response.model.MirivelResponse;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_User_Comment;
import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.activities.PostLikesActivity;
import com.mirivel.appdiscovery.enums.PostType;
import com.mirivel.appdiscovery.enums.WebLinkType;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holders are reused as rows scroll, so the bind helpers set visibility in both branches of each
 * check. If a branch were left out, a reused row could keep the previous row's content.
 */
public class PostCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PostCommentsAdapter";

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; any other value
     * makes onCreateViewHolder throw.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_LOADING = 2;
    private static final String SHARED = "";

    /**
     * The activity starts every new screen and supplies the package manager. The context is used
     * for Picasso, toasts, the installed apps lookup and API calls.
     */
    private Activity curr_activity;
    private Context curr_context;

    /**
     * Only index 0 is ever read. The post row exists only while this list is not empty.
     */
    private final List<Post> posts;
    /**
     * The comment at index i is drawn at adapter position i + 1, because position 0 holds the
     * post.
     */
    private final List<PostComment> postComments;
    /**
     * Only the size of this list is read. While it is not empty, the last position is the loading
     * card.
     */
    private final List<Object> loadMore;

    /**
     * INSTALLED is the action label for posts whose type is APPINSTALLED. INSTALL and OPEN go on
     * the app button, chosen by whether the app id is found among the installed apps.
     */
    private static final String INSTALLED = "installed";
    private static final String INSTALL = "Install";
    private static final String OPEN = "Open";

    /**
     * Client from getInstance; toggleFavourite uses it to send like and unlike requests for the
     * post.
     */
    ApiClient apiClient =  ApiClient.getInstance();


    /**
     * Stores references only. getItemCount and binding read the lists live, so the owner must keep
     * changing these same list objects rather than replacing them.
     */
    public PostCommentsAdapter(Activity curr_activity, Context curr_context, List<Post> posts, List<PostComment> postComments, List<Object> loadMore){
        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.posts = posts;
        this.postComments = postComments;
        this.loadMore = loadMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == TYPE_POST){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_post, parent, false);
            holder = new ViewHolderPost(v);
        } else if(viewType == TYPE_COMMENT){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_post_comment, parent, false);
            holder = new ViewHolderComment(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_loading_card, parent, false);
            holder = new ViewHolderFooter(v);
        } else {
            // Reached only if getItemViewType returns an id other than the three constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The post check runs first, then the loading check, and every other position is a
        // comment. Example: one post, no comments and one loadMore item give a count of 2, so
        // position 0 is the post and position 1 the loading card.
        return isPositionPost(position) ? TYPE_POST : isPositionLoading(position) ? TYPE_LOADING : TYPE_COMMENT;
    }
    private boolean isPositionLoading(int position) {
        // True only for the last position, and only while loadMore has items. Example: one post,
        // three comments and one loadMore item give a count of 5, so position 4 is loading.
        return loadMore.size() > 0 && position == getItemCount()-1;
    }
    private boolean isPositionPost(int position) {
        // Position 0 counts as the post only when a post exists.
        return posts.size() > 0 && position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if(viewHolder instanceof ViewHolderPost) {

            final ViewHolderPost holderPost = (ViewHolderPost) viewHolder;
            final Post post = posts.get(0);

            // Compares the type text to the enum's string, ignoring case; every other type gets
            // the SHARED label.
            if(post.getPostType().equalsIgnoreCase(PostType.APPINSTALLED.toString())){
                showPostPerson(holderPost, post.getPerson(), post.getCreationDate(), INSTALLED);
            } else{
                showPostPerson(holderPost, post.getPerson(), post.getCreationDate(), SHARED);
            }

            // The description shows only when it is non-empty and is not just the link URL
            // repeated. Example: description " abc " and webURL "abc" match after trim, so the
            // block and its divider are hidden. getWebURL must be non-null when a web link exists,
            // since isEmpty and trim are called on it.
            if(post.getDescription()!=null && post.getDescription().length()>0){
                // Check if webURL is same as description that is sent by backend.
                if(post.getWebLink()!=null && !post.getWebLink().getWebURL().isEmpty()
                        && post.getWebLink().getWebURL().trim().equals(post.getDescription().trim()))
                {
                    hidePostDescription(holderPost);
                    hideDividerPostDescription(holderPost);
                }
                else {
                    showPostDescription(holderPost, post);
                    showDividerPostDescription(holderPost);
                }
            } else{
                hidePostDescription(holderPost);
                hideDividerPostDescription(holderPost);
            }

            // This runs after the description step. With no app, it hides the description divider
            // even if the step above just showed it. showActionBar later sets the app divider
            // again from the like and comment counts, which overrides the value set here.
            if(post.getApp()!=null){
                showPostApp(holderPost, post.getApp());
                showDividerPostWebLink(holderPost);
                showDividerPostApp(holderPost);
            } else{
                hidePostApp(holderPost);
                hideDividerPostDescription(holderPost);
                hideDividerPostWebLink(holderPost);
                hideDividerPostApp(holderPost);
            }

            // The link card is shown or hidden on its own. Its divider is set only by the app
            // branch above.
            if(post.getWebLink()!=null){
                showPostWebLink(holderPost, post);
            } else{
                hidePostWebLink(holderPost);
            }

            // Like, Comment, Share
            showActionBar(holderPost, post);

        } else if(viewHolder instanceof ViewHolderComment){

            // Position 0 belongs to the post, so comment i sits at position i + 1. This offset
            // assumes a post is present.
            final ViewHolderComment holderComment = (ViewHolderComment) viewHolder;
            PostComment postComment = postComments.get(position-1);
            showPostComment(holderComment, postComment);
            // The app card is optional per comment. It is hidden explicitly so a reused holder
            // does not keep the previous comment's app.
            if(postComment.getApp()!=null){
                showPostCommentApp(holderComment, postComment.getApp());
            } else{
                hidePostCommentApp(holderComment);
            }

        } else if(viewHolder instanceof ViewHolderFooter){

        }
    }

    @Override
    public int getItemCount() {
        // Sum of the three list sizes. Example: one post, five comments and one loadMore item give
        // 7 rows.
        return posts.size() + postComments.size() + loadMore.size();
    }


    /**
     * Looks up every view of the post layout once, when the holder is made, so binding never
     * searches the view tree. The fields are grouped by section, and the adapter's helpers reach
     * them directly because the class is nested.
     */
    public static class ViewHolderPost extends RecyclerView.ViewHolder {

        // Person
        private LinearLayout ll_post_person_outer;
        private ImageView iv_post_person_pic;
        private TextView tv_post_person_name;
        private TextView tv_post_person_action_label;
        private TextView tv_post_timestamp;

        // Post Description
        private LinearLayout ll_post_description_text_outer;
        private TextView tv_post_description;
        private View divider_timeline_view_post_description;

        // WebLink
        private LinearLayout ll_weblink;
        private FrameLayout fl_weblink_image;
        private ImageView iv_weblink_image;
        private ImageView iv_weblink_image_play;
        private LinearLayout ll_weblink_title;
        private TextView tv_weblink_title;
        private LinearLayout ll_weblink_sitename;
        private TextView tv_weblink_sitename;
        private View divider_timeline_view_post_weblink;

        // App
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

        // Like Comment Count
        private LinearLayout ll_post_action_like_comment_count_outer;
        private LinearLayout ll_post_like_count;
        private TextView tv_post_like_count;
        private LinearLayout ll_post_comment_count;
        private TextView tv_post_comment_count;

        // Like Comment Share
        private LinearLayout ll_post_details_and_actions_outer;
        private LinearLayout ll_post_like;
        private ImageButton ib_post_like;
        private LinearLayout ll_post_comment;
        private ImageButton ib_post_comment;
        private LinearLayout ll_post_share;
        private ImageButton ib_post_share;

        /**
         * The casts assume that every id exists in the inflated layout with the matching widget
         * type. findViewById returns null for an id that is not in the layout, and the later calls
         * on that field would then fail.
         */
        public ViewHolderPost(View v) {
            super(v);

            // Person
            ll_post_person_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_person_outer);
            iv_post_person_pic = (ImageView) itemView.findViewById(R.id.iv_post_person_pic);
            tv_post_person_name = (TextView) itemView.findViewById(R.id.tv_post_person_name);
            tv_post_person_action_label = (TextView) itemView.findViewById(R.id.tv_post_person_action_label);
            tv_post_timestamp = (TextView) itemView.findViewById(R.id.tv_post_timestamp);

            // Post Description
            ll_post_description_text_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_description_text_outer);
            tv_post_description = (TextView) itemView.findViewById(R.id.tv_post_description);
            divider_timeline_view_post_description = itemView.findViewById(R.id.divider_timeline_view_post_description);

            // WebLink
            ll_weblink = (LinearLayout) itemView.findViewById(R.id.ll_weblink);
            fl_weblink_image = (FrameLayout) itemView.findViewById(R.id.fl_weblink_image);
            iv_weblink_image = (ImageView) itemView.findViewById(R.id.iv_weblink_image);
            iv_weblink_image_play = (ImageView) itemView.findViewById(R.id.iv_weblink_image_play);
            ll_weblink_title = (LinearLayout) itemView.findViewById(R.id.ll_weblink_title);
            tv_weblink_title = (TextView) itemView.findViewById(R.id.tv_weblink_title);
            ll_weblink_sitename = (LinearLayout) itemView.findViewById(R.id.ll_weblink_sitename);
            tv_weblink_sitename = (TextView) itemView.findViewById(R.id.tv_weblink_sitename);
            divider_timeline_view_post_weblink = itemView.findViewById(R.id.divider_timeline_view_post_weblink);

            // App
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

            // Like Comment Count
            ll_post_action_like_comment_count_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_action_like_comment_count_outer);
            ll_post_like_count = (LinearLayout) itemView.findViewById(R.id.ll_post_like_count);
            ll_post_details_and_actions_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_details_and_actions_outer);
            ll_post_like = (LinearLayout) itemView.findViewById(R.id.ll_post_like);
            ib_post_like = (ImageButton) itemView.findViewById(R.id.ib_post_like);
            tv_post_like_count = (TextView) itemView.findViewById(R.id.tv_post_like_count);

            // Comment Count
            ll_post_comment_count = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_count);
            ll_post_comment = (LinearLayout) itemView.findViewById(R.id.ll_post_comment);
            tv_post_comment_count = (TextView) itemView.findViewById(R.id.tv_post_comment_count);
            ib_post_comment = (ImageButton) itemView.findViewById(R.id.ib_post_comment);

            // Share
            ll_post_share = (LinearLayout) itemView.findViewById(R.id.ll_post_share);
            ib_post_share = (ImageButton) itemView.findViewById(R.id.ib_post_share);
        }
    }

    /**
     * Holds the views of the comment layout: the commenter header, the comment text and the
     * optional app card.
     */
    public static class ViewHolderComment extends RecyclerView.ViewHolder {

        // Person
        private LinearLayout ll_post_comment_outer;
        private ImageView iv_post_comment_person_pic;
        private TextView tv_post_comment_person_name;
        private TextView tv_post_comment_timestamp;
        private TextView tv_post_comment_description;

        // App
        private LinearLayout ll_post_comment_app_outer;
        private ImageView iv_post_comment_app_logo;
        private TextView tv_post_comment_app_name;
        private TextView tv_post_comment_app_category;
        private AppCompatRatingBar rb_post_comment_app_rating;

        public ViewHolderComment(View v) {
            super(v);

            ll_post_comment_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_outer);
            iv_post_comment_person_pic = (ImageView) itemView.findViewById(R.id.iv_post_comment_person_pic);
            tv_post_comment_person_name = (TextView) itemView.findViewById(R.id.tv_post_comment_person_name);
            tv_post_comment_timestamp = (TextView) itemView.findViewById(R.id.tv_post_comment_timestamp);
            tv_post_comment_description = (TextView) itemView.findViewById(R.id.tv_post_comment_description);

            // App
            ll_post_comment_app_outer = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_app_outer);
            iv_post_comment_app_logo = (ImageView) itemView.findViewById(R.id.iv_post_comment_app_logo);
            tv_post_comment_app_name = (TextView) itemView.findViewById(R.id.tv_post_comment_app_name);
            tv_post_comment_app_category = (TextView) itemView.findViewById(R.id.tv_post_comment_app_category);
            rb_post_comment_app_rating = (AppCompatRatingBar) itemView.findViewById(R.id.rb_post_comment_app_rating);

        }
    }

    /**
     * Holds the loading card. onBindViewHolder leaves it as inflated.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View v){
            super(v);
        }
    }

    /**
     * The tag must be the app's package name, which showPostApp sets from the app id. The store
     * app's market scheme is tried first. If no activity handles it, startActivity throws
     * ActivityNotFoundException and the web store page is opened instead.
     */
    View.OnClickListener showAppInPlayStoreListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "showAppInPlayStoreListener:" + view.getTag(), true);
            String appPackageName = view.getTag().toString();
            try {
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }
    };

    /**
     * Set on the install button only when the app id is found in the installed apps set.
     */
    View.OnClickListener openAppListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "openAppListener:" + view.getTag(), true);
            // The tag must hold a package name. getLaunchIntentForPackage gives null when the
            // package has no launch activity; then its store page is shown.
            Intent launchIntent = curr_activity.getPackageManager().getLaunchIntentForPackage(
                    view.getTag().toString());
           if (launchIntent == null) showAppInPlayStoreListener.onClick(view);
           else curr_activity.startActivity(launchIntent);
        }
    };

    /**
     * The tag must be a Person. showPostPerson and showPostComment set it on the picture and name
     * views.
     */
    View.OnClickListener showUserProfileListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "showUserProfile:" + view.getTag(), true);
            Activity_Other_User_Details.start(curr_activity, (Person) view.getTag());
        }
    };

    /**
     * Ignores the clicked view and its tag; the toggle always acts on the post at index 0.
     */
    View.OnClickListener likeToggleListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            toggleFavourite();
        }
    };

    /**
     * The tag holds the post id as an object. Its text must parse as a long, or Long.parseLong
     * throws NumberFormatException.
     */
    View.OnClickListener createCommentListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "showCreateComment:" + view.getTag(), true);
            Activity_User_Comment.start(curr_activity, Long.parseLong(view.getTag().toString()));
        }
    };

    /**
     * Builds a plain-text ACTION_SEND intent whose text ends with the post id from the tag. It is
     * started directly, without a chooser.
     */
    View.OnClickListener sharePostListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "sharePost:" + view.getTag(), true);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this post on Appverse! http://www.appverse.example/webpost?postId=" + view.getTag());
            sendIntent.setType("text/plain");
            curr_activity.startActivity(sendIntent);

        }
    };

    /**
     * The tag is cast to String, not converted, so it must already be a String app id.
     * AppInfoActivity receives it under the extra key appId.
     */
    View.OnClickListener showAppInfoListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            String appId = (String) view.getTag();
            Intent nextIntent = new Intent(view.getContext(), AppInfoActivity.class);
            nextIntent.putExtra("appId",appId);
            curr_activity.startActivity(nextIntent);
        }
    };

    /**
     * Always opens the likes screen for posts.get(0), passing its id under the extra key postId.
     */
    View.OnClickListener showPostLikesListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            Intent nextIntent = new Intent(view.getContext(), PostLikesActivity.class);
            nextIntent.putExtra("postId", posts.get(0).getId());
            curr_activity.startActivity(nextIntent);
        }
    };

    /**
     * The tag is the URL chosen in showPostWebLink, which prefers url and falls back to webURL.
     */
    View.OnClickListener showWebLinkListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Open the link url in the default browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
            curr_activity.startActivity(intent);
        }
    };

    /**
    /*  POST
    */

    private void hideActionBar(ViewHolderPost holder){
        holder.ll_post_details_and_actions_outer.setVisibility(View.GONE);
    }

    /**
     * Wires like, comment and share on both the row layout and its icon, so a tap on either runs
     * the same listener. The comment and share tags carry the post id.
     */
    private void showActionBar(ViewHolderPost holder, Post post){

        holder.ll_post_like_count.setOnClickListener(showPostLikesListener);

        // like
        holder.ll_post_like.setTag(holder.getAdapterPosition() - 1);
        holder.ll_post_like.setOnClickListener(likeToggleListener);

        holder.ib_post_like.setTag(holder.getAdapterPosition() - 1);
        holder.ib_post_like.setOnClickListener(likeToggleListener);

        // comment
        holder.ll_post_comment.setTag(post.getId());
        holder.ll_post_comment.setOnClickListener(createCommentListener);

        holder.ib_post_comment.setTag(post.getId());
        holder.ib_post_comment.setOnClickListener(createCommentListener);

        // share
        holder.ll_post_share.setTag(post.getId());
        holder.ll_post_share.setOnClickListener(sharePostListener);
        holder.ib_post_share.setTag(post.getId());
        holder.ib_post_share.setOnClickListener(sharePostListener);

        // The count strip shows when at least one count is positive, and the app divider follows
        // the strip. Example: 3 likes and 0 comments show "3" in the like slot and hide the
        // comment slot.
        if(post.getLikesCount()>0 || post.getCommentsCount()>0){
            holder.ll_post_action_like_comment_count_outer.setVisibility(View.VISIBLE);
            showDividerPostApp(holder);
            if(post.getLikesCount()>0) {
                holder.ll_post_like_count.setVisibility(View.VISIBLE);
                holder.tv_post_like_count.setText(String.valueOf(post.getLikesCount()));
            } else{
                // The text is cleared as well as hidden, so a reused holder keeps no old count.
                holder.tv_post_like_count.setText("");
                holder.ll_post_like_count.setVisibility(View.GONE);
            }

            if(post.getCommentsCount()>0) {
                holder.ll_post_comment_count.setVisibility(View.VISIBLE);
                holder.tv_post_comment_count.setText(String.valueOf(post.getCommentsCount()));
            } else{
                holder.ll_post_comment_count.setVisibility(View.GONE);
                holder.tv_post_comment_count.setText("");
            }
        } else{
            hideDividerPostApp(holder);
            holder.ll_post_action_like_comment_count_outer.setVisibility(View.GONE);
        }

        // The heart icon follows isLiked. toggleFavourite flips that flag before it redraws, so
        // the icon changes at once.
        if(post.isLiked()){
            holder.ib_post_like.setImageResource(R.drawable.ic_action_heart);
        } else{
            holder.ib_post_like.setImageResource(R.drawable.ic_action_heart_dark);
        }
    }

    private void hideDividerPostApp(ViewHolderPost holder){
        holder.divider_adapter_post_app.setVisibility(View.GONE);
    }
    private void showDividerPostApp(ViewHolderPost holder){
        holder.divider_adapter_post_app.setVisibility(View.VISIBLE);
    }

    private void hidePostApp(ViewHolderPost holder){
        holder.ll_post_app_outer.setVisibility(View.GONE);
    }
    /**
     * Makes the app card open AppInfoActivity with the app id, picks the install button's action,
     * and fills in the logo, name, category, rating, size and description. The installed check
     * builds an AppShort from the id alone, so it relies on AppShort.equals treating that object
     * as equal to the stored entry.
     */
    private void showPostApp(ViewHolderPost holder, AppDetails app){
        holder.ll_post_app_outer.setVisibility(View.VISIBLE);
        holder.ll_post_app_outer.setTag(app.getAppId());
        holder.ll_post_app_outer.setOnClickListener(showAppInfoListener);

        holder.btn_post_app_install.setTag(app.getAppId());

        //Check if app is installed on mobile
        if(InstalledAppsManager.getInstance(curr_context).getInstalledApps(curr_context)
                .contains(new AppShort(app.getAppId()))){
            holder.btn_post_app_install.setText(OPEN);
            holder.btn_post_app_install.setOnClickListener(openAppListener);
        } else{
            holder.btn_post_app_install.setText(INSTALL);
            holder.btn_post_app_install.setOnClickListener(showAppInPlayStoreListener);
        }

        // The placeholder is built from the upper-cased app name with CHAR_TWO, so getName must
        // not be null. Picasso shows it while the logo loads, and it is shown alone when there is
        // no logo URL.
        TextDrawable placeholder = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        // A null, empty or all-whitespace logo URL counts as no logo.
        if(app.getAppLogoURL()!=null && app.getAppLogoURL().trim().length()>0){
            Picasso.with(curr_context)
                    .load(app.getAppLogoURL())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(placeholder)
                    .into(holder.iv_post_app_logo);
        } else{
            holder.iv_post_app_logo.setImageDrawable(placeholder);
        }
        holder.tv_post_app_name.setText(app.getName());
        // The category and rating details are used without null checks, so AppDetails must carry
        // both.
        holder.tv_post_app_category.setText(app.getAppCategory().getCategory());
        holder.rb_post_app_rating.setRating(app.getRatingDetails().getRatingAverage());

        holder.btn_post_app_install.setTag(app.getAppId());
        // A null size shows as "Not Available".
        holder.tv_post_app_size.setText((app.getAppSize()!=null? app.getAppSize() : "Not Available"));

        //Check if app is installed on mobile
        if(InstalledAppsManager.getInstance(curr_context).getInstalledApps(curr_context)
                .contains(new AppShort(app.getAppId()))){
            holder.btn_post_app_install.setText(OPEN);
            holder.btn_post_app_install.setOnClickListener(openAppListener);
        } else{
            holder.btn_post_app_install.setText(INSTALL);
            holder.btn_post_app_install.setOnClickListener(showAppInPlayStoreListener);
        }
        // The description is parsed as HTML. When it is null, setText is skipped.
        if(app.getDescription()!=null)
            holder.tv_post_app_description.setText(Html.fromHtml(app.getDescription()));
    }

    private void hideDividerPostDescription(ViewHolderPost holder){ holder.divider_timeline_view_post_description.setVisibility(View.GONE); }
    private void showDividerPostDescription(ViewHolderPost holder){ holder.divider_timeline_view_post_description.setVisibility(View.VISIBLE); }

    private void hidePostDescription(ViewHolderPost holder){
        holder.ll_post_description_text_outer.setVisibility(View.GONE);
    }
    private void showPostDescription(ViewHolderPost holder, Post post){ holder.ll_post_description_text_outer.setVisibility(View.VISIBLE); holder.tv_post_description.setText(post.getDescription()); }

    private void hideDividerPostWebLink(ViewHolderPost holder){ holder.divider_timeline_view_post_weblink.setVisibility(View.GONE); }
    private void showDividerPostWebLink(ViewHolderPost holder){ holder.divider_timeline_view_post_weblink.setVisibility(View.VISIBLE); }

    private void hidePostWebLink(ViewHolderPost holder){ holder.ll_weblink.setVisibility(View.GONE); }
    /**
     * Fills the link card and its optional parts: image, title and site name. Each part is hidden
     * when its value is null or empty.
     */
    private void showPostWebLink(ViewHolderPost holder, Post post){
        holder.ll_weblink.setVisibility(View.VISIBLE);

        WebLink webLink = post.getWebLink();
        // The click target prefers url and falls back to webURL when url is null or empty.
        String url = webLink.getUrl();
        if (url == null || url.isEmpty()) {
            url = webLink.getWebURL();
        }
        holder.ll_weblink.setTag(url);
        holder.ll_weblink.setOnClickListener(showWebLinkListener);

        if (webLink.getImageURL()!=null && !webLink.getImageURL().isEmpty()) {
            holder.fl_weblink_image.setVisibility(View.VISIBLE);
            Picasso.with(curr_context)
                    .load(webLink.getImageURL())
                    .into(holder.iv_weblink_image);
            // The play overlay shows only when the link type equals WebLinkType.video. equals is
            // called on the type, so it must be non-null whenever an image URL exists.
            if(webLink.getWebLinkType().equals(WebLinkType.video)){
                holder.iv_weblink_image_play.setVisibility(View.VISIBLE);
            } else{
                // Visible means play button would be shown
                holder.iv_weblink_image_play.setVisibility(View.GONE);
            }
        } else {
            holder.fl_weblink_image.setVisibility(View.GONE);
        }
        if (webLink.getTitle()!=null && !webLink.getTitle().isEmpty()) {
            holder.ll_weblink_title.setVisibility(View.VISIBLE);
            holder.tv_weblink_title.setText(webLink.getTitle());
        } else {
            holder.ll_weblink_title.setVisibility(View.GONE);
        }
        if (webLink.getSiteName()!=null && !webLink.getSiteName().isEmpty()) {
            holder.ll_weblink_sitename.setVisibility(View.VISIBLE);
            holder.tv_weblink_sitename.setText(webLink.getSiteName());
        } else {
            holder.ll_weblink_sitename.setVisibility(View.GONE);
        }

    }

    /**
     * Tags both the picture and the name with the Person, so either opens the profile. The shown
     * name is the first name, a space, then the last name, or an empty string in its place: a null
     * last name with first name Ann gives "Ann ". The timestamp comes from Utilities.getTimePassed
     * on the creation date string.
     */
    private void showPostPerson(ViewHolderPost holder, Person person, String creationDate, String actionText){
        holder.iv_post_person_pic.setTag(person);
        holder.iv_post_person_pic.setOnClickListener(showUserProfileListener);
        holder.tv_post_person_name.setTag(person);
        holder.tv_post_person_name.setOnClickListener(showUserProfileListener);
        TextDrawable placeholder = Google_Text_Image.getDrawable(person.getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        // When getImage is non-null, its getUrl must also be non-null, because trim is called on
        // it. A blank URL falls back to the letter placeholder.
        if(person.getImage() != null && person.getImage().getUrl().trim().length()>0){
            Picasso.with(curr_context).load(person.getImage().getUrl())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(placeholder)
                    .into(holder.iv_post_person_pic);
        } else{
            holder.iv_post_person_pic.setImageDrawable(placeholder);
        }
        holder.tv_post_person_name.setText(person.getFirstName().concat(" ").concat(person.getLastName()!=null? person.getLastName() : ""));
        holder.tv_post_person_action_label.setText(actionText);
        holder.tv_post_timestamp.setText(Utilities.getTimePassed(creationDate));
    }

    /**
     * Optimistic toggle: flips isLiked on the shared post and moves the count by one, redraws,
     * then sends a like or unlike. Example: liked false with 4 likes becomes liked true with 5,
     * and likePost is sent; if that fails, the post goes back to false with 4.
     */
    private void toggleFavourite(){

        // toggle like
        boolean user_has_favourited = false;

        final Post post = posts.get(0);

        if(!post.isLiked()){
            user_has_favourited = true;
        }

        post.setLiked(user_has_favourited);
        if(user_has_favourited) {
            post.setLikesCount(post.getLikesCount() + 1);
        } else{
            post.setLikesCount(post.getLikesCount() - 1);
        }

        // The redraw runs before the request, so the heart and the count change without waiting
        // for the network.
        notifyDataSetChanged();

        if(user_has_favourited){
            apiClient.getApiWithoutJson(curr_context).likePost(post.getId(), new Callback<MirivelResponse>() {

                // Nothing to do here, because the local state already matches what the server
                // accepted.
                @Override
                public void success(MirivelResponse object_response_user_timeline, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    // Error Message because Something Went Wrong. Unable to Like Post.
                    // Reverting back Liked toggle back to unlike.
                    boolean user_has_favourited = false;
                    // Reverts the optimistic like by clearing the flag and taking one off the
                    // count, unless an unlike has already undone it. The same post object is put
                    // back at index 0 and the list is redrawn.
                    if (!post.isLiked()) return;
                    post.setLiked(user_has_favourited);
                    post.setLikesCount(post.getLikesCount()-1);
                    posts.set(0, post);
                    notifyDataSetChanged();
                }
            });
        } else{
            apiClient.getApiWithoutJson(curr_context).unlikePost(post.getId(), new Callback<MirivelResponse>(){

                @Override
                public void success(MirivelResponse object_response_user_timeline, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    // Error Message because Something Went Wrong. Unable to UnLike Post.
                    boolean user_has_favourited = true;
                    // Reverts the optimistic unlike by setting the flag and adding one back to the
                    // count, unless a like has already undone it.
                    if (post.isLiked()) return;
                    post.setLiked(user_has_favourited);
                    post.setLikesCount(post.getLikesCount()+1);
                    posts.set(0, post);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     /*  POST COMMENTS
     */
    private void hidePostCommentApp(ViewHolderComment holder){ holder.ll_post_comment_app_outer.setVisibility(View.GONE); }
    /**
     * A smaller app card for a comment: a tap opens AppInfoActivity, and it has no install button.
     * The placeholder and logo rules are the same as in showPostApp, and it needs the same
     * non-null category and rating details.
     */
    private void showPostCommentApp(ViewHolderComment holder, AppDetails app){
        holder.ll_post_comment_app_outer.setVisibility(View.VISIBLE);
        holder.ll_post_comment_app_outer.setTag(app.getAppId());
        holder.ll_post_comment_app_outer.setOnClickListener(showAppInfoListener);

        TextDrawable placeholder = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        if(app.getAppLogoURL()!=null && app.getAppLogoURL().trim().length()>0){
            Picasso.with(curr_context).load(app.getAppLogoURL())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(placeholder)
                    .into(holder.iv_post_comment_app_logo);
        } else{
            holder.iv_post_comment_app_logo.setImageDrawable(placeholder);
        }
        holder.tv_post_comment_app_name.setText(app.getName());
        holder.tv_post_comment_app_category.setText(app.getAppCategory().getCategory());
        holder.rb_post_comment_app_rating.setRating(app.getRatingDetails().getRatingAverage());
    }

    private void hidePostComment(ViewHolderComment holder){
        holder.ll_post_comment_outer.setVisibility(View.GONE);
    }
    /**
     * Fills the same kind of person header as showPostPerson, using the commenter from
     * postComment, with the same name, placeholder and image URL rules. The comment text goes into
     * the description view, and getPerson must not be null.
     */
    private void showPostComment(ViewHolderComment holder, PostComment postComment){
        holder.iv_post_comment_person_pic.setTag(postComment.getPerson());
        holder.iv_post_comment_person_pic.setOnClickListener(showUserProfileListener);

        holder.tv_post_comment_person_name.setTag(postComment.getPerson());
        holder.tv_post_comment_person_name.setOnClickListener(showUserProfileListener);

        TextDrawable placeholder = Google_Text_Image.getDrawable(postComment.getPerson().getFirstName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        if(postComment.getPerson().getImage() != null && postComment.getPerson().getImage().getUrl().trim().length()>0){
            Picasso.with(curr_context).load(postComment.getPerson().getImage().getUrl())
                    .transform(new RoundedTransformation(2, 0))
                    .placeholder(placeholder)
                    .into(holder.iv_post_comment_person_pic);
        } else{
            holder.iv_post_comment_person_pic.setImageDrawable(placeholder);
        }
        holder.tv_post_comment_person_name.setText(postComment.getPerson().getFirstName().concat(" ").concat(postComment.getPerson().getLastName()!=null? postComment.getPerson().getLastName() : ""));
        holder.tv_post_comment_timestamp.setText(Utilities.getTimePassed(postComment.getCreationDate()));

        holder.tv_post_comment_description.setText(postComment!=null?  postComment.getComment() : "");

    }
}
