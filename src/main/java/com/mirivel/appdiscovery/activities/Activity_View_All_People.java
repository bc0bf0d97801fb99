/*
 * Shows a full-screen list of people of one PeopleType inside a PeopleFragment. The type travels
 * as a string under "peopleType": start writes it, and onCreate parses it with valueOf to pick the
 * title and passes the same string on to the fragment's arguments. Both Back and the up arrow
 * close the screen through onBackPressed.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.app.custom_android_components.Custom_AppCompatActivity;
import com.app.fragments.PeopleFragment;
import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.PeopleType;

import io.fabric.sdk.android.Fabric;

public class Activity_View_All_People extends Custom_AppCompatActivity {

	public static void start(Activity activity, Context context,
		PeopleType peopleType) {

		Bundle bundle = new Bundle();
		// onCreate parses this string back with PeopleType.valueOf, so it must match the
		// constant's name.
		String peopleType_str = peopleType.toString();
		bundle.putString("peopleType", peopleType_str);

		Intent intent = new Intent(activity, Activity_View_All_People.class);
		intent.putExtras(bundle);

		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showBack();

		// valueOf throws if the extra is missing or names no constant.
		PeopleType peopleType = PeopleType.valueOf(getIntent().getStringExtra("peopleType"));

		setTitle(getTitle(peopleType));

		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_post_likes);

		FrameLayout fl_fragment_container = (FrameLayout) findViewById(R.id.fl_fragment_container);

		// A recreated activity gets its fragment back from the saved state, so one is added only
		// the first time.
		if (savedInstanceState == null) {
			Fragment fragment = new PeopleFragment();

			Bundle bundle = new Bundle();
			bundle.putString("peopleType", getIntent().getStringExtra("peopleType"));
			fragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
				.add(fl_fragment_container.getId(), fragment, "TAG").commit();
		}

	}

	/**
	 * Maps each listed type to its screen title. A type without a case gets an empty title.
	 */
	private String getTitle(PeopleType peopleType) {

		String title = "";

		switch (peopleType) {
		case MYFOLLOWINGS:
			title = "Friends";
			break;

		case POPULAR:
			title = "Popular";
			break;

		case YOUMAYKNOW:
			title = "You May Know";
			break;
		}

		return title;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home goes back, and the settings item is consumed without any action. Any other item
		// goes to super, which decides the return value.
		switch (item.getItemId()) {
		case android.R.id.home:

			onBackPressed();
			break;

		case R.id.action_settings:

			break;

		default:

			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
