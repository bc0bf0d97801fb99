/*
 * Binds a list of App records, plus an optional trailing loading row, into a RecyclerView of app
 * cards. Two flags set at construction choose the card layout: on the viewer's own profile each
 * card shows a public/private toggle, and otherwise it shows open or install actions. The click
 * listeners are shared fields, and each one reads its target from the clicked view's tag, which
 * onBindViewHolder sets to the app id or the list position. The privacy toggle edits the shared
 * apps list in place, refreshes the view, sends the change to the server and rolls the list back
 * on failure.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.fragments.AppsFragment;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.api.ApiClient;
import com.renladex.response.model.App;
import com.renladex.response.model.AppCategory;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;
import com.renladex.response.model.MirivelResponse;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdapterApps extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final static String TAG = "AdapterApps";
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING_BOTTOM = 1;
	// Presenting Data
	private List<App> apps;
	/**
	 * Shared with the caller and read only for its size; a non-empty list adds one loading row
	 * after the apps.
	 */
	List<Object> loadingBottom;
	private Context curr_context;
	private Activity curr_activity;
	/**
	 * Singleton client, used only by the privacy toggle to send profile updates.
	 */
	private final ApiClient obj_api = ApiClient.getInstance();
	
	/**
	 * When true, cards show the public/private toggle and hide the open and install actions.
	 */
	private final boolean isMyProfile;
	/**
	 * Read only outside own-profile mode; true shows install instead of open for apps that have
	 * details.
	 */
	private final boolean isDifferentApps;
	
	/**
	 * The lists are stored by reference, so the caller's later edits appear after a notify call.
	 */
	public AdapterApps(Activity activity,Context context, List<App> appList, boolean isMyProfileInput, boolean isDifferentAppsInput, List<Object> CLoadingBottom) {
		this.curr_activity = activity;
		this.curr_context = context;
		this.apps = appList;
		this.isMyProfile = isMyProfileInput;
		this.isDifferentApps = isDifferentAppsInput;
		this.loadingBottom = CLoadingBottom;
	}
	
	/**
	 * TYPE_ITEM gets an app card holder and TYPE_LOADING_BOTTOM gets the loading view. Any other
	 * type can only come from a mismatch with getItemViewType, so it fails at once.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == TYPE_ITEM) {
			//inflate your layout and pass it to view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_inner_fragment_user_myapps, parent, false);
			vh = new UserFollowersViewHolder(v);
		} else if (viewType == TYPE_LOADING_BOTTOM) {
			//inflate your layout and pass it to view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
			vh = new LoadingBottom(v);
		} else {
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		
		return vh;
	}
	
	/**
	 * Only app-card holders are filled, because the loading row needs no data. Position i indexes
	 * apps directly because no rows come before the apps.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder_adapter, int i) {
		if (holder_adapter instanceof UserFollowersViewHolder) {
			UserFollowersViewHolder holder = (UserFollowersViewHolder) holder_adapter;
			final App app = apps.get(i);
			// The card's tag is the app id, which showAppInfoListener passes on to the info
			// screen.
			holder.rl_app_main_block.setTag(app.getAppId());
			holder.rl_app_main_block.setOnClickListener(showAppInfoListener);
			String appName = "", appCategory = "";
			final String appId = app.getAppId();
			String appImage = null;
			final boolean isVisible = app.isVisible();
			final AppDetails obj_app = app.getApp();
			// When details are present, name, category and logo come from them. Otherwise a
			// placeholder card is drawn and the card click is removed, since there is nothing to
			// open.
			if (obj_app != null) {
				appImage = obj_app.getAppLogoURL();
				appName = obj_app.getName();
				final AppCategory obj_category = obj_app.getAppCategory();
				appCategory = obj_category.getCategory();
				obj_app.getRatingDetails();
				
				// The text drawable serves as the loading placeholder, and also as the logo when
				// the URL is null or blank.
				TextDrawable td = Google_Text_Image.getDrawable("Drawable", Google_Text_Image.CHAR_ZERO);
				if (appImage != null && appImage.trim().length() > 0) {
					Picasso.with(curr_context).load(appImage).transform(new RoundedTransformation(2, 0)).placeholder(td).into(holder.iv_timeline_recommended_user);
				} else {
					holder.iv_timeline_recommended_user.setImageDrawable(td);
				}
			} else {
				
				holder.rl_app_main_block.setOnClickListener(null);
				appName = "App Info Not Available";
				appCategory = "Package Name: " + appId;
				holder.iv_timeline_recommended_user.setImageResource(R.drawable.logo);
				holder.ll_app_open_block.setVisibility(View.GONE);
				holder.ll_app_install_block.setVisibility(View.GONE);
			}
			
			holder.tv_recommended_app_name.setText(appName);
			holder.tv_recommended_app_category.setText(appCategory);
			
			// Both toggle buttons carry the list position, not the app id, because the listener
			// flips the App object at that index.
			holder.tv_app_button_public.setTag(i);
			holder.tv_app_button_public.setOnClickListener(toggleAppPrivacyListener);
			holder.tv_app_button_private.setTag(i);
			holder.tv_app_button_private.setOnClickListener(toggleAppPrivacyListener);
			
			// In own-profile mode a visible app gets a white card with the public block, and a
			// hidden one gets a light gray card with the private block, so the card colour mirrors
			// the state the toggle flips.
			if (isMyProfile) {
				holder.ll_app_open_block.setVisibility(View.GONE);
				holder.ll_app_install_block.setVisibility(View.GONE);
				if (isVisible) {
					holder.cv_app_tile.setCardBackgroundColor(Color.WHITE);
					holder.ll_app_private_block.setVisibility(View.GONE);
					holder.ll_app_public_block.setVisibility(View.VISIBLE);
				} else {
					holder.cv_app_tile.setCardBackgroundColor(Color.LTGRAY);
					holder.ll_app_private_block.setVisibility(View.VISIBLE);
					holder.ll_app_public_block.setVisibility(View.GONE);
				}
				// The first card's privacy block is handed to AppsFragment through a static field,
				// and each rebind of position 0 replaces it.
				if (holder.getAdapterPosition() == 0) {
					AppsFragment.AppShowcaseView = holder.ll_app_privacy_action_block;
				}
			} else {
				// For other profiles, tiles are white and the privacy blocks are hidden. The open
				// and install blocks are tagged with the app id, which their listeners use as the
				// package name.
				holder.cv_app_tile.setCardBackgroundColor(Color.WHITE);
				holder.ll_app_private_block.setVisibility(View.GONE);
				holder.ll_app_public_block.setVisibility(View.GONE);
				holder.ll_app_open_block.setTag(app.getAppId());
				holder.ll_app_open_block.setOnClickListener(openAppListener);
				holder.ll_app_install_block.setTag(app.getAppId());
				holder.ll_app_install_block.setOnClickListener(showAppInPlayStoreListener);
				
				if (app.getApp() != null) {
					// I (1) Have or Not the app (2) my profile or different profile.
					if (isDifferentApps) {
						holder.ll_app_open_block.setVisibility(View.GONE);
						holder.ll_app_install_block.setVisibility(View.VISIBLE);
					} else {
						holder.ll_app_open_block.setVisibility(View.VISIBLE);
						holder.ll_app_install_block.setVisibility(View.GONE);
					}
					
				} else {
					// I (1) Have or Not the app (2) my profile or different profile.
					if (isDifferentApps) {
						holder.ll_app_open_block.setVisibility(View.GONE);
						holder.ll_app_install_block.setVisibility(View.GONE);
					} else {
						holder.ll_app_open_block.setVisibility(View.VISIBLE);
						holder.ll_app_install_block.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public int getItemCount() {
		// Example: 10 apps and one loading entry give 11 rows, and the last of them is the loading
		// row.
		return (apps.size() + loadingBottom.size());
	}
	
	// account for don't refresh footer type.
	@Override
	public int getItemViewType(int position) {
		return isPositionFooter(position) ? TYPE_LOADING_BOTTOM : TYPE_ITEM;
	}
	
	/**
	 * Only the last position can be the footer, and only while loadingBottom has entries; when it
	 * is empty, every position is an app card.
	 */
	private boolean isPositionFooter(int position) {
		return (loadingBottom.size() > 0 && position == getItemCount() - 1);
	}
	
	class LoadingBottom extends RecyclerView.ViewHolder {
		public LoadingBottom(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Looks up the card's child views once per inflated item, so binding does not repeat the
	 * lookups.
	 */
	public static class UserFollowersViewHolder extends RecyclerView.ViewHolder {
		
		// View Objects
		
		public CardView cv_app_tile;
		public RelativeLayout rl_app_main_block;
		public ImageView iv_timeline_recommended_user;
		public TextView tv_recommended_app_name;
		public TextView tv_recommended_app_category;
		public LinearLayout ll_app_privacy_action_block;
		public LinearLayout ll_app_public_block;
		public LinearLayout ll_app_private_block;
		public TextView tv_app_button_public;
		public TextView tv_app_button_private;
		public LinearLayout ll_app_install_block;
		public LinearLayout ll_app_open_block;
		public TextView tv_app_button_install;
		public TextView tv_app_button_open;
		
		public UserFollowersViewHolder(View v) {
			super(v);
			// View Objects
			this.cv_app_tile = (CardView) v.findViewById(R.id.cv_app_tile);
			this.rl_app_main_block = (RelativeLayout) v.findViewById(R.id.rl_app_main_block);
			this.iv_timeline_recommended_user = (ImageView) v.findViewById(R.id.iv_app_logo);
			this.tv_recommended_app_name = (TextView) v.findViewById(R.id.tv_attached_app_name);
			this.tv_recommended_app_category = (TextView) v.findViewById(R.id.tv_recommended_app_category);
			this.ll_app_privacy_action_block = (LinearLayout) v.findViewById(R.id.ll_app_privacy_action_block);
			this.ll_app_public_block = (LinearLayout) v.findViewById(R.id.ll_app_public_block);
			this.ll_app_private_block = (LinearLayout) v.findViewById(R.id.ll_app_private_block);
			this.tv_app_button_public = (TextView) v.findViewById(R.id.tv_app_button_public);
			this.tv_app_button_private = (TextView) v.findViewById(R.id.tv_app_button_private);
			this.ll_app_install_block = (LinearLayout) v.findViewById(R.id.ll_app_install_block);
			this.ll_app_open_block = (LinearLayout) v.findViewById(R.id.ll_app_open_block);
			this.tv_app_button_install = (TextView) v.findViewById(R.id.tv_app_button_install);
			this.tv_app_button_open = (TextView) v.findViewById(R.id.tv_app_button_open);
			
		}
	}
	
	View.OnClickListener showAppInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag set at bind time is the app id string, and the info screen receives it under
			// the "appId" extra.
			final String appId = (String) view.getTag();
			//open app detail page
			Intent next_activity;
			next_activity = new Intent(view.getContext(), AppInfoActivity.class);
			next_activity.putExtra("appId", appId);
			curr_activity.startActivity(next_activity);
		}
	};
	
	View.OnClickListener showAppInPlayStoreListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The toast is shown before navigation and repeats the tag that is about to be used.
			Utilities.showToast(curr_context, "showAppInPlayStoreListener:" + v.getTag(), true);
			String appPackageName = v.getTag().toString();
			try {
				// The store scheme URI is tried first. If no activity can handle it, the same
				// package id is opened as a web page.
				curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}
	};
	
	View.OnClickListener openAppListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.showToast(curr_context, "openAppListener:" + v.getTag(), true);
			String appPackageName = v.getTag().toString();
			try {
				// Any Throwable from resolving or starting the launch intent, including a package
				// with no launch entry, is logged. It then falls back to the store page, trying
				// the two URIs in the same order.
				final Intent intent = curr_activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
				curr_activity.startActivity(intent);
			} catch (Throwable e) {
				Log.e(TAG, "Unable to open app", e);
				try {
					curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		}
	};
	
	/**
	 * Flips visibility locally first so the card updates at once, then sends only this one app's
	 * new state to the server and puts the previous state back if the call fails or reports no success.
	 */
	View.OnClickListener toggleAppPrivacyListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The tag is the autoboxed position set in onBindViewHolder, and it indexes the apps
			// list as the list stands at click time.
			final int position = (int) v.getTag();
			final App app = apps.get(position);
			app.setVisible(!(app.isVisible()));
			apps.set(position, app);
			// Refreshing before the network call shows the new state at once; the set call writes
			// back the same object that was just edited.
			notifyDataSetChanged();
			
			final boolean isVisible = app.isVisible();
			// update api status
			final String username = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userName", "");
			final Profile profile = new Profile();
			profile.setDisplayName(username);
			ProfileApp profileApp = new ProfileApp(app.getAppId(), isVisible);
			Set<ProfileApp> profileApps = new HashSet<ProfileApp>();
			profileApps.add(profileApp);
			profile.setProfileApps(profileApps);
			
			// The callbacks capture app, position and isVisible from this click, and both failure
			// paths set !isVisible, which is the value before the click.
			obj_api.getApi(curr_context).updateProfile(false, profile, new Callback<MirivelResponse>() {
				@Override
				public void success(final MirivelResponse responseObject, Response response) {
					// A reply that arrives but is flagged unsuccessful is handled like a network
					// failure: revert, refresh and toast.
					if (!responseObject.isSuccess()) {
						// revert back to the previous value
						app.setVisible(!isVisible);
						apps.set(position, app);
						notifyDataSetChanged();
						
						Utilities.showToast(curr_context, "Something went wrong! Please try again", false);
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					// revert back to the previous value
					app.setVisible(!isVisible);
					apps.set(position, app);
					notifyDataSetChanged();
					
					Utilities.showToast(curr_context, "Something went wrong! Please try again", false);
					Log.e(TAG, error.getMessage(), error);
				}
			});
		}
	};
}
