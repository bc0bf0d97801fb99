/*
 * Exercises the app search screen under Robolectric against the stub backend: typing fills the
 * upper list, the search key fills the extended list that also matches descriptions, and tapping a
 * result finishes the screen with that app. One test routes a single request through a local proxy
 * that holds its reply, to check that a reply for older text cannot overwrite newer results.
 * Another shrinks the page size by reflection so a small catalogue still spans several pages. Row
 * texts come from AppTestSupport.rows, which lays each list out tall enough to show all its rows.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mirivel.appdiscovery.activities.Activity_Search_App;
import com.renladex.response.model.AppDetails;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** App search. */
@RunWith(RobolectricTestRunner.class)
public class AppSearchTest {

    /**
     * Every test signs in under its own address before the screen is built, so the screen's
     * requests carry that person's credentials.
     */
    private static Activity_Search_App open(String email) {
        AppTestSupport.signIn("Searcher", email);
        return Robolectric.buildActivity(Activity_Search_App.class).setup().get();
    }

    @Test
    public void typingListsAppsSearchKeyListsMoreAndTappingReturnsTheApp() {
        Activity_Search_App screen = open("search-main@example.com");
        EditText field = screen.findViewById(R.id.et_post_description);
        RecyclerView upper = screen.findViewById(R.id.rv_search);
        RecyclerView extended = screen.findViewById(R.id.rv_extended_search);

        field.setText("chess");
        assertTrue(upper.isShown());
        // Typing alone triggers the search; waitFor runs the main looper until the single matching
        // row has been bound.
        AppTestSupport.waitFor(() -> upper.getAdapter().getItemCount() == 1 && rows(upper).get(0).contains("Pawnstorm Chess"));

        // the search key searches descriptions too, into the other list
        field.setText("offline");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Pressing the search key hides the upper list and sends the text to the extended list,
        // which here is expected to return more than one row.
        assertFalse(upper.isShown());
        AppTestSupport.waitFor(() -> extended.getAdapter().getItemCount() > 1);
        List<List<String>> found = rows(extended);
        assertTrue(found.toString(), found.contains(Arrays.asList("Trailhead Offline Maps")));

        // The row index in the laid-out list is also the child index, since rows lays all of them
        // out at once.
        int maps = found.indexOf(Arrays.asList("Trailhead Offline Maps"));
        extended.getChildAt(maps).findViewById(R.id.ll_app_search).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picked app comes back as a Serializable AppDetails extra, so the caller reads the
        // app id from it.
        AppDetails picked = (AppDetails) shadow.getResultIntent().getSerializableExtra("activity_result_app");
        assertEquals("com.example.maps", picked.getAppId());
    }

    @Test
    public void aLateReplyForEarlierTextIsDropped() throws Exception {
        Activity_Search_App screen = open("search-late@example.com");
        EditText field = screen.findViewById(R.id.et_post_description);
        RecyclerView upper = screen.findViewById(R.id.rv_search);
        // a slow way to the backend, whose reply waits until let through
        CountDownLatch letThrough = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, read back below to build the endpoint.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The proxy forwards the path and the two sign-in headers to the stub backend, so the
            // reply is a real one for the same person.
            URLConnection backend = new URL(AppTestSupport.server().url() + exchange.getRequestURI()).openConnection();
            backend.setRequestProperty("Email-Id", exchange.getRequestHeaders().getFirst("Email-Id"));
            backend.setRequestProperty("Access-Token", exchange.getRequestHeaders().getFirst("Access-Token"));
            // The backend reply is read in full before waiting, so only its delivery to the app is
            // held back, not the search itself.
            byte[] reply = backend.getInputStream().readAllBytes();
            // The handler thread blocks here until the latch opens, which is what makes the reply
            // for "c" arrive after the one for "chess".
            try {
                letThrough.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        slow.start();
        try {
            // Only the next request, for "c", is sent to the proxy.
            System.setProperty("api.endpoint", "http://127.0.0.1:" + slow.getAddress().getPort());
            field.setText("c");
            // Resetting the endpoint to the stub backend makes the "chess" request bypass the
            // proxy and answer first.
            AppTestSupport.server(); // later requests go straight to the backend
            field.setText("chess");
            AppTestSupport.waitFor(() -> upper.getAdapter().getItemCount() == 1 && rows(upper).get(0).contains("Pawnstorm Chess"));
            letThrough.countDown();
            // Half a second of looper time gives the held reply for "c" a chance to arrive and be
            // bound before the list is checked.
            long end = System.currentTimeMillis() + 500;
            AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
            // Still one chess row means the late reply for the earlier text was dropped.
            assertEquals(1, upper.getAdapter().getItemCount());
            assertTrue(rows(upper).get(0).contains("Pawnstorm Chess"));
        } finally {
            // Opening the latch again frees the handler thread if an assertion failed before the
            // first countDown; then the endpoint goes back to the stub backend and the proxy stops
            // without delay.
            letThrough.countDown();
            AppTestSupport.server();
            slow.stop(0);
        }
    }

    @Test
    public void nothingFoundShowsTheNoResultsRowInBothLists() {
        Activity_Search_App screen = open("search-none@example.com");
        EditText field = screen.findViewById(R.id.et_post_description);
        RecyclerView upper = screen.findViewById(R.id.rv_search);
        RecyclerView extended = screen.findViewById(R.id.rv_extended_search);

        // A string that matches no app must give the single "No apps found" row, first in the
        // upper list and again in the extended list after the search key.
        field.setText("qqzzxx");
        AppTestSupport.waitFor(() -> rows(upper).size() == 1 && rows(upper).get(0).contains("No apps found"));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> rows(extended).size() == 1 && rows(extended).get(0).contains("No apps found"));
    }

    @Test
    public void eachPageAsksForOneMoreThanItShowsAndTheNextPagesFollow() throws Exception {
        Activity_Search_App screen = open("search-pages@example.com");
        // NUM1 is private, so reflection sets it on this screen instance before any search starts.
        Field num = Activity_Search_App.class.getDeclaredField("NUM1");
        num.setAccessible(true);
        num.setInt(screen, 4); // the catalogue is smaller than a page of 20
        EditText field = screen.findViewById(R.id.et_post_description);
        RecyclerView upper = screen.findViewById(R.id.rv_search);

        // 10 of the 16 names hold an "o": pages of 4 (asking for 5) follow one another as the
        // list is scrolled to its end, until a short page ends it without a loading row
        field.setText("o");
        // Each pass scrolls far down so the list reaches its end and asks for the next page. With
        // 10 matches, pages of 4 asking for 5: offsets 0 and 4 each get 5 and show 4, offset 8
        // gets 2, fewer than asked, so loading stops at 10 rows with no loading row.
        AppTestSupport.waitFor(() -> {
            upper.scrollBy(0, 5000);
            // Requiring both the adapter count and the laid-out rows to equal 10 rules out a
            // trailing loading row being counted.
            return upper.getAdapter().getItemCount() == 10 && rows(upper).size() == 10;
        });
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(upper)) {
            names.addAll(row);
        }
        // The flattened row texts must come in the order the pages arrived, with no app repeated
        // or skipped across page edges.
        assertEquals(Arrays.asList("Pocket Notes", "Pawnstorm Chess", "Coinjar Budget", "Tunebox Player",
                "Lumen Photo Editor", "Wordbridge Translator", "Castaway Podcasts", "Trailhead Offline Maps",
                "Morning Brief News", "Stillpoint Meditation"), names);
    }
}
