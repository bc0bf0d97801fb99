/*
 * Checks that a push message handed to MyGcmListenerService posts exactly one system notification
 * whose text depends on the message type and whose tap opens the matching screen. push builds the
 * Intent the push service would deliver and runs the service under Robolectric. posted then polls
 * the shadow notification manager, checks title and text, and unwraps the tap PendingIntent into
 * the Intent it would launch. clear must run before each push so the single-notification check
 * counts only the current one. settle drains background and main-thread work so a test can assert
 * that nothing was posted.
 */
package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.notification.MyGcmListenerService;
import com.renladex.response.model.Person;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push delivered to MyGcmListenerService becomes one system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Read anew on every call, so the polling in posted sees notifications posted after it
     * started.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a push the way the push service does: an Intent carrying the message's extras. */
    private static void push(String type, String personId, String postId) {
        Intent intent = new Intent(app(), MyGcmListenerService.class);
        intent.putExtra("from", "gcm-sender");
        intent.putExtra("personName", "Ann Smith");
        intent.putExtra("person_id", personId);
        // Both image URLs use loopback port 1; the tests assert only text and the tap target,
        // never an image.
        intent.putExtra("person_image_url", "http://127.0.0.1:1/none.png");
        intent.putExtra("appLogoUrl", "http://127.0.0.1:1/logo.png");
        intent.putExtra("notificationType", type);
        // Follow and join types pass null, so their Intent carries no postId extra at all.
        if (postId != null) {
            intent.putExtra("postId", postId);
        }
        // create() then startCommand(flags 0, startId 1) runs onCreate and onStartCommand with
        // this Intent, as a started service would receive it.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the one notification, checks its title and text, and returns the Intent it opens. */
    private static Intent posted(String text) {
        // The notification appears only after the service's background work, so the test polls
        // instead of checking once.
        AppTestSupport.waitFor(() -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        Bundle extras = notifications().get(0).extras;
        assertEquals("Ann Smith", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is the tap action; its shadow keeps the Intent that a tap would start.
        PendingIntent tap = notifications().get(0).contentIntent;
        return shadowOf(tap).getSavedIntent();
    }

    /** Lets the notification's image task finish and its result reach the main thread. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this no-op counts down
        // only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs those tasks' main-thread results, which is where a
        // notification would be posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear() {
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void everyPostTypeHasItsTextAndOpensThePost() {
        AppTestSupport.signIn("Push", "push-posts@example.com");
        // Map.of has no fixed iteration order; each pass is independent because clear runs first.
        Map<String, String> texts = Map.of("LIKED", "liked your post", "COMMENTED", "commented on your post",
                "COMMENTED_ON_COMMENT", "commented on post", "INSTALLED", "installed app");
        for (Map.Entry<String, String> type : texts.entrySet()) {
            clear();
            push(type.getKey(), "1", "7");
            Intent target = posted(type.getValue());
            assertEquals(PostActivity.class.getName(), target.getComponent().getClassName());
            // The push sent postId as the string "7"; the target must carry it as long 7, and 0
            // would mean the extra is missing.
            assertEquals(7L, target.getLongExtra("postId", 0));
        }
    }

    @Test
    public void followAndJoinTypesOpenTheFetchedPerson() {
        // The first account supplies a real person id for the push; the second sign-in is the user
        // receiving it.
        long ann = AppTestSupport.signIn("Ann", "push-ann@example.com");
        AppTestSupport.signIn("Push", "push-follow@example.com");
        Map<String, String> texts = Map.of("STARTED_FOLLOWING", "started following you", "FOLLOWED_BACK",
                "followed you back", "JOINED", "joined Mirivel!", "REJOINED", "is now connected with you");
        for (Map.Entry<String, String> type : texts.entrySet()) {
            clear();
            push(type.getKey(), String.valueOf(ann), null);
            Intent target = posted(type.getValue());
            assertEquals(Activity_Other_User_Details.class.getName(), target.getComponent().getClassName());
            assertEquals(ann, ((Person) target.getSerializableExtra("person")).getId());
        }
    }

    @Test
    public void failedPersonFetchStillNotifiesWithoutAPerson() {
        AppTestSupport.signIn("Push", "push-nobody@example.com");
        // No person has this id, so the fetch fails, yet a notification is still expected, with no
        // person extra.
        push("STARTED_FOLLOWING", "987654321", null);
        Intent target = posted("started following you");
        assertEquals(Activity_Other_User_Details.class.getName(), target.getComponent().getClassName());
        assertNull(target.getSerializableExtra("person"));
    }

    @Test
    public void signedOutUserAndUnknownTypeGetNoNotification() throws Exception {
        AppTestSupport.server();
        push("LIKED", "1", "7");
        // Without draining first, the emptiness check could pass before a late notification
        // arrives.
        settle();
        assertTrue(notifications().isEmpty());

        AppTestSupport.signIn("Push", "push-unknown@example.com");
        try {
            // SHARED is not one of the handled types.
            push("SHARED", "1", "7");
        } catch (IllegalArgumentException endsHandling) {
            // valueOf rejects the type, which ends the handling
        }
        settle();
        assertTrue(notifications().isEmpty());
    }
}
