/*
 * Screen for writing a post, either a new one or an edit of a Post passed in the "post" extra,
 * with an optional tagged app and an optional link preview. init finds the views, fills them from
 * the edited post and watches the description text. When a link appears in the text, fetchWebLink
 * asks the API for its preview and stores it in webLink. The add-app button opens the app search
 * screen, whose result comes back through onActivityResult into obj_search_app and isAppAttached,
 * and refreshView then shows it. Posting runs the Saripaar validator first, and only on success
 * does onValidationSucceeded build a Post from the text, app id and webLink and send it as an edit
 * or a create.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.custom_android_components.Custom_AppCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.Post;
import com.renladex.response.model.WebLink;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.WebLinkType;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The activity handles its own button clicks through onClick and receives validation results as
 * the Validator's listener.
 */
public class CreatePostActivity extends Custom_AppCompatActivity implements Validator.ValidationListener {

    private static final String	TAG = "CreatePostActivity";
    private Button btn_post_post, btn_post_add_app;
    private LinearLayout ll_app_attached;
    TextView tv_attached_app_name;
    ImageView iv_app_logo;
    ImageButton ib_remove;
    /**
     * App chosen for the post, set from the edited post or from the search result and cleared by
     * removeApp; its id is read only while isAppAttached is true.
     */
    AppDetails obj_search_app;
    /**
     * Saripaar checks this field when validate() runs, so an empty description ends in
     * onValidationFailed and no request is sent.
     */
    @NotEmpty
    EditText et_post_description;
    Validator validator;
    ProgressDialog progressDialog;



    /**
     * Post being edited, taken from the "post" extra; null means a new post, and this choice later
     * picks editPost over createPost.
     */
    private Post post = null;


    /**
     *	whether the user has attached an app to the post
     */
    boolean isAppAttached = false;

    /**
     * whether a link has already been detected in the description
     */
    boolean hasURL = false;

    LinearLayout ll_weblink_main_block, ll_weblink_title, ll_weblink_sitename, ll_weblink, ll_weblink_loading;
    FrameLayout fl_weblink_image;
    ImageView iv_weblink_image, iv_weblink_image_play;
    TextView tv_weblink_title, tv_weblink_sitename;
    ImageButton ib_weblink_remove;

    /**
     * regular expression for validation of a link
     */
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";


    /**
     * Preview sent with the post, set by a successful fetchWebLink or from the edited post and
     * cleared by the link remove button; null sends the post without a link.
     */
    WebLink webLink;



	/*---------- Configurable private variables -------------*/
    public int REQUEST_CODE_APP_SELECT = 101;










	/*---------- Static Codes for Activity Implementation -------------*/

    /**
     * Start the activity.
     */
    public static void start(Activity curr_activity) {

        // No "post" extra is added, so the screen opens in create mode rather than edit mode.
        Intent intent = new Intent(curr_activity, CreatePostActivity.class);
        curr_activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getSerializableExtra("post")!=null){
            this.post = (Post) getIntent().getSerializableExtra("post");
        }
        Fabric.with(this, new Crashlytics());

        initializeView(R.layout.activity_user_post);

        init();
    }


    private void init() {

        setTitle("");
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        bar.setHomeAsUpIndicator(R.drawable.com_facebook_close);


        et_post_description = (EditText) findViewById(R.id.et_post_description);
        btn_post_post = (Button) findViewById(R.id.btn_post_post);
        btn_post_add_app = (Button) findViewById(R.id.btn_post_add_app);
        ll_app_attached = (LinearLayout) findViewById(R.id.ll_app_attached);
        tv_attached_app_name = (TextView) findViewById(R.id.tv_attached_app_name);
        iv_app_logo = (ImageView) findViewById(R.id.iv_app_logo);
        ib_remove = (ImageButton) findViewById(R.id.ib_remove);

        // Prefill runs before the text watcher is attached below, so the edited post's text does
        // not start a link fetch.
        if (this.post != null) {
            et_post_description.setText(this.post.getDescription());
            // The post's link is kept unless a new one is found in the text.
            webLink = this.post.getWebLink();
            if(this.post.getApp()!=null){
            	// A fresh AppDetails copies only the name, id and logo URL, the fields that
            	// refreshView and onValidationSucceeded read.
            	obj_search_app = new AppDetails();
                obj_search_app.setName(this.post.getApp().getName());
                obj_search_app.setAppId(this.post.getApp().getAppId());
                obj_search_app.setAppLogoURL(this.post.getApp().getAppLogoURL());

                isAppAttached = true;
                ll_app_attached.setVisibility(View.VISIBLE);
                tv_attached_app_name.setText(this.post.getApp().getName());

                // Letter image made from the upper-cased name, used as Picasso's placeholder while
                // the logo loads, or as the image itself when there is no logo URL.
                TextDrawable td =  Google_Text_Image.getDrawable(this.post.getApp().getName().toUpperCase(), Google_Text_Image.CHAR_TWO);

                if (this.post.getApp().getAppLogoURL() != null && this.post.getApp().getAppLogoURL().trim().length() > 0) {
                    Picasso.with(curr_context)
                            .load(this.post.getApp().getAppLogoURL())
                            .transform(new RoundedTransformation(2, 0))
                            .placeholder(td)
                            .into(iv_app_logo);
                } else {
                    iv_app_logo.setImageDrawable(td);
                }
            }
        }

        ib_remove.setOnClickListener(this);
        btn_post_post.setOnClickListener(this);
        btn_post_add_app.setOnClickListener(this);
        // The validator checks this activity's annotated fields, so et_post_description must
        // already be assigned before user_post calls validate().
        validator = new Validator(this);
        validator.setValidationListener(this);


        presentShowcaseSequence(btn_post_add_app);

        ll_weblink = (LinearLayout)findViewById(R.id.ll_weblink);
        ll_weblink_main_block = (LinearLayout)findViewById(R.id.ll_weblink_main_block);
        fl_weblink_image = (FrameLayout) findViewById(R.id.fl_weblink_image);
        iv_weblink_image = (ImageView) findViewById(R.id.iv_weblink_image);
        iv_weblink_image_play = (ImageView) findViewById(R.id.iv_weblink_image_play);
        ll_weblink_title = (LinearLayout)findViewById(R.id.ll_weblink_title);
        tv_weblink_title = (TextView)findViewById(R.id.tv_weblink_title);
        ib_weblink_remove = (ImageButton) findViewById(R.id.ib_weblink_remove);
        ll_weblink_sitename = (LinearLayout)findViewById(R.id.ll_weblink_sitename);
        tv_weblink_sitename = (TextView)findViewById(R.id.tv_weblink_sitename);
        ll_weblink_loading = (LinearLayout) findViewById(R.id.ll_weblink_loading);
        // One dialog is reused for every post request: onValidationSucceeded shows it and both
        // request callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        // Removing the card also clears hasURL and webLink, so the next link typed is detected
        // again and the post goes out without a preview.
        ib_weblink_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasURL = false;
                ll_weblink.setVisibility(View.GONE);
                webLink = null;
            }
        });

        hasURL = false;
        final Pattern p = Pattern.compile(URL_REGEX);

        et_post_description.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                //First check if the last char is a space, if it is we got a new word
                if(start < charSequence.length() && (charSequence.charAt(start) == ' ' || count>6)) {
                    if(!hasURL ) {
                        // split(" ") drops trailing empty strings, and because the pattern is
                        // anchored with ^ and $, a word must match as a whole.
                        String[] splitted = charSequence.toString().split(" ");
                        for(String word : splitted) {
                            Matcher m = p.matcher(word);
                            // The loop stops at the first match, so only the first link of a
                            // paste is fetched.
                            if(m.find()) { //this is a URL
                                hasURL = true;
                                System.out.println("String contains URL: " + word);
                                fetchWebLink(word);
                                break;
                            }
                        }
                    }
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });


        // Text shared from another app arrives in EXTRA_TEXT; the watcher is already attached, so
        // setting it counts as one insert of the whole text, and a shared text longer than 6
        // characters is scanned for a link at once.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().keySet().contains(Intent.EXTRA_TEXT)){
            et_post_description.setText(getIntent().getExtras().getString(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Shows the loading row, then fills the preview card from the API result; webLink is replaced
     * only on a successful response, and any failure hides the card and shows a toast.
     */
    private void fetchWebLink(String url) {

        ll_weblink_loading.setVisibility(View.VISIBLE);

        obj_api.getApi(curr_context).getWebLink(url, true, new Callback<MirivelResponseWithData<WebLink>>() {
            @Override
            public void success(MirivelResponseWithData<WebLink> webLinkMirivelResponseWithData, Response response) {

                ll_weblink_loading.setVisibility(View.GONE);

                if(webLinkMirivelResponseWithData.isSuccess()) {

                    ll_weblink.setVisibility(View.VISIBLE);
                    webLink = webLinkMirivelResponseWithData.getData();

                    // The image frame is shown only for a non-empty image URL, and the play icon
                    // is shown only when the link type is video.
                    if(webLink.getImageURL() != null && !webLink.getImageURL().isEmpty()) {
                        fl_weblink_image.setVisibility(View.VISIBLE);
                        Picasso.with(curr_context).load(webLink.getImageURL()).into(iv_weblink_image);

                        if(webLink.getWebLinkType().equals(WebLinkType.video))
                            iv_weblink_image_play.setVisibility(View.VISIBLE);
                        else
                            iv_weblink_image_play.setVisibility(View.GONE);
                    }
                    else fl_weblink_image.setVisibility(View.GONE);

                    tv_weblink_title.setText(webLink.getTitle());

                    // An empty or null site name hides its row instead of showing a blank line.
                    if(webLink.getSiteName() != null && !webLink.getSiteName().isEmpty()) {
                        ll_weblink_sitename.setVisibility(View.VISIBLE);
                        tv_weblink_sitename.setText(webLink.getSiteName());
                    }
                    else ll_weblink_sitename.setVisibility(View.GONE);
                }
                else {
                    ll_weblink.setVisibility(View.GONE);
                    Utilities.showToast(curr_context, "Unable to load url", false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ll_weblink_loading.setVisibility(View.GONE);
                ll_weblink.setVisibility(View.GONE);
                Utilities.showToast(curr_context, "Unable to load url", false);
            }
        });
    }

    /**
     * Shows the hint over the add-app button after a 500 ms delay; a null view is skipped.
     */
    private void presentShowcaseSequence(View view) {

        if(view!=null){
            new MaterialShowcaseView.Builder(curr_activity)
                    .setTarget(view)
                    .setDismissText("GOT IT")
                    .setContentText("Click here to Tag App in your post. Reach of your post will be 5X if you tag the right App")
                    .setDelay(500)
                    .singleUse("CreatePostActivity") // provide a unique ID used to ensure it is only shown once
                    .show();
        }
    }

    /**
     * Posting starts with validation; the request itself is sent from onValidationSucceeded.
     */
    private void user_post(){
        validator.validate();
    }
    private void user_post_add_app(){
        // The chosen app comes back through onActivityResult under this request code.
        Intent intent = new Intent(curr_activity, Activity_Search_App.class);
        curr_activity.startActivityForResult(intent, REQUEST_CODE_APP_SELECT);
    }

    /**
     * Hides the app row only when no app is attached and none is held; otherwise it shows the row
     * and, when obj_search_app is set, fills in the name and logo the same way init does for an
     * edited post.
     */
    private void refreshView(){
        if(!isAppAttached && obj_search_app == null){
            ll_app_attached.setVisibility(View.GONE);
            obj_search_app = null;
        }

        else{
            ll_app_attached.setVisibility(View.VISIBLE);
            if(obj_search_app!=null){
                String Name = obj_search_app.getName();
                String LogoURL = obj_search_app.getAppLogoURL();

                tv_attached_app_name.setText(Name);
                TextDrawable td =  Google_Text_Image.getDrawable(Name.toUpperCase(), Google_Text_Image.CHAR_TWO);

                if(LogoURL!=null && LogoURL.trim().length()>0){
                    Picasso.with(curr_context)
                            .load(LogoURL)
                            .transform(new RoundedTransformation(2,0))
                            .placeholder(td)
                            .into(iv_app_logo);
                }
                else{
                    iv_app_logo.setImageDrawable(td);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the app search screen, so the keyboard
        // comes back up on the description.
        Utilities.showKeyboard(curr_context, et_post_description);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // 101 equals the starting value of REQUEST_CODE_APP_SELECT. With RESULT_OK the
            // returned app replaces the held one and marks it attached; on any other code the held
            // app is kept and isAppAttached is set from whether one is held.
            case 101 :{
                if(resultCode == RESULT_OK){
                    obj_search_app = (AppDetails)data.getSerializableExtra("activity_result_app");
                    if(obj_search_app!=null)
                        isAppAttached = true;
                }
                else if(resultCode == RESULT_CANCELED){
                    if(obj_search_app!=null)
                        isAppAttached = true;
                    else isAppAttached = false;
                }
                else if(obj_search_app!=null)
                    isAppAttached = true;
                else isAppAttached = false;

                refreshView();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.btn_post_post :
                user_post();
                break;
            case R.id.btn_post_add_app :
                user_post_add_app();
                break;
            case R.id.ib_remove:
                removeApp();
                break;
            default :
                break;
        }
    }

    /**
     * Clears both the flag and the app, so no app id is sent and refreshView would also hide the
     * row.
     */
    private void removeApp() {
        isAppAttached = false;
        ll_app_attached.setVisibility(View.GONE);
        obj_search_app = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Pairs the finish with a push-down animation.
        overridePendingTransition(R.animator.push_down_in, R.animator.push_down_out);
    }

    @Override
    public void onValidationSucceeded() {

        // The dialog stays up until one of the two callbacks below dismisses it.
        progressDialog.show();

        final String description = et_post_description.getText().toString();
        String appId = null;
        // The app id is read only when an app is attached; otherwise the post is sent with a null
        // app id.
        if(isAppAttached) {
            appId = obj_search_app.getAppId();
        }

        Post obj_request = new Post();
        obj_request.setDescription(description);
        obj_request.setAppId(appId);
        obj_request.setWebLink(webLink);

        // Create and edit share this callback.
        Callback<MirivelResponse> callback = new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse object_response_app_user_post, Response response) {
                // Success raises the shared isReloadTimeline flag, then showTimeline runs before
                // this screen finishes.
                ConstantFields.isReloadTimeline = true;
                Utilities.hideKeyboard(curr_context, curr_activity);
                progressDialog.dismiss();
                showTimeline();
                finish();
            }

            @Override

            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Log.e(TAG, error.getMessage(), error);
                Utilities.hideKeyboard(curr_context, curr_activity);
                Utilities.showToast(curr_context, "Something went wrong! Please try again", false);
                // The screen stays open with the typed text, so the user can post again.
            }
        };
        // A non-null post means edit mode, so the existing post's id is the target; otherwise a
        // new post is created.
        if (post != null) {
            obj_api.getApi(curr_context).editPost(post.getId(), obj_request, callback);
        }
        else {
            obj_api.getApi(curr_context).createPost(obj_request, callback);
        }
    }

    private void showTimeline(){
        // Home is started only when the screen was opened with shared EXTRA_TEXT; otherwise
        // finishing simply returns to the screen below.
        if(getIntent() != null
                && getIntent().getExtras() != null && getIntent()
                .getExtras().keySet().contains(Intent.EXTRA_TEXT)){
            Intent nextIntent = new Intent(curr_context, HomeActivity_Munish.class);
            curr_activity.startActivity(nextIntent);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Reached when the description is empty, since it is the only annotated field.
        Utilities.showToast(curr_context, "Whats Appening?", false);
    }
}
