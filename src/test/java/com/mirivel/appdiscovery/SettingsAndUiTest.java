/*
 * Exercises the notification settings screen end to end and several UI helpers. The first test
 * opens settings from the home drawer, turns off two switches, and on back expects a progress
 * dialog that stays up until the save finishes. It then reads the settings back through the API
 * and relaunches the screen to see the saved states. The other tests drive ui_ChangeView's show
 * and hide calls on the loading/error layout, the fonts and completion of the custom text views,
 * the row count and view reuse of Adapter_App_Notification, and FollowFirstActivity's toast when
 * its load is refused. host gives those view tests a plain, fully set-up Activity as their Context
 * and window.
 */
package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.adapters.Adapter_App_Notification;
import com.global.ui.UI_Custom_TextView_OpenSens;
import com.global.ui.ui_CustomAutoCompleteTextView;
import com.global.util.ui_ChangeView;
import com.mirivel.appdiscovery.activities.FollowFirstActivity;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.NotificationsActivity;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notification settings and the UI helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUiTest {

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Whether each of the five switches is on, top to bottom. */
    private static List<Boolean> switches(Activity screen) {
        List<Boolean> on = new ArrayList<>();
        // The order of these ids fixes the list order: follows, downloads, comment on post,
        // comment on a commented post, like my post; the expected lists below follow it.
        for (int id : new int[] {R.id.sc_notifications_follows, R.id.sc_notifications_downloads, R.id.sc_notifications_comment_post,
                R.id.sc_notifications_comment_I_commented, R.id.sc_notifications_like_my_post}) {
            on.add(((SwitchCompat) screen.findViewById(id)).isChecked());
        }
        return on;
    }

    @Test
    public void settingsOpenFromTheDrawerAreSentOnBackAndShownAgain() {
        // nanoTime makes the address unique, so every run signs in as a fresh account.
        AppTestSupport.signIn("Sett", "settings" + System.nanoTime() + "@example.com");
        HomeActivity_Munish home = Robolectric.buildActivity(HomeActivity_Munish.class).setup().get();
        home.findViewById(R.id.rl_nav_drawer_notifications).performClick();
        // The click only records a start request in the shadow; launch actually creates the
        // requested activity.
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity screen = AppTestSupport.launch(open);
        assertTrue(screen instanceof NotificationsActivity);

        assertEquals("Notifications", ((Toolbar) screen.findViewById(R.id.toolbar_notifications)).getTitle().toString());
        assertEquals(List.of(true, true, true, true, true), switches(screen)); // none saved yet

        // Turns off the second and fifth switches, downloads and likes.
        screen.findViewById(R.id.sc_notifications_downloads).performClick();
        screen.findViewById(R.id.sc_notifications_like_my_post).performClick();
        screen.onBackPressed();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Updating settings..", shadowOf(dialog).getMessage().toString());
        // Back does not finish the screen at once; it shows the dialog and waits for the save.
        assertTrue(dialog.isShowing() && !screen.isFinishing());
        // The screen finishes only when the save answers, and the dialog has been dismissed by
        // then.
        AppTestSupport.waitFor(screen::isFinishing);
        assertFalse(dialog.isShowing());
        Setting saved = AppTestSupport.<MirivelResponseWithData<Setting>>call(cb -> AppTestSupport.api().getSettings(cb)).getData();
        // The three untouched switches were saved as on.
        assertTrue(saved.isSomeoneFollowMe() && saved.isSomeoneCommentOnPost() && saved.isSomeoneCommentOnCommentedPost());
        assertFalse(saved.isFriendDownloadApp() || saved.isSomeoneLikePost());

        Activity again = AppTestSupport.launch(open);
        // The relaunched screen fills its switches from settings loaded in the background, so the
        // test waits for the saved pattern, off at positions two and five.
        AppTestSupport.waitFor(() -> switches(again).equals(List.of(true, false, true, true, false)));
    }

    @Test
    public void changeViewSwapsTheLoadingAndErrorBlocks() {
        Activity activity = host();
        // Inflating against a parent with attachToRoot false gives the root layout params without
        // attaching it.
        View root = LayoutInflater.from(activity).inflate(R.layout.include_loading_error, new FrameLayout(activity), false);
        View loading = root.findViewById(R.id.ll_progress_bar);
        View error = root.findViewById(R.id.ll_error_message);
        ui_ChangeView change = ui_ChangeView.getInstance();

        change.showProgress(root);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // showError both hides the progress block and shows the error block with its message.
        change.showError(root, "Could not load");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Could not load", ((TextView) root.findViewById(R.id.tv_error_message)).getText().toString());
        change.hideError(root);
        assertEquals(View.GONE, error.getVisibility());
        // Showing progress again first lets hideProgress be checked on its own.
        change.showProgress(root);
        change.hideProgress(root);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void customTextViewsLoadTheirFontsAndPickedSuggestionShowsItsDescription() {
        Activity activity = host();
        UI_Custom_TextView_OpenSens text = new UI_Custom_TextView_OpenSens(activity);
        // The shadow's font family name records which asset file the typeface came from.
        assertEquals("OpenSans_Regular.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
        // Asking for BOLD makes the view switch to a separate bold font file instead of keeping
        // the regular one.
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        assertEquals("opensans_bold.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());

        ui_CustomAutoCompleteTextView place = new ui_CustomAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        List<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> row = new HashMap<>();
        row.put("description", "Lisbon, Portugal");
        rows.add(row);
        place.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_1,
                new String[]{"description"}, new int[]{android.R.id.text1}));
        // The drop-down needs the view attached to a window; the idles let filtering and the popup
        // layout finish.
        activity.setContentView(place);
        shadowOf(Looper.getMainLooper()).idle();
        place.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        place.setListSelection(0);
        // The expected text is the row's description value rather than the string form of the
        // row's HashMap.
        place.performCompletion();
        assertEquals("Lisbon, Portugal", place.getText().toString());
    }

    @Test
    public void appNotificationAdapterGivesTenRowsOfItsLayout() {
        Activity activity = host();
        Adapter_App_Notification adapter = new Adapter_App_Notification(activity, activity);
        // The count is 10 even though the adapter was given no list.
        assertEquals(10, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertTrue(row instanceof LinearLayout);
        // Passing the row back as convertView returns that same View, so rows are reused.
        assertSame(row, adapter.getView(9, row, parent));
    }

    @Test
    public void followFirstShowsItsProgressDialogAndToastsAFailedLoad() {
        AppTestSupport.server(); // nobody signed in: the server refuses the call
        Robolectric.buildActivity(FollowFirstActivity.class).setup();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast begins with the HTTP status of the refused call.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("401"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Wait...", shadowOf(dialog).getMessage().toString());
        // The dialog is shown for the load and dismissed after it fails.
        assertFalse(dialog.isShowing());
    }
}
