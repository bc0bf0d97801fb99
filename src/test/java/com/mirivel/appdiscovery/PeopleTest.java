/*
 * Exercises the people features against the server: the profiles tab on the home screen and its
 * "view all" list, another user's profile screen, the list of people who liked a post, and
 * notification paging. Each test signs in several accounts with a tag unique to the test instance,
 * sets up follows and posts through the API as one account, then signs in as the account whose
 * screens are checked. Rows are found by their shown text, buttons are checked by the drawable
 * resource they were created from, and follows are read back from the server with followings.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.follow;
import static com.mirivel.appdiscovery.AppTestSupport.launch;
import static com.mirivel.appdiscovery.AppTestSupport.page;
import static com.mirivel.appdiscovery.AppTestSupport.signIn;
import static com.mirivel.appdiscovery.AppTestSupport.texts;
import static com.mirivel.appdiscovery.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_View_All_People;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.PostLikesActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profiles tab and "view all", another user's profile, post likers and notification paging. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance and passed to signIn and into post texts, so lookups match only
     * accounts and posts made by this run.
     */
    private final long tag = System.nanoTime();

    /**
     * Returns the ids of the people personId follows, in the order the server lists them.
     */
    private List<Long> followings(long personId) {
        return AppTestSupport.<MirivelResponseWithData<List<Person>>>call(cb -> AppTestSupport.api().getPersonFollowings(personId, new HashMap<>(), cb))
                .getData().stream().map(Person::getId).collect(Collectors.toList());
    }

    /** Lets answers already on their way reach the screen. */
    private static void settle() {
        // Keeps polling through waitFor until 300 ms of wall time have passed, so answers already
        // in flight can arrive before the next assertion.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int icon(View button) {
        // Returns the resource id the button's drawable was created from; a view that is not an
        // ImageView throws ClassCastException.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** The row showing the text; a list is first laid out tall enough for all its rows. */
    private static View row(ViewGroup rows, String text) {
        if (rows instanceof RecyclerView) {
            // A RecyclerView only has child views for the rows it has laid out, so it is laid out
            // first to give every row a view.
            AppTestSupport.rows((RecyclerView) rows);
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches a child whose collected texts include this exact string, and returns the
            // first match or null.
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static RecyclerView list(View page) {
        // Notification-style pages and timeline pages use different list ids, so the notification
        // id is tried first.
        return page.findViewById(page.findViewById(R.id.rv_notification_list) != null ? R.id.rv_notification_list : R.id.rv_timeline_list);
    }

    private FragmentManager children(FragmentManager fragments, int pagerId, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pagerId>:<position>", so this
        // finds the page at that position, which must already exist, and returns its child
        // manager.
        return fragments.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getChildFragmentManager();
    }

    @Test
    public void profilesTabRowsFollowAndUnfollowAndViewAllOpensAPagedList() {
        long pia = signIn("Pia", tag);
        long quinn = signIn("Quinn", tag);
        long me = signIn("Vic", tag);
        follow(pia);
        signIn("Quinn", tag);
        // One account follows the signed-in account, and the signed-in account follows one other,
        // which leaves exactly one friend row.
        follow(me); // Quinn follows Vic, so Quinn heads Vic's "you may know"
        signIn("Vic", tag);

        HomeActivity_Munish home = Robolectric.buildActivity(HomeActivity_Munish.class).setup().get();
        // The profiles tab is page 1 of the home pager.
        View tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        ViewGroup friends = tab.findViewById(R.id.hsv_people_friends);
        ViewGroup popular = tab.findViewById(R.id.hsv_people_popular);
        ViewGroup mayKnow = tab.findViewById(R.id.hsv_people_games);
        waitFor(() -> friends.getChildCount() == 1 && popular.getChildCount() > 0 && mayKnow.getChildCount() > 0);
        assertNotNull(row(mayKnow, "Quinn\nTest"));

        // Unfollow Pia, follow her again, and unfollow once more with the id the follow returned.
        Supplier<View> piaButton = () -> row(friends, "Pia\nTest").findViewById(R.id.ib_btn_follow);
        // A followed person's button shows the following icon, and each click flips it only once
        // the server has answered.
        assertEquals(R.drawable.ic_action_following, icon(piaButton.get()));
        piaButton.get().performClick();
        waitFor(() -> icon(piaButton.get()) == R.drawable.ic_action_follow);
        assertTrue(followings(me).isEmpty());
        piaButton.get().performClick();
        waitFor(() -> icon(piaButton.get()) == R.drawable.ic_action_following);
        assertEquals(List.of(pia), followings(me));
        // Unfollowing in one row and following in another before either answer keeps each row's people.
        piaButton.get().performClick();
        row(mayKnow, "Quinn\nTest").findViewById(R.id.ib_btn_follow).performClick();
        waitFor(() -> followings(me).equals(List.of(quinn)));
        settle();
        assertEquals(R.drawable.ic_action_follow, icon(piaButton.get()));
        assertEquals(R.drawable.ic_action_following, icon(row(mayKnow, "Quinn\nTest").findViewById(R.id.ib_btn_follow)));

        // "View all" of the first row: the Friends list, whose rows follow and unfollow too.
        tab.findViewById(R.id.tv_view_all_friends).performClick();
        // The view-all screen is started from the recorded intent, and its rows show the name on
        // one line, unlike the tab rows.
        Activity all = launch(shadowOf(home).getNextStartedActivity());
        assertTrue(all instanceof Activity_View_All_People);
        assertEquals("Friends", all.getTitle().toString());
        RecyclerView list = all.findViewById(R.id.rv_notification_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, "Quinn Test") != null);
        row(list, "Quinn Test").findViewById(R.id.ib_btn_follow).performClick();
        // The view-all rows use a different follow icon resource from the tab rows.
        waitFor(() -> icon(row(list, "Quinn Test").findViewById(R.id.ib_btn_follow)) == R.drawable.ic_action_button_follow);
        assertTrue(followings(me).isEmpty());

        // Made again (say, on turning the phone), the screen keeps its one list.
        assertEquals(1, Robolectric.buildActivity(Activity_View_All_People.class, all.getIntent()).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anotherUsersProfileFollowsThroughTheServerAndShowsTheirTabs() {
        long pia = signIn("Pia", tag);
        long olga = signIn("Olga", tag);
        follow(pia);
        Profile profile = new Profile();
        // The viewed account lists notes and chess as true and weather as false, while the viewer
        // lists only notes, so "different" should show chess and "mutual" notes.
        profile.setProfileApps(new HashSet<>(List.of(new ProfileApp("com.example.notes", true),
                new ProfileApp("com.example.chess", true),
                new ProfileApp("com.example.weather", false))));
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().updateProfile(false, profile, cb));
        Post post = new Post();
        post.setDescription("Olga says hi " + tag);
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createPost(post, cb));
        long me = signIn("Vic", tag);
        Profile mine = new Profile();
        mine.setProfileApps(new HashSet<>(List.of(new ProfileApp("com.example.notes", true))));
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().updateProfile(false, mine, cb));
        Person person = AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> AppTestSupport.api().getPersonInfo(olga, cb)).getData();

        AppCompatActivity screen = (AppCompatActivity) launch(
                new Intent(context, Activity_Other_User_Details.class).putExtra("person", person));
        assertEquals("Olga Test", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        View button = screen.findViewById(R.id.ib_follow);
        // The follow button stays hidden until the screen knows the follow state.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_action_follow_white, icon(button));

        // The button follows, then unfollows with the follow-map id the follow returned.
        button.performClick();
        waitFor(() -> followings(me).equals(List.of(olga)));
        settle();
        assertEquals(R.drawable.ic_action_following_white, icon(button));
        // The menu title follows the button, so selecting the item after a follow unfollows.
        assertEquals("Following", shadowOf(screen).getOptionsMenu().getItem(0).getTitle().toString()); // so the menu item unfollows
        button.performClick();
        waitFor(() -> followings(me).isEmpty());
        assertEquals(R.drawable.ic_action_follow_white, icon(button));

        // The menu item follows and unfollows too; a refused call puts it back and says so.
        MenuItem item = shadowOf(screen).getOptionsMenu().getItem(0);
        assertEquals("Follow", item.getTitle().toString());
        screen.onOptionsItemSelected(item);
        waitFor(() -> followings(me).equals(List.of(olga)));
        settle();
        assertEquals("Following", item.getTitle().toString());
        screen.onOptionsItemSelected(item);
        waitFor(() -> followings(me).isEmpty());
        settle();
        // A token the server refuses makes the next toggle fail.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "wrong");
        screen.onOptionsItemSelected(item);
        waitFor(() -> "Something went wrong! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", item.getTitle().toString());
        // After the refusal both the menu title and the button icon go back to not-following, and
        // the button uses its non-white icon.
        assertEquals(R.drawable.ic_action_follow, icon(button));
        // Signing in again restores a valid token, so the toggle works once more.
        signIn("Vic", tag);
        screen.onOptionsItemSelected(item);
        waitFor(() -> followings(me).equals(List.of(olga)));

        FragmentManager tabs = screen.getSupportFragmentManager();
        ViewPager pager = screen.findViewById(R.id.pager);
        // Page 0 is the activity tab, and page 1 holds a nested pager whose pages 0 and 1 are the
        // different and mutual app lists.
        View activity = page(tabs, R.id.pager, 0);
        waitFor(() -> row(list(activity), "Olga says hi " + tag) != null);
        View different = page(children(tabs, R.id.pager, 1), R.id.pager_user_apps, 0);
        View mutual = page(children(tabs, R.id.pager, 1), R.id.pager_user_apps, 1);
        waitFor(() -> row(list(different), "Pawnstorm Chess") != null && row(list(mutual), "Pocket Notes") != null);
        assertEquals(1, list(different).getAdapter().getItemCount());
        assertEquals(1, list(mutual).getAdapter().getItemCount());
        // Moving to page 3 makes the pager create pages 2 and 3, the following and followers
        // lists, before they are looked up.
        pager.setCurrentItem(3);
        View following = page(tabs, R.id.pager, 2);
        View followers = page(tabs, R.id.pager, 3);
        waitFor(() -> row(list(following), "Pia Test") != null && row(list(followers), "Vic Test") != null);
    }

    @Test
    public void postLikersAndTheOwnersNotificationsArePagedByTwenty() {
        signIn("Pat", tag);
        Post post = new Post();
        post.setDescription("Like me " + tag);
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createPost(post, cb));
        long postId = AppTestSupport.<MirivelResponseWithData<List<PostEvent>>>call(cb -> AppTestSupport.api().getMyActivities(new HashMap<>(), cb))
                .getData().get(0).getPost().getId();
        // Twenty-one likers, one more than a page, so a second page is needed.
        for (int i = 1; i <= 21; i++) {
            signIn("Liker" + i, tag);
            AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().likePost(postId, cb));
        }

        Activity likes = launch(new Intent(context, PostLikesActivity.class).putExtra("postId", postId));
        RecyclerView list = likes.findViewById(R.id.rv_notification_list);
        waitFor(() -> row(list, "Liker21 Test") != null);
        // The first page shows twenty likers newest first plus a loading row, so the oldest liker
        // is not shown yet.
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // 20 likers, newest first, and a loading row
        assertEquals(null, row(list, "Liker1 Test"));
        // Scrolling far past the end reaches the last row and loads the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> row(list, "Liker1 Test") != null);
        assertEquals(21, list.getAdapter().getItemCount()); // no loading row left

        // Pat's notifications page the same way, each page once however often the end is reached.
        signIn("Pat", tag);
        // The notifications tab is page 2 of the home pager.
        RecyclerView events = list(page(Robolectric.buildActivity(HomeActivity_Munish.class).setup().get()
                .getSupportFragmentManager(), R.id.pager, 2));
        waitFor(() -> events.getAdapter().getItemCount() == 20 + 1);
        // Reaching the end three times must still load the second page only once, leaving 20 plus
        // 1 rows and no loading row.
        events.scrollBy(0, 100000);
        events.scrollBy(0, -1);
        events.scrollBy(0, 1);
        waitFor(() -> row(events, "Liker1 Test") != null);
        settle();
        assertEquals(21, events.getAdapter().getItemCount());
    }
}
