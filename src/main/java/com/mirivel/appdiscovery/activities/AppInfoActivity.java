/*
 * Shows the details of one app whose id arrives in the launching intent's "appId" extra. onCreate
 * binds the views, reads the stored email and token, and calls loadApp. loadApp's Retrofit
 * callback keeps the first returned AppDetails in the app field and hands it to displayApp, which
 * fills every view and starts the image loads. The click listeners then act on state that
 * displayApp leaves behind: the video Uri and the package id are stored as view tags, and the
 * read-more toggle needs app to be non-null.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.ScreenShotImages;
import com.renladex.response.model.MirivelResponseWithData;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Views are looked up once in onCreate but filled only after a successful details response; until
 * then they keep their layout defaults.
 */
public class AppInfoActivity extends AppCompatActivity {

    //Views Declarations
    private LinearLayout ll_video_preview_image;
    private ImageView iv_video_preview_image, iv_app_logo;
    private TextView tv_app_name, tv_downloads, tv_app_category, tv_app_size,
            tv_app_description, tv_developer_name, tv_family_category, tv_whats_new;
    private RatingBar rb_app_rating;
    private Button btn_install_open;
    private HorizontalScrollView hsv_app_screenshots;
    private LinearLayout ll_app_screenshots;
    private TextView tv_read_more;

    /**
     * Set only by the success callback, from the first element of the response list; stays null if
     * the request fails or returns nothing.
     */
    AppDetails app = null;

    //Other
    private Activity curr_activity;
    private static final String TAG = "AppInfoActivity";
    private Context curr_context;
    private String emailId;
    private String accessToken;

    /**
     * Obtained when the activity instance is constructed; loadApp asks it for the API with the
     * application context.
     */
    public ApiClient obj_api = ApiClient.getInstance();

    /**
     * Shown just before a promo video is launched, and dismissed in onResume and onPause so it
     * does not outlive the switch to the video app.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_app_info);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        curr_activity = this;
        // The application context is used for Picasso, inflation and the installed-app lookup;
        // curr_activity is kept for starting other activities from the listeners.
        curr_context = getApplicationContext();

        ll_video_preview_image = (LinearLayout)findViewById(R.id.ll_video_preview_image);
        iv_video_preview_image = (ImageView)findViewById(R.id.iv_video_preview_image);

        iv_app_logo = (ImageView)findViewById(R.id.iv_app_logo);
        tv_app_name = (TextView)findViewById(R.id.tv_app_name);
        btn_install_open = (Button)findViewById(R.id.btn_install_open);
        tv_downloads = (TextView)findViewById(R.id.tv_downloads);
        rb_app_rating = (RatingBar)findViewById(R.id.rb_app_rating);
        tv_app_category = (TextView)findViewById(R.id.tv_app_category);
        tv_app_size = (TextView)findViewById(R.id.tv_app_size);
        tv_app_description = (TextView)findViewById(R.id.tv_app_description);
        hsv_app_screenshots = (HorizontalScrollView)findViewById(R.id.hsv_app_screenshots);
        ll_app_screenshots = (LinearLayout)findViewById(R.id.ll_app_screenshots);
        tv_read_more = (TextView)findViewById(R.id.tv_read_more);
        // The listener is a field initialized when the activity is constructed, so it is already
        // non-null here.
        tv_read_more.setOnClickListener(toggleReadMore);

        // Both fall back to an empty string when nothing has been stored under the key.
        emailId = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userEmail", "");
        accessToken = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userToken", "");
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // request.
        String appId = getIntent().getStringExtra("appId");
        loadApp(appId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded so dismiss runs only while the dialog is actually visible.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void loadApp(String appId){
        retrofit.Callback<MirivelResponseWithData<List<AppDetails>>> appDetailsCallback = new retrofit.Callback<MirivelResponseWithData<List<AppDetails>>>() {

            @Override
            public void success(MirivelResponseWithData<List<AppDetails>> mirivelResponse, Response response) {
                // A non-success status, null data or an empty list all fall through to the single
                // toast below; the early return after displayApp is what keeps that toast from
                // showing on success.
                if (mirivelResponse.isSuccess()) {
                    if (mirivelResponse.getData() != null && mirivelResponse.getData() != null) {
                        List<AppDetails> apps = mirivelResponse.getData();
                        if(apps.size() > 0){
                            // Only the first entry is displayed, even if the list holds more.
                            app = apps.get(0);
                            displayApp(app);
                            return;
                        }
                    }
                }
                Utilities.showToast(getApplicationContext(),"Something went wrong",false);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Something went wrong", error);
                Utilities.showToast(getApplicationContext(),"Something went wrong",false);
            }
        };

        // The request is asynchronous; the callback above runs later, so nothing after this line
        // can rely on app being set.
        obj_api.getApi(getApplicationContext()).getAppDetails(appId, 0, 1, appDetailsCallback);
    }

    /**
     * Opens a connection and decodes the whole stream into a bitmap; decodeStream yields null for
     * data it cannot decode. The finally block closes the stream even when decoding throws. It
     * does network I/O, so it is called only from DownloadBitmap's worker thread, because Android
     * rejects network calls on the main thread.
     */
    private Bitmap getBitmap(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        InputStream in = url.openConnection().getInputStream();
        try {
            Bitmap image = BitmapFactory.decodeStream(in);
            return image;
        } finally {
            in.close();
        }
    }

    /**
     * Populates every section from one AppDetails; it runs on the thread that delivers the
     * Retrofit callback.
     */
    private void displayApp(AppDetails app) {

        getSupportActionBar().setTitle(app.getName());

        //display promo video
        if(app.getPromoVideo() != null && app.getPromoVideo().getVideoPreviewImageURL().length()>0){
            ll_video_preview_image.setVisibility(View.VISIBLE);
            iv_video_preview_image.setVisibility(View.VISIBLE);

            String videoPreviewImageURL ="http:"+ app.getPromoVideo().getVideoPreviewImageURL();
            DownloadBitmap previewImageDownload = new DownloadBitmap();
            previewImageDownload.execute(new String[]{videoPreviewImageURL, });

            Uri videoUri = Uri.parse(app.getPromoVideo().getVideoURL());

            iv_video_preview_image.setOnClickListener(showPromoVideoListener);
            // Both views carry the same Uri tag, so the one shared listener works whichever view
            // is tapped.
            iv_video_preview_image.setTag(videoUri);
            ll_video_preview_image.setOnClickListener(showPromoVideoListener);
            ll_video_preview_image.setTag(videoUri);

        }
        else{
            iv_video_preview_image.setVisibility(View.GONE);
            ll_video_preview_image.setVisibility(View.GONE);
        }

        // A text drawable built from the upper-cased name serves as the placeholder while the logo
        // loads, or as the logo itself when the URL is blank.
        TextDrawable td = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);
        if (app.getAppLogoURL() != null && app.getAppLogoURL().trim().length() > 0) {
            Picasso.with(getApplicationContext()).load(app.getAppLogoURL()).transform(new RoundedTransformation(2,0)).placeholder(td)
                    .into(iv_app_logo);
        } else {
            iv_app_logo.setImageDrawable(td);
        }

        tv_app_name.setText(app.getName());

        tv_app_category.setText(app.getAppCategory().getCategory());

        // The package id is stored as the button's tag; whichever listener is attached below reads
        // it back with getTag.
        btn_install_open.setTag(app.getAppId());
        // contains compares through AppShort's equals, using a new instance built from just the
        // id.
        if(InstalledAppsManager.getInstance(curr_context).getInstalledApps(curr_context).contains(new AppShort(app.getAppId()))){
            btn_install_open.setText("Open");
            btn_install_open.setOnClickListener(openAppListener);
        }else{
            btn_install_open.setText("Install");
            btn_install_open.setOnClickListener(showAppInPlayStoreListener);
        }

        // For "1,000,000 - 5,000,000", splitting on "-" keeps "1,000,000 ", which trim and the
        // comma removal turn into 1000000.0 before coolFormat formats it.
        Double downloads = Double.parseDouble(app.getNumDownloads().
                split("-")[0].trim().replaceAll(",",""));
        tv_downloads.setText(Utilities.coolFormat(downloads, 0));

        rb_app_rating.setRating(app.getRatingDetails().getRatingAverage());

        // A size string containing "varies" gets the smaller text size, as does the "Not
        // Available" fallback; any other size is shown at 14.
        if(app.getAppSize()!= null){
            if(app.getAppSize().contains("varies"))
                tv_app_size.setTextSize(10);
            else
                tv_app_size.setTextSize(14);
            tv_app_size.setText(app.getAppSize());
        }else {
            tv_app_size.setTextSize(10);
            tv_app_size.setText("Not Available");
        }

        // The rendered text is cut to its first 150 characters plus "...". For example, a
        // 200-character description shows 153 characters, and toggleReadMore restores the full
        // text.
        if(app.getDescription() != null && Html.fromHtml(app.getDescription()).length() > 150)
            tv_app_description.setText(Html.fromHtml(app.getDescription()).subSequence(0,150) + "..." );
        else
            tv_app_description.setText(Html.fromHtml(app.getDescription()));


        // Each screenshot view is appended after any children the container already holds.
        for(ScreenShotImages screenshotImage : app.getScreenshotImages()){
            ll_app_screenshots.addView(generateViewForScreenshots(screenshotImage));
        }
    }

    /**
     * The view is inflated without a parent, so its layout params are assigned when addView
     * attaches it. Picasso fills the image asynchronously.
     */
    private View generateViewForScreenshots(ScreenShotImages screenshotImage) {
        View inflatedLayout= LayoutInflater.from(curr_context).inflate(R.layout.inflator_app_screenshot, null, false);
        ImageView iv_app_screenshot = (ImageView)inflatedLayout.findViewById(R.id.iv_app_screenshot);

        Picasso.with(curr_context).load(screenshotImage.getUrl()).transform(new RoundedTransformation(2,0))
                .into(iv_app_screenshot);

        return inflatedLayout;
    }

    /**
     * The label's own text holds the state: "Read More" (in any case) expands the description, and
     * any other label collapses it back to the 150-character preview.
     */
    View.OnClickListener toggleReadMore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tv_read_more = (TextView) view;
            // Before a successful load there is no description to toggle.
            if (app == null) return;
            if (tv_read_more.getText().toString().equalsIgnoreCase("Read More")) {
                tv_read_more.setText("Less");
                tv_app_description.setText(Html.fromHtml(app.getDescription()));
            } else {
                tv_read_more.setText("Read More");
                CharSequence description = Html.fromHtml(app.getDescription());
                // only shorten descriptions that are longer than the preview
                if (description.length() > 150)
                    tv_app_description.setText(description.subSequence(0,150) + "...");
                else
                    tv_app_description.setText(description);
            }
        }
    };

    View.OnClickListener showPromoVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown before the launch; the onPause that follows dismisses it.
            progressDialog.show();
            Intent intent = new Intent(Intent.ACTION_VIEW, (Uri)v.getTag());
            startActivity(intent);
        }
    };

    /**
     * The market: scheme is tried first; if no activity handles it, ActivityNotFoundException
     * triggers the https store page instead.
     */
    View.OnClickListener showAppInPlayStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "showAppInPlayStoreListener:" + view.getTag(), true);
            String appPackageName = view.getTag().toString();
            try {
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    /**
     * Reads the same package tag as the install listener and can hand off to it when the package
     * has no launcher.
     */
    View.OnClickListener openAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utilities.showToast(curr_context, "openAppListener:" + view.getTag(), true);
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // its store page is shown then.
            Intent launchIntent = curr_activity.getPackageManager().getLaunchIntentForPackage(view.getTag().toString());
            if (launchIntent == null) showAppInPlayStoreListener.onClick(view);
            else curr_activity.startActivity( launchIntent );
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id except home is passed to the superclass, whose return value is used as the
        // result.
        boolean result = false;
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and is treated as a
            // back press.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Takes a single URL in args[0] and sets the decoded image as the background of the preview
     * container, not as the image view's content.
     */
    private class DownloadBitmap extends AsyncTask<String, Void, BitmapDrawable> {

        // can use UI thread here
        protected void onPreExecute() {
        }

        // automatically done on worker thread (separate from UI thread)
        protected BitmapDrawable doInBackground(final String... args) {

            BitmapDrawable drawableBitmap = null;
            try {
                // On IOException the stack trace is printed and the result stays null.
                drawableBitmap = new BitmapDrawable(getResources(), getBitmap(args[0]));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawableBitmap;
        }

        // can use UI thread here
        protected void onPostExecute(BitmapDrawable drawableBitmap) {
            // A null result from a failed download clears the container's background.
            ll_video_preview_image.setBackground(drawableBitmap);
        }

        // can use UI thread here
        protected void onProgressUpdate(final Void... values) {
        }
    }
}
