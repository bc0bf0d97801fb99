/*
 * Exercises HomeActivity_Munish and its four pager tabs under Robolectric against the live API
 * reached through AppTestSupport. It covers the drawer's rows, the rating and logout, the timeline
 * cards with their paging, caching and refresh, the notifications tab, and the Me tab's nested
 * pages. Each test builds its data by signing in as several people who post, like, comment or
 * follow through the API. It then opens home, waits for the expected rows and clicks inside them,
 * checking the intents that start. Post descriptions carry the instance's nanosecond tag, so card
 * finds only this run's posts even when the server still holds posts left by earlier runs.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.follow;
import static com.mirivel.appdiscovery.AppTestSupport.launch;
import static com.mirivel.appdiscovery.AppTestSupport.page;
import static com.mirivel.appdiscovery.AppTestSupport.signIn;
import static com.mirivel.appdiscovery.AppTestSupport.texts;
import static com.mirivel.appdiscovery.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_User_Comment;
import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.activities.CreatePostActivity;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.LoginActivity;
import com.mirivel.appdiscovery.activities.NotificationsActivity;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.activities.SplashActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.App;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostComment;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;
import com.renladex.response.model.WebLink;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home and its drawer (with logout), the timeline, the notifications tab and the me tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own tag; it is appended to
     * every description and also passed to signIn.
     */
    private final long tag = System.nanoTime();

    /** Posts as the signed-in person and returns the new post's id. */
    private long post(String description, String appId, WebLink link) {
        Post post = new Post();
        post.setDescription(description + " " + tag);
        post.setAppId(appId);
        post.setWebLink(link);
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createPost(post, cb));
        return AppTestSupport.<MirivelResponseWithData<List<PostEvent>>>call(cb -> AppTestSupport.api().getMyActivities(new HashMap<>(), cb))
                .getData().get(0).getPost().getId();
    }

    /**
     * Builds a new home activity on each call, so two calls give two separate loads of the same
     * tab, as the notifications test needs when it changes the token in between.
     */
    private static FragmentManager homeTabs() {
        return home().getSupportFragmentManager();
    }

    private static HomeActivity_Munish home() {
        return Robolectric.buildActivity(HomeActivity_Munish.class).setup().get();
    }

    /** Lays a list out tall enough for all its rows (so reaching its end), and gives their texts. */
    private static List<List<String>> rows(View page) {
        // Idling the main looper first runs the adapter updates and layouts already posted, so the
        // texts read reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        return AppTestSupport.rows(list(page));
    }

    private static RecyclerView list(View page) {
        // The timeline page and the notifications page both pass through here; whichever of the
        // two list ids the page holds is used.
        return page.findViewById(page.findViewById(R.id.rv_timeline_list) != null ? R.id.rv_timeline_list : R.id.rv_notification_list);
    }

    /**
     * Index i of the row texts is taken as child i of the list, which holds because rows has laid
     * out every row; the text must equal one whole text in the row, and null means no row has it.
     */
    private static View row(View page, String text) {
        List<List<String>> rows = rows(page);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return list(page).getChildAt(i);
            }
        }
        return null;
    }

    private View card(View timeline, String description) {
        // Appends the same tag that post added, so only this test's cards match.
        return row(timeline, description + " " + tag);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the smallest ResolveInfo that lets the shadow package manager resolve an intent to
     * packageName; the ".Main" activity name only has to be present.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @After
    public void forgetTheInstalledApp() { // the list of installed apps outlives a test
        InstalledAppsManager.getInstance(context).removeApps(context, Collections.singleton(new AppShort("com.example.chess")));
    }

    @Test
    public void homeShowsFourTabsAndTheDrawerRowsLeadWhereTheySay() {
        signIn("Hana", tag);
        // The drawer reads the city from this preference, so it must be set before home is built.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userCity", "Lisbon");
        HomeActivity_Munish home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Hana Test", text(home.getWindow().getDecorView(), R.id.tv_nav_username));
        assertEquals("Lisbon", text(home.getWindow().getDecorView(), R.id.tv_nav_drawer_current_city));

        DrawerLayout drawer = home.findViewById(R.id.dl_home_parent);
        home.findViewById(R.id.ll_menu).performClick();
        // Idling for a second lets the drawer's opening slide run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the slide settles when the drawer is next drawn
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        // My Apps jumps to the Me tab; Back returns to the first tab before leaving.
        home.findViewById(R.id.rl_nav_drawer_my_apps).performClick();
        // My Apps selects position 3, the Me tab; the first Back then returns to position 0 and
        // only the second one finishes home.
        assertEquals(3, pager.getCurrentItem());
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home.findViewById(R.id.iv_nav_drawer_share).performClick();
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Come join me on Mirivel")
                && share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        home.findViewById(R.id.rl_nav_drawer_notifications).performClick();
        next(home, NotificationsActivity.class);
    }

    @Test
    public void timelineAndNotificationPagesAskForItemsBeforeNowInUtc() throws Exception {
        // The default zone is moved off UTC, so a cutoff written with the wrong offset would land
        // hours away from now.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            for (Map<String, String> query : List.of(Retrofit_Request.get_timeline(0, 10), Retrofit_Request.get_notification(0, 10))) {
                // The Z in the pattern parses the written offset, so getTime is the true instant;
                // if local New York time were labelled +0000, the cutoff would be four or five
                // hours (at least 14,400,000 ms) off, far outside the 60,000 ms allowed.
                long cutoff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(query.get("beforeDate")).getTime();
                assertTrue(Math.abs(System.currentTimeMillis() - cutoff) < 60_000);
            }
        } finally {
            // The saved zone is restored even when an assertion fails, because the default zone is
            // shared by later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() {
        signIn("Rita", tag);
        HomeActivity_Munish home = home();
        // The rating bar is driven by a full down, move and up sequence at (5,5); the null check
        // after the first tap proves that one gesture starts exactly one store intent.
        Runnable tap = () -> { // a finger down, moving, then up: one store page
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                home.findViewById(R.id.rb_nav_drawer_rating).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
            }
        };
        tap.run();
        assertEquals("market://details?id=" + home.getPackageName(), next(home).getDataString());
        assertNull(next(home));

        // No store app: the https page is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName());
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), handler("com.example.browser"));
        tap.run();
        assertEquals(web, next(home).getData());
    }

    @Test
    public void settingsLogsOutToTheSplashScreen() {
        signIn("Lou", tag);
        HomeActivity_Munish home = home();
        home.findViewById(R.id.rl_nav_drawer_settings).performClick();
        // The settings row logs out: it starts the splash screen, finishes home and clears the
        // loggedIn flag and the token.
        Intent splash = next(home, SplashActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "loggedIn", false));
        assertEquals("", SharedPreferenceHelper.getSharedPreferenceString(context, "userToken", ""));
        // Started again, the splash screen now sends the signed-out user to sign in.
        next(launch(splash), LoginActivity.class);
    }

    @Test
    public void timelineCardsLikeThroughTheServerAndOpenWhatTheyShow() {
        // signIn returns the person's id; Bea posts once with an app nobody has installed, once
        // with an app Ann will have, and once with a link.
        long bea = signIn("Bea", tag);
        long postId = post("Notes are great", "com.example.notes", null);
        post("Chess for all", "com.example.chess", null);
        post("Read this", null, new Gson().fromJson("{\"webURL\":\"http://www.example.com/article\"}", WebLink.class));
        signIn("Ann", tag);
        follow(bea);
        // Chess is added to the installed-apps list, so its card offers Open while notes offers
        // Install.
        InstalledAppsManager.getInstance(context).addApps(context, Collections.singleton(new AppShort("com.example.chess")));

        HomeActivity_Munish home = home();
        View timeline = page(home.getSupportFragmentManager(), R.id.pager, 0);
        waitFor(() -> card(timeline, "Notes are great") != null);
        View notes = card(timeline, "Notes are great");

        // Like, then unlike: the count and heart change and the server follows.
        assertEquals("", text(notes, R.id.tv_post_like_count));
        notes.findViewById(R.id.ib_post_like).performClick();
        // Waiting on the server's isLiked, rather than on the view, proves the click reached the
        // API; the card is looked up again afterwards because the earlier view may no longer be
        // the row on screen.
        waitFor(() -> AppTestSupport.<MirivelResponseWithData<Post>>call(cb -> AppTestSupport.api().getPost(postId, cb)).getData().isLiked());
        notes = card(timeline, "Notes are great");
        assertEquals("1", text(notes, R.id.tv_post_like_count));
        // The heart is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_action_heart, shadowOf(((ImageView) notes.findViewById(R.id.ib_post_like)).getDrawable()).getCreatedFromResId());
        notes.findViewById(R.id.ib_post_like).performClick();
        waitFor(() -> AppTestSupport.<MirivelResponseWithData<Post>>call(cb -> AppTestSupport.api().getPost(postId, cb)).getData().getLikesCount() == 0);
        notes = card(timeline, "Notes are great");
        assertEquals("", text(notes, R.id.tv_post_like_count));

        notes.findViewById(R.id.ll_post_share).performClick();
        // The shared text ends with the post's web address built from its id.
        assertTrue(next(home).getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.appverse.example/webpost?postId=" + postId));
        notes.findViewById(R.id.ib_post_comment).performClick();
        // The comment button, the description, the author's name and the app block each open their
        // own screen, carrying the post id, the post, the person or the app id.
        assertEquals(postId, next(home, Activity_User_Comment.class).getLongExtra("post_id", 0));
        notes.findViewById(R.id.ll_post_description_text_outer).performClick();
        assertEquals(postId, ((Post) next(home).getSerializableExtra("post")).getId());
        notes.findViewById(R.id.tv_post_person_name).performClick();
        assertEquals(bea, ((Person) next(home, Activity_Other_User_Details.class).getSerializableExtra("person")).getId());
        notes.findViewById(R.id.ll_post_app_outer).performClick();
        assertEquals("com.example.notes", next(home, AppInfoActivity.class).getStringExtra("appId"));

        // Install for an app the phone lacks, Open for one it has.
        assertEquals("Install", text(notes, R.id.btn_post_app_install));
        notes.findViewById(R.id.btn_post_app_install).performClick();
        assertEquals("market://details?id=com.example.notes", next(home).getDataString());
        View chess = card(timeline, "Chess for all");
        assertEquals("Open", text(chess, R.id.btn_post_app_install));
        chess.findViewById(R.id.btn_post_app_install).performClick(); // no launcher activity: its store page
        assertEquals("market://details?id=com.example.chess", next(home).getDataString());
        // Registering a launcher activity for the chess package makes Open start that app instead
        // of its store page.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.chess"), handler("com.example.chess"));
        chess.findViewById(R.id.btn_post_app_install).performClick();
        assertEquals("com.example.chess", next(home).getComponent().getPackageName());

        card(timeline, "Read this").findViewById(R.id.ll_weblink).performClick();
        Intent web = next(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/article", web.getDataString());

        // Child 0 is the what's-appening header above the cards, and it leads to
        // CreatePostActivity.
        list(timeline).getChildAt(0).findViewById(R.id.tv_whatsappening).performClick();
        next(home, CreatePostActivity.class);
    }

    @Test
    public void timelinePagesByTwentyIsCachedAndReloadsOnPull() {
        long cal = signIn("Cal", tag);
        // Twenty-one posts are one more than a page of twenty, so Cal's posts alone spill onto a
        // second page.
        for (int i = 1; i <= 21; i++) {
            post("Post " + i, null, null);
        }
        signIn("Dee", tag);
        follow(cal);

        // Dee's feed: her follow, her joining, Cal's 21 posts and his joining (24 rows). The first
        // page holds 20 (newest first) and a loading row.
        View timeline = page(homeTabs(), R.id.pager, 0);
        RecyclerView list = list(timeline);
        // One header, twenty rows and one loading row make 22 items.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 20 + 1);

        // Cal's own activities, paged to their end on his profile, leave the timeline's place alone.
        Person him = AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> AppTestSupport.api().getPersonInfo(cal, cb)).getData();
        AppCompatActivity profile = (AppCompatActivity) launch(
                new Intent(context, Activity_Other_User_Details.class).putExtra("person", him));
        View his = page(profile.getSupportFragmentManager(), R.id.pager, 0);
        // Waiting for Post 1, Cal's oldest post, forces his profile list through to its end.
        waitFor(() -> card(his, "Post 1") != null);

        // Reaching the timeline's end brings its other 4 rows.
        assertNull(card(timeline, "Post 2"));
        // One header plus all 24 rows, and no loading row once nothing is left to load.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 24);
        assertNotNull(card(timeline, "Post 1"));

        // Next start with the server refusing: the cached first page still shows.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "wrong");
        HomeActivity_Munish again = home();
        View cached = page(again.getSupportFragmentManager(), R.id.pager, 0);
        waitFor(() -> ShadowToast.showedToast("Unable to load data"));
        assertNotNull(card(cached, "Post 21"));
        assertEquals(1 + 20, list(cached).getAdapter().getItemCount());

        // Pull to refresh reloads from the server.
        signIn("Cal", tag);
        post("Fresh one", null, null);
        signIn("Dee", tag);
        SwipeRefreshLayout swipe = cached.findViewById(R.id.swipeRefreshLayout);
        try {
            // The private mListener of SwipeRefreshLayout is read by reflection and its onRefresh
            // is called directly, as a pull would; if the field cannot be read the test fails with
            // an AssertionError.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> card(cached, "Fresh one") != null);
        // The refresh indicator is cleared once the reload has finished.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void notificationsListLikesAndCommentsNewestFirstAndOpenThePersonOrThePost() {
        long me = signIn("Nora", tag);
        long postId = post("Nora's pick", null, null);
        long liker = signIn("Lia", tag);
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().likePost(postId, cb));
        PostComment comment = new PostComment();
        comment.setComment("Nice one");
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createPostComment(postId, comment, cb));
        follow(me); // not a reaction to a post: not listed
        signIn("Nora", tag);

        HomeActivity_Munish home = home();
        View tab = page(home.getSupportFragmentManager(), R.id.pager, 2);
        // Only the comment and the like count, newest first, so the comment is row 0.
        waitFor(() -> rows(tab).size() == 2);
        assertEquals(List.of("Lia Test", "commented on", "your post", "Nora's pick " + tag, "just now"),
                rows(tab).get(0));
        assertEquals(List.of("Lia Test", "likes", "your post", "Nora's pick " + tag, "just now"),
                rows(tab).get(1));

        // Clicking the like row opens PostActivity with the post id, while clicking the name
        // inside it opens the liker's profile.
        View row = row(tab, "likes");
        row.performClick();
        assertEquals(postId, next(home, PostActivity.class).getLongExtra("postId", 0));
        row.findViewById(R.id.tv_notication_user).performClick();
        assertEquals(liker, ((Person) next(home, Activity_Other_User_Details.class).getSerializableExtra("person")).getId());
    }

    @Test
    public void notificationsShowTheNoDataViewWhenEmptyAndTheErrorViewWhenTheCallFails() {
        signIn("Ned", tag);
        View empty = page(homeTabs(), R.id.pager, 2);
        // Ned is new and has no notifications, so the no-data view shows and the main layout is
        // gone.
        waitFor(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.main_layout).getVisibility());

        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "wrong");
        // A second home load with the bad token fails, and the error view replaces the main
        // layout.
        View failed = page(homeTabs(), R.id.pager, 2);
        waitFor(() -> failed.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void meTabShowsTheUserAndTheirPostsAppsFollowingsAndFollowers() {
        long friend = signIn("Finn", tag);
        long me = signIn("Mara", tag);
        follow(friend);
        Profile profile = new Profile();
        // Notes is saved as public and weather as private, which decides whether each row offers
        // Hide or Show.
        profile.setProfileApps(new HashSet<>(List.of(new ProfileApp("com.example.notes", true),
                new ProfileApp("com.example.weather", false))));
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().updateProfile(false, profile, cb));
        post("Mara's note", null, null);
        signIn("Fay", tag);
        follow(me);
        signIn("Mara", tag);
        SharedPreferenceHelper.setSharedPreferenceString(context, "userCity", "Porto");

        HomeActivity_Munish home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the Me
        // tab at position 3 is found by that tag once it has been selected.
        Fragment meTab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        View view = meTab.getView();
        // On the Me tab these ids hold the user's name and the city from the userCity preference.
        assertEquals("Mara Test", text(view, R.id.tv_attached_app_name));
        assertEquals("Porto", text(view, R.id.tv_recommended_app_category));
        assertNotNull(((ImageView) view.findViewById(R.id.iv_app_logo)).getDrawable());

        // The Me tab keeps its own pager in its child fragment manager, with activity, apps,
        // following and followers at positions 0 to 3.
        FragmentManager tabs = meTab.getChildFragmentManager();
        View activity = page(tabs, R.id.pager, 0);
        View apps = page(tabs, R.id.pager, 1);
        View following = page(tabs, R.id.pager, 2);
        View followers = page(tabs, R.id.pager, 3);
        // All four pages are waited on together because each one loads on its own.
        waitFor(() -> card(activity, "Mara's note") != null
                && row(following, "Finn Test") != null
                && row(followers, "Fay Test") != null
                && row(apps, "Skycast Weather") != null);

        // A public app offers Hide, a private one Show; Hide makes it private on the server.
        assertTrue(row(apps, "Skycast Weather").findViewById(R.id.tv_app_button_private).isShown());
        View notes = row(apps, "Pocket Notes");
        assertTrue(notes.findViewById(R.id.tv_app_button_public).isShown());
        notes.findViewById(R.id.tv_app_button_public).performClick();
        // The server's getMyApps must report notes as not visible before the row is expected to
        // offer Show.
        waitFor(() -> AppTestSupport.<MirivelResponseWithData<List<App>>>call(cb -> AppTestSupport.api().getMyApps(new HashMap<>(), cb))
                .getData().stream().anyMatch(app -> app.getAppId().equals("com.example.notes") && !app.isVisible()));
        assertTrue(row(apps, "Pocket Notes").findViewById(R.id.tv_app_button_private).isShown());
    }
}
