/*
 * Writes a comment on a post, with an optional attached app, and sends it to the server. The post
 * id comes in the launch extras. The add-app button opens Activity_Search_App for a result;
 * onActivityResult stores the returned app and sets isAppAttached, and refreshView shows the
 * attachment row. The post button runs the Saripaar validator over the annotated text field, and
 * only onValidationSucceeded builds a PostComment and calls the API. A successful call flags the
 * timeline for reload and closes the screen.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.renladex.response.model.PostComment;
import com.renladex.response.model.MirivelResponse;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Activity_User_Comment extends Custom_AppCompatActivity implements
		Validator.ValidationListener {

	/**
	 * Makes an empty description fail validation, which leads to the toast in onValidationFailed
	 * instead of a request.
	 */
	@NotEmpty
	EditText et_timeline_status;
	private LinearLayout ll_app_attached;
	ImageView iv_timeline_recommended_user;
	private Button btn_post_post;
	/**
	 * Must equal the 101 case in onActivityResult.
	 */
	public int REQUEST_CODE_APP_SELECT = 101;
	private Button btn_post_add_app;
	TextView tv_recommended_app_name;
	ImageButton ib_remove;

	/**
	 * The app returned by the search screen, or null when none is attached. removeApp sets it back
	 * to null.
	 */
	AppDetails obj_search_app;

	/**
	 * Read when sending to decide whether an appId goes with the comment. It is set true whenever
	 * a result leaves an app in obj_search_app.
	 */
	boolean isAppAttached = false;
	long postId;

	private static final String KEY_POST_ID = "post_id";

	Validator validator;

	public static void start(Activity curr_activity, long postId) {

		Bundle bundle = new Bundle();
		// init reads it back; if the extra is missing, postId stays 0.
		bundle.putLong(KEY_POST_ID, postId);

		Intent intent = new Intent(curr_activity, Activity_User_Comment.class);
		intent.putExtras(bundle);

		curr_activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		initializeView(R.layout.activity_user_post);
		init();
	}

	private void init() {

		try {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				postId = bundle.getLong(KEY_POST_ID);
			}

			setTitle("");
			// Gives the action bar a white background and uses a close icon as its up indicator.
			ActionBar bar = getSupportActionBar();
			bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			bar.setHomeAsUpIndicator(R.drawable.com_facebook_close);

			et_timeline_status = (EditText) findViewById(R.id.et_post_description);

			btn_post_post = (Button) findViewById(R.id.btn_post_post);
			btn_post_add_app = (Button) findViewById(R.id.btn_post_add_app);

			ll_app_attached = (LinearLayout) findViewById(R.id.ll_app_attached);

			tv_recommended_app_name = (TextView) findViewById(R.id.tv_attached_app_name);
			iv_timeline_recommended_user = (ImageView) findViewById(R.id.iv_app_logo);
			ib_remove = (ImageButton) findViewById(R.id.ib_remove);

			// All three buttons route to this activity's onClick, which dispatches on the view id.
			ib_remove.setOnClickListener(this);
			btn_post_post.setOnClickListener(this);
			btn_post_add_app.setOnClickListener(this);

			validator = new Validator(this);
			validator.setValidationListener(this);

		} catch (Exception e) {}
	}

	private void user_post() {

		validator.validate();

	}

	private void user_post_add_app() {
		try {

			// Uses the same request code that onActivityResult handles, so the picked app comes
			// back there.
			Intent intent = new Intent(curr_activity, Activity_Search_App.class);
			curr_activity.startActivityForResult(intent,
					REQUEST_CODE_APP_SELECT);

		} catch (Exception e) {

		}
	}

	private void refreshView() {

		// Hides the attachment row when no app is attached. Otherwise it fills in the name and
		// logo. A two-letter drawable made from the upper-cased name is the placeholder while
		// Picasso loads the logo, and it is the image itself when the URL is null or blank.
		if (isAppAttached == false && obj_search_app == null) {
			ll_app_attached.setVisibility(View.GONE);
			obj_search_app = null;
		} else {
			ll_app_attached.setVisibility(View.VISIBLE);

			if (obj_search_app != null) {
				String Name = obj_search_app.getName();
				String LogoURL = obj_search_app.getAppLogoURL();

				tv_recommended_app_name.setText(Name);

				TextDrawable td = Google_Text_Image.getDrawable(Name.toUpperCase(), Google_Text_Image.CHAR_TWO);

				if (LogoURL != null && LogoURL.trim().length() > 0) {
					Picasso.with(curr_context)
						.load(LogoURL)
						.transform(new RoundedTransformation(2, 0))
						.placeholder(td)
						.into(iv_timeline_recommended_user);
				} else {
					iv_timeline_recommended_user.setImageDrawable(td);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// RESULT_OK takes the returned app. On cancel or any other code, an app attached
			// earlier is kept; with none, a toast says no app was selected.
			if (resultCode == Activity.RESULT_OK) {

				obj_search_app = (AppDetails) data
					.getSerializableExtra("activity_result_app");
				if (obj_search_app != null) {
					isAppAttached = true;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (obj_search_app != null) {
					isAppAttached = true;
				} else {
					isAppAttached = false;
					Utilities.showToast(curr_context, "No App Selected", false);
				}
			} else {
				if (obj_search_app != null) {
					isAppAttached = true;
				} else {
					isAppAttached = false;
					Utilities.showToast(curr_context, "No App Selected", false);
				}
			}

			refreshView();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		switch (id) {
		case R.id.btn_post_post:

			user_post();
			break;

		case R.id.btn_post_add_app:

			user_post_add_app();
			break;

		case R.id.ib_remove:

			removeApp();
			break;

		}
	}

	/**
	 * Clears the flag and the app together, so the next send carries no appId.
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
		overridePendingTransition(R.animator.push_down_in,
				R.animator.push_down_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the keyboard on the comment field whenever the screen returns to the front.
		Utilities.showKeyboard(curr_context, et_timeline_status);
	}

	@Override
	public void onValidationSucceeded() {

		try {

			final String description = et_timeline_status.getText().toString();

			// Stays null when no app is attached, so the comment is sent without one.
			String appId = null;
			if (isAppAttached) {
				appId = obj_search_app.getAppId();
			}

			final PostComment postComment = new PostComment();
			postComment.setComment(description);
			postComment.setAppId(appId);

			obj_api.getApi(curr_context).createPostComment(postId, postComment,
				new retrofit.Callback<MirivelResponse>() {
					@Override
					public void success(
						MirivelResponse object_response_app_user_post,
						Response response) {

						// Asks the timeline to reload so the new comment shows up. A failed
						// request leaves the screen open and says so.
						ConstantFields.isReloadTimeline = true;

						Utilities.hideKeyboard(curr_context, curr_activity);

						finish();
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Utilities.showToast(curr_context, "Something went wrong! Please try again", false);
					}
				});

		} catch (Exception e) {}
	}

	@Override
	public void onValidationFailed(List<ValidationError> list) {
		// Any validation error, which here means an empty description, only shows a toast and
		// sends nothing.
		Utilities.showToast(curr_context, "Whats Appening?", false);
	}
}
