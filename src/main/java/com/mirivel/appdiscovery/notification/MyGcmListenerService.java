/*
 * Turns each incoming GCM push into a system notification, using the fields in the message bundle.
 * For follow and join types it first fetches the sender's Person from the API, so that tapping the
 * notification can open that person's profile. Every other type goes straight to sendNotification.
 * sendNotification picks the text, the image URL and the target activity for the type, downloads
 * the image on an AsyncTask, and posts the notification from onPostExecute. showNotification drops
 * the notification when no user is logged in, and it always uses notification id 0, so a new
 * notification replaces the previous one.
 */
package com.mirivel.appdiscovery.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.renladex.api.ApiClient;
import com.renladex.response.model.Person;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.activities.Activity_Other_User_Details;
import com.mirivel.appdiscovery.activities.PostActivity;
import com.mirivel.appdiscovery.enums.NotificationType;
import com.mirivel.appdiscovery.helper.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Shared API client, used only for the person lookup.
     */
    ApiClient apiClient = ApiClient.getInstance();

    private static final String TAG = "MyGcmListenerService";

    /**
     * Written in the lookup callback and passed straight to sendNotification. It holds null after
     * an unsuccessful response.
     */
    private Person person;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Every field comes in as a string. person_id is parsed as a long, and only for the four
        // follow and join types.
        final String personName = data.getString("personName");
        String person_id = data.getString("person_id");
        final String person_image_url = data.getString("person_image_url");
        final String notificationType = data.getString("notificationType");
        final String postId = data.getString("postId");
        final String appLogoUrl = data.getString("appLogoUrl");

        // notificationType must exactly match an enum constant name, because valueOf throws on an
        // unknown name or on null. These four types open a profile, so they need a Person object.
        if (NotificationType.valueOf(notificationType).equals(NotificationType.FOLLOWED_BACK) ||
                NotificationType.valueOf(notificationType).equals(NotificationType.JOINED) ||
                NotificationType.valueOf(notificationType).equals(NotificationType.REJOINED) ||
                NotificationType.valueOf(notificationType).equals(NotificationType.STARTED_FOLLOWING) ) {

            // The lookup is asynchronous. The notification is built only after one of the two
            // callbacks fires.
            apiClient.getApi(this).getPersonInfo(Long.parseLong(person_id), new Callback<MirivelResponseWithData<Person>>() {
                @Override
                public void success(MirivelResponseWithData<Person> personResponse, Response response) {
                    // On an unsuccessful response no Person is attached, as on a failed lookup.
                    person = personResponse.isSuccess() ? personResponse.getData() : null;

                    sendNotification(personName, person, person_image_url,  NotificationType.valueOf(notificationType), postId, appLogoUrl);

                }

                @Override
                public void failure(RetrofitError error) {
                    // On a network or server error the notification still goes out, with a null
                    // person extra.
                    sendNotification(personName, null, person_image_url,  NotificationType.valueOf(notificationType), postId, appLogoUrl);

                }
            });
        }
        else {
            // Post and install types need only postId, so no lookup is made.
            sendNotification(personName, null, person_image_url,  NotificationType.valueOf(notificationType), postId, appLogoUrl);
        }


    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendNotification(final String personName, Person person_from_data_task, String person_image_url, NotificationType notificationType, String postId, String appLogoUrl ) {

        // These empty defaults stay in place if the type matches no case below.
        String message = "", imageURL = "";

        Intent intent = null;
        switch (notificationType) {
            // Each post-related case parses postId. Long.parseLong throws NumberFormatException
            // when postId is missing or not numeric.
            case COMMENTED:
                imageURL =  person_image_url;
                message = "commented on your post";
                intent = new Intent(this, PostActivity.class);
                intent.putExtra("postId", Long.parseLong(postId));
                break;
            case LIKED:
                imageURL =  person_image_url;
                message = "liked your post";
                intent = new Intent(this, PostActivity.class);
                intent.putExtra("postId", Long.parseLong(postId));
                break;
            case COMMENTED_ON_COMMENT:
                imageURL =  person_image_url;
                message = "commented on post";
                intent = new Intent(this, PostActivity.class);
                intent.putExtra("postId", Long.parseLong(postId));
                break;

            // INSTALLED shows the app's logo instead of the person's picture, but it still opens
            // the post.
            case INSTALLED:
                imageURL =  appLogoUrl;
                message = "installed app";
                intent = new Intent(this, PostActivity.class);
                intent.putExtra("postId", Long.parseLong(postId));
                break;

            // person_from_data_task is null here when the lookup failed or was unsuccessful. The
            // profile activity then receives a null extra.
            case STARTED_FOLLOWING:
                imageURL =  person_image_url;
                message = "started following you";
                intent = new Intent(this, Activity_Other_User_Details.class);
                intent.putExtra("person", person_from_data_task);
                break;
            case FOLLOWED_BACK:
                imageURL =  person_image_url;
                message = "followed you back";
                intent = new Intent(this, Activity_Other_User_Details.class);
                intent.putExtra("person", person_from_data_task);
                break;
            case JOINED:
                imageURL =  person_image_url;
                message = "joined Mirivel!";
                intent = new Intent(this, Activity_Other_User_Details.class);
                intent.putExtra("person", person_from_data_task);
                break;
            case REJOINED:
                imageURL =  person_image_url;
                message = "is now connected with you";
                intent = new Intent(this, Activity_Other_User_Details.class);
                intent.putExtra("person", person_from_data_task);
                break;
        }

        // Every call uses request code 0 with FLAG_UPDATE_CURRENT, so it reuses the same
        // PendingIntent and replaces its extras with this call's.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Copied into a final local so the anonymous AsyncTask can read it.
        final  String finalMessage = message;

        // The download runs on a background thread, since Android forbids network access on the
        // main thread. onPostExecute then runs on the main thread.
        new AsyncTask<String, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... strings) {
                return getBitmapFromURL(strings[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // bitmap is null when the download or decode failed, and it is passed on as is for
                // the large icon.
                showNotification(personName, finalMessage , bitmap, pendingIntent);
            }
        }.execute(imageURL);

    }

    private void showNotification(String title, String messege, Bitmap image, PendingIntent intent){

        // A stored user id of -1 means nobody is logged in. The check runs at display time, after
        // the image download has finished.
        if (Utilities.getLoggedInUserId(this) == -1)
            return;

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyGcmListenerService.this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(image)
                .setContentTitle(title)
                .setContentText(messege)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each notification overwrites the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Returns null when opening or reading the URL throws an IOException, which includes a
     * malformed URL, or when the content cannot be decoded.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream imageStream = url.openConnection().getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(imageStream);
            }
            // decodeStream returns null when the content is not a decodable image
            if (myBitmap != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }
}
