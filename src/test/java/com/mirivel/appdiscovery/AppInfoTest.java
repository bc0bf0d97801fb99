/*
 * Drives the app detail screen under Robolectric against the stub backend, one signed-in person
 * per test, and checks what it renders for a store app, an installed app, a short description and
 * an unknown id. Each test opens the screen through open, which signs in, starts the activity with
 * an "appId" extra and runs the main looper until either the name is filled or a toast has
 * appeared, so success and failure both end the wait. Installed state comes from two sources that
 * the second test sets up together, the shadow package manager and InstalledAppsManager, and
 * undoes afterwards.
 */
package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;
import com.renladex.response.model.AppShort;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** App info. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test passes its own email so sign-ins make separate people on the shared stub backend.
     */
    private static AppInfoActivity open(String email, String appId) {
        AppTestSupport.signIn("Ada", email);
        Intent intent = new Intent(app(), AppInfoActivity.class).putExtra("appId", appId);
        AppInfoActivity screen = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        // The toast branch lets an unknown id end the wait instead of failing after the ten-second
        // limit of waitFor.
        AppTestSupport.waitFor(() -> text(screen, R.id.tv_app_name).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    private static String text(AppInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppWithReadMoreScreenshotsVideoAndInstall() {
        AppInfoActivity screen = open("info-notes@example.com", "com.example.notes");
        assertEquals("Pocket Notes", text(screen, R.id.tv_app_name));
        assertEquals("Productivity", text(screen, R.id.tv_app_category));
        assertEquals("1M", text(screen, R.id.tv_downloads)); // "1,000,000 - 5,000,000"
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rb_app_rating)).getRating(), 0.01f);
        assertEquals("4.2M", text(screen, R.id.tv_app_size));
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.ll_app_screenshots)).getChildCount());

        String cut = text(screen, R.id.tv_app_description);
        // 153 characters are 150 of description plus the three-dot ellipsis.
        assertEquals(153, cut.length());
        assertTrue(cut.startsWith("Pocket Notes keeps your notes") && cut.endsWith("..."));
        TextView toggle = screen.findViewById(R.id.tv_read_more);
        // The first click shows the full text and turns the toggle into "Less"; the second must
        // restore exactly the cut text saved above.
        toggle.performClick();
        assertEquals("Less", toggle.getText().toString());
        assertTrue(text(screen, R.id.tv_app_description).endsWith("work without a connection."));
        toggle.performClick();
        assertEquals(cut, text(screen, R.id.tv_app_description));

        assertTrue(screen.findViewById(R.id.ll_video_preview_image).isShown());
        screen.findViewById(R.id.iv_video_preview_image).performClick();
        // Tapping the preview image starts an activity viewing the video URL;
        // getNextStartedActivity also consumes it, so the install check below sees only its own
        // launch.
        assertEquals(Uri.parse("https://video.example/watch?v=notes-tour"), shadowOf(screen).getNextStartedActivity().getData());

        // The app is not installed here, so the button reads "Install" and opens the store page
        // for the app id.
        assertEquals("Install", text(screen, R.id.btn_install_open));
        screen.findViewById(R.id.btn_install_open).performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInstalledAppOpensAndHasNoVideo() {
        // Installing the package in the shadow package manager and adding it to
        // InstalledAppsManager are both needed for the screen to treat the app as installed and
        // label the button "Open".
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        PackageInfo chess = new PackageInfo();
        chess.packageName = "com.example.chess";
        packages.installPackage(chess);
        InstalledAppsManager installed = InstalledAppsManager.getInstance(app());
        installed.addApps(app(), List.of(new AppShort("com.example.chess")));
        try {
            AppInfoActivity screen = open("info-chess@example.com", "com.example.chess");
            assertEquals("varies with device", text(screen, R.id.tv_app_size));
            assertFalse(screen.findViewById(R.id.ll_video_preview_image).isShown());
            assertEquals("Open", text(screen, R.id.btn_install_open));
            screen.findViewById(R.id.btn_install_open).performClick(); // no launcher activity: the store page
            assertEquals("market://details?id=com.example.chess", shadowOf(screen).getNextStartedActivity().getDataString());
            ComponentName main = new ComponentName("com.example.chess", "com.example.chess.Main");
            // Registering a MAIN/LAUNCHER filter for an activity of the package gives Open
            // something to launch, so the second click starts that component instead of the store.
            packages.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launcher);
            screen.findViewById(R.id.btn_install_open).performClick();
            assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
        } finally {
            // Removes the app again so later tests do not see it as installed.
            installed.removeApps(app(), java.util.Set.of(new AppShort("com.example.chess")));
        }
    }

    @Test
    public void aDescriptionShorterOnceRenderedIsShownWhole() {
        // The markup is 151 characters, over the 150 kept, but its rendered text is shorter, so no
        // cut or ellipsis is applied.
        AppInfoActivity screen = open("info-fitness@example.com", "com.example.fitness"); // 151 characters of markup
        assertTrue(text(screen, R.id.tv_app_description).endsWith("show how far you have come."));
    }

    @Test
    public void anUnknownAppSaysSomethingWentWrong() {
        AppInfoActivity screen = open("info-unknown@example.com", "com.example.nothing");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.tv_app_name));
        // With no app loaded, the toggle must do nothing and leave the description empty.
        screen.findViewById(R.id.tv_read_more).performClick(); // nothing loaded to read more of
        assertEquals("", text(screen, R.id.tv_app_description));
    }
}
