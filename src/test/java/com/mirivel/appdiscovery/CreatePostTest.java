/*
 * Drives CreatePostActivity under Robolectric against the live API reached through AppTestSupport.
 * It checks that a post without text is refused, that a post can carry an app picked from the
 * search screen, that one link preview is fetched from a local HttpServer, that starting with a
 * post edits it, and that shared text fills the description. The screen tests sign in, open the
 * screen through open, act on its views, wait for it to finish and then read the stored post back
 * with newestTimelinePost. The link test changes JVM-wide proxy properties and restores them in
 * its finally block, so later tests do not route HTTP through a stopped server.
 */
package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirivel.appdiscovery.activities.Activity_Search_App;
import com.mirivel.appdiscovery.activities.CreatePostActivity;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.WebLink;
import com.renladex.api.Retrofit_Request;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

/** Creating or editing a post. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the first timeline page (offset 0, five items) and returns its first event's post,
     * relying on the just-made post heading the feed; an empty feed makes get(0) throw instead of
     * returning null.
     */
    private static Post newestTimelinePost() {
        MirivelResponseWithData<List<PostEvent>> feed = AppTestSupport.call(cb -> AppTestSupport.api()
                .get_timeline(Retrofit_Request.get_timeline(0, 5), cb));
        return feed.getData().get(0).getPost();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and their
     * listeners are bound before the test clicks.
     */
    private static CreatePostActivity open(Intent intent) {
        return Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
    }

    @Test
    public void postWithAttachedAppHeadsTheTimelineAndEmptyTextIsRefused() {
        AppTestSupport.signIn("Cara", "cara-create@example.com");
        CreatePostActivity screen = open(new Intent(app(), CreatePostActivity.class));
        EditText text = screen.findViewById(R.id.et_post_description);

        // The description is still empty here, so Post only shows the prompt toast and the screen
        // stays open.
        screen.findViewById(R.id.btn_post_post).performClick();
        assertEquals("Whats Appening?", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_post_add_app).performClick();
        // The add-app button starts the search screen for a result; the test keeps that intent so
        // it can answer it below.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Search_App.class.getName(), search.getComponent().getClassName());
        // A real AppDetails found by searching the server is what gets handed back under the
        // "activity_result_app" key, so the screen binds genuine name and logo data.
        AppDetails chess = AppTestSupport.call((Callback<MirivelResponseWithData<List<AppDetails>>> cb) -> AppTestSupport.api()
                .searchApps("pawnstorm", 0, 21, cb)).getData().get(0);
        // Delivering RESULT_OK as if the search screen had returned is what makes the attached-app
        // card appear with its name and logo.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("activity_result_app", chess));
        View attached = screen.findViewById(R.id.ll_app_attached);
        assertTrue(attached.isShown());
        assertEquals("Pawnstorm Chess", ((TextView) screen.findViewById(R.id.tv_attached_app_name)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_app_logo)).getDrawable());

        // removing detaches it, picking again attaches it
        screen.findViewById(R.id.ib_remove).performClick();
        assertFalse(attached.isShown());
        // The same result is delivered a second time to show that an app can be attached again
        // after ib_remove detached it.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("activity_result_app", chess));
        assertTrue(attached.isShown());

        text.setText("My favourite chess app");
        screen.findViewById(R.id.btn_post_post).performClick();
        // Posting is asynchronous and the screen finishes only after the server has answered, so
        // waiting on isFinishing puts the timeline read after the post exists.
        AppTestSupport.waitFor(screen::isFinishing);
        Post top = newestTimelinePost();
        assertEquals("My favourite chess app", top.getDescription());
        assertEquals("com.example.chess", top.getApp().getAppId());
    }

    @Test
    public void linkInTextBringsOnePreviewWhichCanBeRemoved() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back for the proxy
        // setting.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every page echoes its request path into og:title, so the test can tell which link was
        // previewed; the og:type of video.other goes with the play image the test expects to see.
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String html = "<html><head><title>plain</title>"
                    + "<meta property=\"og:title\" content=\"Title of " + path + "\">"
                    + "<meta property=\"og:site_name\" content=\"Clip Site\">"
                    + "<meta property=\"og:image\" content=\"/still.png\">"
                    + "<meta property=\"og:type\" content=\"video.other\"></head></html>";
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The response length is the exact byte count of the UTF-8 body, so the client reads
            // the whole page and nothing more.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        site.start();
        // The link pattern takes no port, so the page is named by a plain host that the server's
        // fetch reaches through this site acting as its HTTP proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        try {
            String base = "http://clips.example";
            AppTestSupport.signIn("Lena", "lena-link@example.com");
            CreatePostActivity screen = open(new Intent(app(), CreatePostActivity.class));
            EditText text = screen.findViewById(R.id.et_post_description);
            View preview = screen.findViewById(R.id.ll_weblink);
            TextView title = screen.findViewById(R.id.tv_weblink_title);

            // Typing text that holds a link starts a fetch, and the preview is shown only after
            // the page comes back through the proxy.
            text.setText("Watch " + base + "/first now");
            AppTestSupport.waitFor(preview::isShown);
            assertEquals("Title of /first", title.getText().toString());
            assertEquals("Clip Site", ((TextView) screen.findViewById(R.id.tv_weblink_sitename)).getText().toString());
            assertTrue(screen.findViewById(R.id.iv_weblink_image_play).isShown());

            // a second link does not replace the preview: one per post
            text.append(" and " + base + "/second ");
            // The loading view staying hidden shows that the second link started no fetch, and the
            // title still names /first.
            assertFalse(screen.findViewById(R.id.ll_weblink_loading).isShown());
            assertEquals("Title of /first", title.getText().toString());

            // removing drops it; the next word scans the text again
            screen.findViewById(R.id.ib_weblink_remove).performClick();
            assertFalse(preview.isShown());
            // With the preview removed, appending a word makes the screen scan the text again, and
            // it finds a link once more.
            text.append(" too");
            AppTestSupport.waitFor(preview::isShown);
            screen.findViewById(R.id.btn_post_post).performClick();
            AppTestSupport.waitFor(screen::isFinishing);
            Post top = newestTimelinePost();
            assertTrue(top.getDescription().startsWith("Watch "));
            // Only the prefix is checked, because which of the two links the rescan picks is not
            // asserted.
            assertTrue(top.getWebLink().getTitle().startsWith("Title of /"));
            assertEquals("Clip Site", top.getWebLink().getSiteName());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            site.stop(0);
        }
    }

    @Test
    public void urlPatternAcceptsLinksAndDomainsOnly() {
        // The pattern is used with find, so a match anywhere in the string counts; schemeless
        // domains must match, while plain words, the empty string, a scheme without a host and a
        // one-slash ftp form must not.
        Pattern p = Pattern.compile(CreatePostActivity.URL_REGEX);
        for (String link : new String[] {"http://a-b.example/x?y=1", "https://news.example", "www.example.com", "example.org/page"}) {
            assertTrue(link, p.matcher(link).find());
        }
        for (String word : new String[] {"hello", "", "http://", "ftp:/x.y"}) {
            assertFalse(word, p.matcher(word).find());
        }
    }

    @Test
    public void startedWithAPostItEditsThatPost() {
        AppTestSupport.signIn("Eddie", "eddie-edit@example.com");
        // The post is seeded straight through the API with a web link built from JSON, so the edit
        // has a link that it must keep.
        Post draft = new Post();
        draft.setDescription("First words");
        draft.setWebLink(new Gson().fromJson("{\"url\": \"http://clips.example/first\", \"title\": \"A clip\"}", WebLink.class));
        AppTestSupport.call((Callback<MirivelResponse> cb) -> AppTestSupport.api().createPost(draft, cb));
        Post mine = newestTimelinePost();

        // The fetched post passed under the "post" extra puts the screen in edit mode, which fills
        // in the stored description.
        CreatePostActivity screen = open(new Intent(app(), CreatePostActivity.class).putExtra("post", mine));
        EditText text = screen.findViewById(R.id.et_post_description);
        assertEquals("First words", text.getText().toString());
        text.setText("Better words");
        // With the token replaced the server rejects the update, the generic error toast appears
        // and the edited text stays for the retry.
        SharedPreferenceHelper.setSharedPreferenceString(app(), "userToken", "wrong"); // refused: the screen stays
        screen.findViewById(R.id.btn_post_post).performClick();
        AppTestSupport.waitFor(() -> "Something went wrong! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Signing in again restores a valid token, so the second click on Post goes through.
        AppTestSupport.signIn("Eddie", "eddie-edit@example.com");
        screen.findViewById(R.id.btn_post_post).performClick();
        AppTestSupport.waitFor(screen::isFinishing);

        Post top = newestTimelinePost();
        // The same id shows that the existing post was updated rather than a new one created, and
        // its link title survived the edit.
        assertEquals(mine.getId(), top.getId());
        assertEquals("Better words", top.getDescription());
        assertEquals("A clip", top.getWebLink().getTitle());
    }

    @Test
    public void textSharedInFillsTheDescriptionAndPostingOpensHome() {
        AppTestSupport.signIn("Sam", "sam-share@example.com");
        // ACTION_SEND with text/plain imitates a share from another app; EXTRA_TEXT is what fills
        // the description.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app(), CreatePostActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared from elsewhere");
        CreatePostActivity screen = open(share);
        assertEquals("Shared from elsewhere", ((EditText) screen.findViewById(R.id.et_post_description)).getText().toString());

        screen.findViewById(R.id.btn_post_post).performClick();
        AppTestSupport.waitFor(screen::isFinishing);
        // A post begun from a share also starts HomeActivity_Munish as the screen finishes.
        assertEquals(HomeActivity_Munish.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Shared from elsewhere", newestTimelinePost().getDescription());
    }
}
