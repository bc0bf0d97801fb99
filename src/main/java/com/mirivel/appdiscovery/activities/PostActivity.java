/*
 * Shows one post above its comments in a single list drawn by PostCommentsAdapter. The adapter
 * reads three shared lists: posts (the post at index 0), postComments, and loading. loading holds
 * at most one placeholder, which both shows a spinner row and marks that more comments may exist.
 * The post comes from the intent or is fetched by id, and only then does the first comment page
 * load. A scroll listener pulls later pages using the static OFFSET, NUM and loadingData. The
 * options menu is built from the post's owner and type and leads to flag, edit or delete, each
 * working on posts.get(0).
 */
package com.mirivel.appdiscovery.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.app.adapters.PostCommentsAdapter;
import com.crashlytics.android.Crashlytics;
import com.renladex.api.ApiClient;
import com.renladex.response.model.FlagPostReason;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostComment;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.PostType;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostActivity extends AppCompatActivity {

    private static final String TAG = "PostActivity";
    /**
     * Start index of the next comment page. It is reset to 0 by init and by a refresh, and
     * advanced by NUM in the scroll listener.
     */
    private static int OFFSET = 0;
    /**
     * Page size. Requests ask for NUM + 1, that is 21, to detect a further page.
     */
    private static int NUM = 20;
    /**
     * Gate for the scroll listener, true while the post or a comment page is being fetched, so
     * scrolling cannot start overlapping requests.
     */
    private static boolean loadingData = false;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayout ll_load_more;
    private ApiClient obj_api = ApiClient.getInstance();
    private String emailId, accessToken;
    AlertDialog deletePostAlert;

    /**
     * Empty or one placeholder: non-empty shows a loading row and allows another page to be
     * requested.
     */
    List<Object> loading = new ArrayList<>(1);
    ArrayList<PostComment> postComments = new ArrayList<>();
    /**
     * Index 0 is the post every action uses; it stays empty until one is set or fetched.
     */
    List<Post> posts = new ArrayList<>(1);
    LinearLayoutManager layoutManager;
    int pastVisibleItems;
    int visibleItemCount;
    int totalItemCount;
    Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Post");
        // Read from shared preferences with empty defaults.
        emailId = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userEmail", "");
        accessToken = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userToken", "");
        init();
    }

    private void fetchPost(long postId) {

        // The scroll listener waits while the post is fetched, since comments need posts.get(0).
        loadingData = true;
        // Added only when absent, keeping loading at no more than one element.
        if (loading.size() < 1) {
            loading.add(new Object());
        }
        obj_api.getApi(getApplicationContext())
                .getPost(postId, new Callback<MirivelResponseWithData<Post>>() {
                    @Override
                    public void success(MirivelResponseWithData<Post> object_response_post, Response response) {
                        if (object_response_post.isSuccess()) {
                            posts.add(0, object_response_post.getData());
                            loading.clear();
                            mAdapter.notifyDataSetChanged();
                            // onCreateOptionsMenu inflates nothing while posts is empty, so the
                            // menu is rebuilt now that the post exists. Comments load only after
                            // this, because their request needs posts.get(0).getId().
                            invalidateOptionsMenu();
                            loadPostComments(true);
                        } else {
                            // On a non-success reply posts stays empty, so no comments are
                            // requested and the menu stays blank.
                            loadingData = false;
                            loading.clear();
                            mAdapter.notifyDataSetChanged();
                            Utilities.showToast(getApplicationContext(), "Something went wrong", false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "Something went wrong", error);
                        loadingData = false;
                        loading.clear();
                        mAdapter.notifyDataSetChanged();
                        Utilities.showToast(getApplicationContext(), "Something went wrong", false);
                    }
                });
    }

    private void init() {

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_post_comments);
        mRecyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The new list is made before the adapter is built, so the adapter and the callbacks share
        // this one instance.
        postComments = new ArrayList<>();
        mAdapter = new PostCommentsAdapter(this, getApplicationContext(), posts, postComments, loading);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        OFFSET = 0;
        // OFFSET is static and posts may hold an earlier post, so both start clean here.
        posts.clear();

        // A post passed in the intent is shown directly; a deep link or plain id is fetched first.
        // A missing id, or a link's postId that is not a number, falls back to 0.
        if (getIntent().getSerializableExtra("post") != null) {
            posts.add(0, (Post) getIntent().getSerializableExtra("post"));
            loadPostComments(true);
        } else if(getIntent().getData() != null && getIntent().getData().getQueryParameter("postId") != null
                && getIntent().getData().getQueryParameter("postId").matches("\\d{1,18}")) {
            fetchPost(Long.parseLong(getIntent().getData().getQueryParameter("postId")));
        } else {
            fetchPost(getIntent().getLongExtra("postId",0));
        }

        // Attached last, once the adapter and lists are in place.
        List_scrollListener();
    }

    private void loadPostComments(boolean refresh) {
        try {
            if (refresh) {
                postComments.clear();
                OFFSET = 0;
                // A refresh empties the list and restarts at offset 0; a non-refresh call relies
                // on the caller having already advanced OFFSET.
                loadingData = true;
            }

            if (loading.size() < 1) {
                loading.add(new Object());
            }

            // Redraws so the placeholder row appears before the request returns.
            mAdapter.notifyDataSetChanged();
            // one extra item is requested to tell whether another page exists
            obj_api.getApi(getApplicationContext())
                    .getPostComments(posts.get(0).getId(), OFFSET, NUM + 1, new Callback<MirivelResponseWithData<List<PostComment>>>() {
                        @Override
                        public void success(MirivelResponseWithData<List<PostComment>> mirivelResponse, Response response) {
                            if (mirivelResponse.isSuccess()) {

                                // With 45 comments: offset 0 gets 21 and keeps 20, offset 20 gets
                                // 21 and keeps 20, and offset 40 gets 5. That last page clears the
                                // placeholder and ends paging. Removing index NUM drops only the
                                // extra probe item.
                                if (mirivelResponse.getData().size() > NUM) {
                                    mirivelResponse.getData().remove(NUM);
                                } else {
                                    loading.clear();
                                }

                                postComments.addAll(mirivelResponse.getData());
                                mAdapter.notifyDataSetChanged();
                                loadingData = false;
                            } else {
                                loadingData = false;
                                loading.clear();
                                mAdapter.notifyDataSetChanged();
                                Utilities.showToast(getApplicationContext(), "Unable to load data", false);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Clearing the placeholder stops the scroll listener from asking again
                            // after a failure.
                            loading.clear();
                            loadingData = false;
                            mAdapter.notifyDataSetChanged();
                            Utilities.showToast(getApplicationContext(), "Unable to load data", false);
                            Utilities.showToast(getApplicationContext(), error.getMessage(), true);
                        }
                    });
        } catch (Exception e) {
            Utilities.showToast(getApplicationContext(), e.getMessage(), true);
        }
    }


    public void List_scrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!loadingData) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Example: 10 children visible, first visible at 15, 25 items in all; 10 + 15
                    // ≥ 25 counts as the end.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount)//End of list
                    {

                        // Only while a placeholder shows more pages may exist. OFFSET is advanced
                        // and the gate closed before the request, so further scroll events do
                        // nothing until it finishes.
                        if (loading.size() > 0) {

                            OFFSET = OFFSET + NUM;
                            loadingData = true;
                            loadPostComments(false);
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // -1 when no user is stored, which matches no person id in normal data.
        long userId = SharedPreferenceHelper.getSharedPreferenceLong(getApplicationContext(), "userId", -1L);

        // Owners get the app-install menu for APPINSTALLED posts and the my-post menu otherwise.
        // Others get the post menu only for non-app-install posts. With no post yet there are no
        // items.
        if (posts.size() > 0) {
            if(userId == posts.get(0).getPerson().getId()){
                if (PostType.valueOf(posts.get(0).getPostType()).equals(PostType.APPINSTALLED)) {
                    getMenuInflater().inflate(R.menu.menu_my_app_install, menu);
                }  else {
                    getMenuInflater().inflate(R.menu.menu_my_post, menu);
                }
            } else {
                if (!(PostType.valueOf(posts.get(0).getPostType()).equals(PostType.APPINSTALLED))) {
                    getMenuInflater().inflate(R.menu.menu_post, menu);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home runs through the same back logic, including the deep-link case.
                onBackPressed();
                break;

            case R.id.flag_post:
                flagPost();
                break;
            case R.id.delete_post:
                showDeletePostAlert();
                break;
            case R.id.edit_post:
                showEditPostActivity();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void flagPost() {
        // Reasons are fetched first and the dialog opens only on success; a non-success reply
        // shows nothing.
        obj_api.getApiWithoutJson(getApplicationContext())
                .getFlagPostReasons(new Callback<MirivelResponseWithData<List<FlagPostReason>>>() {
                    @Override
                    public void success(MirivelResponseWithData<List<FlagPostReason>> listMirivelResponseWithData, Response response) {
                        if (listMirivelResponseWithData.isSuccess()) {
                            showFlagPostReasons(listMirivelResponseWithData.getData());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage(),error);
                        Utilities.showToast(getApplicationContext(), error.getMessage(), false);
                    }
                });
    }

    private void showFlagPostReasons(final List<FlagPostReason> flagPostReasons) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PostActivity.this);
        builderSingle.setIcon(R.drawable.ic_action_flag);
        builderSingle.setTitle("Select Reason");
        // Each row shows the reason's toString text.
        final ArrayAdapter<FlagPostReason> arrayAdapter = new ArrayAdapter<FlagPostReason>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(flagPostReasons);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the adapter, filled by addAll in list order, so it selects the
                // matching reason.
                obj_api.getApiWithoutJson(getApplicationContext())
                        .flagPost(posts.get(0).getId(),
                                flagPostReasons.get(which).getId(),
                                new Callback<MirivelResponse>() {
                                    @Override
                                    public void success(MirivelResponse mirivelResponse, Response response) {
                                        if(mirivelResponse.isSuccess()){
                                            Utilities.showToast(getApplicationContext(),"Post has been flagged",false);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e(TAG,error.getMessage(),error);
                                        // A 409 status is reported as already flagged; any other
                                        // failure, or no response at all, gets the generic
                                        // message.
                                        if(error.getResponse() != null && error.getResponse().getStatus() == 409){
                                            Utilities.showToast(getApplicationContext(),"Post already flagged",false);
                                        } else {
                                            Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                                        }
                                    }
                                });
            }
        });

        builderSingle.show();
    }

    private void showEditPostActivity() {
        Intent intent = new Intent(this, CreatePostActivity.class);
        // Uses the same "post" extra key that init reads.
        intent.putExtra("post", posts.get(0));
        startActivity(intent);
    }

    private void showDeletePostAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to delete the post?");
        // Cancelable, and Cancel does nothing beyond closing the dialog.
        builder.setCancelable(true).setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletePost();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        deletePostAlert = builder.create();
        deletePostAlert.show();
    }

    private void deletePost() {
        obj_api.getApiWithoutJson(getApplicationContext())
                .deletePost(posts.get(0).getId(), new Callback<MirivelResponse>() {
                    @Override
                    public void success(MirivelResponse mirivelResponse, Response response) {
                        if (mirivelResponse.isSuccess()) {
                            Utilities.showToast(getApplicationContext(), "Post deleted successfully", false);
                            // Sets the shared ConstantFields.isReloadTimeline flag before leaving.
                            ConstantFields.isReloadTimeline = true;
                            // showTimeline opens home only for deep links; either way this screen
                            // then finishes.
                            showTimeline();
                            finish();
                        } else {
                            Utilities.showToast(getApplicationContext(), mirivelResponse.getMessage(), false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, error.getMessage(), error);
                        Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                    }
                });
    }

    private void showTimeline(){
        // A deep link is intent data with a postId parameter, whether or not it passed the digit
        // check in init.
        if (getIntent().getData() != null && getIntent().getData().getQueryParameter("postId") != null) {
            Intent nextIntent = new Intent(this, HomeActivity_Munish.class);
            startActivity(nextIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // For a deep link, Back goes to the home screen instead of wherever the link came from;
        // otherwise it is the normal back.
        if(getIntent().getData() != null && getIntent().getData().getQueryParameter("postId") != null) {
            finish();
            showTimeline();
        } else {
            super.onBackPressed();
        }
    }
}
