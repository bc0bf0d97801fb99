/*
 * Covers commenting on a post and the post detail screen, driving activities in Robolectric
 * against the server through the API helpers. Each test signs in, creates a post with share, opens
 * the screen with an intent carrying either a post id or the whole post, and waits until the
 * comment list has a given number of rows before reading them. Menus are read by passing a fresh
 * MenuBuilder to the screen's own onCreateOptionsMenu, and server state is checked by fetching the
 * post again.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.Activity_User_Comment;
import com.mirivel.appdiscovery.activities.AppInfoActivity;
import com.mirivel.appdiscovery.activities.CreatePostActivity;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.activities.PostLikesActivity;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostComment;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;

/** Commenting on a post and the post detail. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Shares a post as the signed-in person and answers it as the server holds it. */
    private static Post share(String description, String appId) {
        // Creates the post, then takes the first event of timeline page 0 (size 5), which assumes
        // the new post is listed first.
        Post draft = new Post();
        draft.setDescription(description);
        draft.setAppId(appId);
        AppTestSupport.<MirivelResponse>call(cb -> api().createPost(draft, cb));
        return AppTestSupport.<MirivelResponseWithData<List<PostEvent>>>call(cb -> api().get_timeline(Retrofit_Request.get_timeline(0, 5), cb))
                .getData().get(0).getPost();
    }

    private static Post serverPost(long id) {
        return AppTestSupport.<MirivelResponseWithData<Post>>call(cb -> api().getPost(id, cb)).getData();
    }

    /**
     * setup runs create, start and resume, so the screen is live when it is returned.
     */
    private static PostActivity open(Intent intent) {
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    /** The shown texts of each row of the post list once it has the given number of rows. */
    private static List<List<String>> rows(PostActivity screen, int count) {
        // Row 0 is the post itself and the rows after it are comments, so a post with n comments
        // waits for n + 1 rows.
        RecyclerView list = screen.findViewById(R.id.rv_post_comments);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        return AppTestSupport.rows(list);
    }

    /** The ids of the options menu items the screen builds for its post. */
    private static List<Integer> menu(PostActivity screen) {
        // A fresh MenuBuilder is a real Menu that the screen can fill without a toolbar, and the
        // item ids are read in the order they were added.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private static void select(PostActivity screen, int id) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        // findItem returns null when the screen did not add the item for this post.
        screen.onOptionsItemSelected(menu.findItem(id));
    }

    @Test
    public void commentWithAnAppShowsOnThePost() {
        AppTestSupport.signIn("Olga", "olga-comment@example.com");
        Post post = share("Which notes app?", null);

        Intent intent = new Intent(app(), Activity_User_Comment.class).putExtra("post_id", post.getId());
        Activity_User_Comment screen = Robolectric.buildActivity(Activity_User_Comment.class, intent).setup().get();
        // Posting with an empty description only shows a toast.
        screen.findViewById(R.id.btn_post_post).performClick();
        assertEquals("Whats Appening?", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_post_add_app).performClick();
        // Add-app starts a search for a result; the test returns app details under
        // "activity_result_app" instead of running the search.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        AppDetails notes = new AppDetails();
        notes.setAppId("com.example.notes");
        notes.setName("Pocket Notes");
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("activity_result_app", notes));
        assertTrue(screen.findViewById(R.id.ll_app_attached).isShown());
        ((EditText) screen.findViewById(R.id.et_post_description)).setText("Try this one");
        // A refused token makes the post fail with a toast, and the screen must stay open.
        SharedPreferenceHelper.setSharedPreferenceString(app(), "userToken", "wrong"); // refused: says so and stays
        screen.findViewById(R.id.btn_post_post).performClick();
        AppTestSupport.waitFor(() -> "Something went wrong! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        AppTestSupport.signIn("Olga", "olga-comment@example.com");
        screen.findViewById(R.id.btn_post_post).performClick();
        AppTestSupport.waitFor(screen::isFinishing);

        // Clearing toasts here makes the final null check show that opening the detail raised no
        // error toast.
        ShadowToast.reset();
        PostActivity detail = open(new Intent(app(), PostActivity.class).putExtra("postId", post.getId()));
        RecyclerView list = detail.findViewById(R.id.rv_post_comments);
        // The comment count is not fixed in advance, so the current row count is read each time;
        // row 1 is the first comment.
        AppTestSupport.waitFor(() -> rows(detail, list.getAdapter().getItemCount()).toString().contains("Try this one"));
        List<String> comment = rows(detail, list.getAdapter().getItemCount()).get(1);
        assertTrue(comment.toString(), comment.contains("Try this one") && comment.contains("Pocket Notes")
                && comment.contains("Olga Test"));
        assertNull(ShadowToast.getTextOfLatestToast()); // the list waited for the post before asking for comments
    }

    @Test
    public void deepLinkShowsThePostWithCommentsByPagesAndTheOwnerEditsOrDeletes() {
        AppTestSupport.signIn("Owen", "owen-detail@example.com");
        Post post = share("Twenty-one replies please", null);
        for (int i = 1; i <= 21; i++) {
            PostComment c = new PostComment();
            c.setComment("reply " + i);
            AppTestSupport.<MirivelResponse>call(cb -> api().createPostComment(post.getId(), c, cb));
        }

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appverse.example/webpost?postId=" + post.getId()));
        // Resolving the link through the manifest checks that the http link filter leads to the
        // post screen, and setClassName then lets Robolectric start it.
        android.content.pm.ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(PostActivity.class.getName(), target.activityInfo.name);
        PostActivity screen = open(link.setClassName(app(), target.activityInfo.name));
        // a page of 20 asks for 21; the rest follows as the list shows its end
        AppTestSupport.waitFor(() -> rows(screen, 22).get(21).contains("reply 1"));
        List<List<String>> rows = rows(screen, 22);
        assertTrue(rows.get(0).contains("Twenty-one replies please"));
        assertTrue(rows.get(1).contains("reply 21"));

        // The owner of a shared post gets edit and delete, in that order.
        assertEquals(List.of(R.id.edit_post, R.id.delete_post), menu(screen));
        select(screen, R.id.edit_post);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(post.getId(), ((Post) edit.getSerializableExtra("post")).getId());

        // Cleared first, so the later check shows the delete set it.
        ConstantFields.isReloadTimeline = false;
        select(screen, R.id.delete_post);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(screen::isFinishing);
        assertEquals("Post deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(ConstantFields.isReloadTimeline);
        assertEquals(HomeActivity_Munish.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The call helper reports the failed fetch as an AssertionError caused by a RetrofitError,
        // and its 404 status shows the post is gone.
        AssertionError gone = assertThrows(AssertionError.class, () -> serverPost(post.getId()));
        assertEquals(404, ((RetrofitError) gone.getCause()).getResponse().getStatus());
    }

    @Test
    public void othersFlagAPostOnceAndAppInstallPostsHaveTheirOwnMenus() {
        AppTestSupport.signIn("Ivy", "ivy-owner@example.com");
        Post shared = share("Flag me if you dare", null);
        Profile profile = new Profile();
        profile.setProfileApps(Collections.singleton(new ProfileApp("com.example.puzzle", true)));
        // Updating the profile with true creates an APPINSTALLED post, which then heads the
        // timeline.
        AppTestSupport.<MirivelResponse>call(cb -> api().updateProfile(true, profile, cb));
        Post installed = AppTestSupport.<MirivelResponseWithData<List<PostEvent>>>call(
                cb -> api().get_timeline(Retrofit_Request.get_timeline(0, 5), cb)).getData().get(0).getPost();
        assertEquals("APPINSTALLED", installed.getPostType());
        // On an app-install post the owner is offered only delete, and anyone else gets no menu.
        assertEquals(List.of(R.id.delete_post), menu(open(new Intent(app(), PostActivity.class).putExtra("post", installed))));

        AppTestSupport.signIn("Finn", "finn-flagger@example.com");
        assertEquals(List.of(), menu(open(new Intent(app(), PostActivity.class).putExtra("post", installed))));
        PostActivity screen = open(new Intent(app(), PostActivity.class).putExtra("post", shared));
        assertEquals(List.of(R.id.flag_post), menu(screen));
        // The first flag succeeds and the second is answered as already flagged; keeping the
        // earlier dialog lets the wait detect the new reasons dialog.
        for (String expected : new String[] {"Post has been flagged", "Post already flagged"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            select(screen, R.id.flag_post);
            AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(reasons.getListView().getAdapter().getCount() > 0);
            // Picks the first reason in the list.
            reasons.getListView().performItemClick(null, 0, 0);
            AppTestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void likeCommentShareLikersAppAndPersonLinksOnThePost() {
        long owner = AppTestSupport.signIn("Lou", "lou-actions@example.com");
        Post post = share("Look at this app", "com.example.notes");
        PostActivity screen = open(new Intent(app(), PostActivity.class).putExtra("post", post));
        // Named card but holds the comment list, so findViewById searches the post's row inside
        // it.
        View card = screen.findViewById(R.id.rv_post_comments);
        // Waits for the single row, the post itself, so its buttons exist.
        rows(screen, 1);

        card.findViewById(R.id.ib_post_like).performClick();
        AppTestSupport.waitFor(() -> serverPost(post.getId()).isLiked());
        assertEquals(1, serverPost(post.getId()).getLikesCount());
        // After the like the row is laid out again so the like-count view can be clicked.
        rows(screen, 1);
        card.findViewById(R.id.ll_post_like_count).performClick();
        assertEquals(PostLikesActivity.class.getName(), next(screen).getComponent().getClassName());
        card.findViewById(R.id.ib_post_like).performClick();
        AppTestSupport.waitFor(() -> !serverPost(post.getId()).isLiked());

        card.findViewById(R.id.ib_post_comment).performClick();
        Intent comment = next(screen);
        assertEquals(Activity_User_Comment.class.getName(), comment.getComponent().getClassName());
        assertEquals(post.getId(), comment.getLongExtra("post_id", 0));

        card.findViewById(R.id.ib_post_share).performClick();
        Intent share = next(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the link to this post's web page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.appverse.example/webpost?postId=" + post.getId()));

        card.findViewById(R.id.ll_post_app_outer).performClick();
        Intent info = next(screen);
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("com.example.notes", info.getStringExtra("appId"));

        card.findViewById(R.id.tv_post_person_name).performClick();
        Intent person = next(screen);
        assertEquals(Activity_Other_User_Details.class.getName(), person.getComponent().getClassName());
        assertEquals(owner, ((Person) person.getSerializableExtra("person")).getId());
    }

    /**
     * Pops the next recorded start, so each call sees the one made since the previous call.
     */
    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
