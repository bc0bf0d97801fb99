package com.mirivel.appdiscovery.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small app-wide helpers: logging, toasts, connectivity, the signed-in user's id, the soft
 * keyboard and text formatting of counts and dates.
 */
public class Utilities {

    private static final String TAG = "Mirivel";

    /**
     * Format of the dates the server sends, e.g. "2016-03-01T10:20:30.000+0000".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final char[] COUNT_SUFFIXES = new char[]{'k', 'M', 'B', 'T'};

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Shows a toast, a long one when isLong is true.
     */
    public static void showToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The id LoginActivity stored under "userId" after sign-in, or -1 when nobody is signed in.
     */
    public static long getLoggedInUserId(Context context) {
        return SharedPreferenceHelper.getSharedPreferenceLong(context, "userId", -1L);
    }

    /**
     * Focuses the view and opens the soft keyboard for it once the view is attached.
     */
    public static void showKeyboard(final Context context, final View view) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(Context context, Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Short form of a count: 999 stays "999", 1200 becomes "1.2k", 5000000 becomes "5M".
     * iteration is the index of the suffix to try first; callers pass 0.
     */
    public static String coolFormat(double n, int iteration) {
        if (iteration == 0 && n < 1000) {
            return String.valueOf((long) n);
        }
        double d = n / 1000.0;
        if (d < 1000 || iteration == COUNT_SUFFIXES.length - 1) {
            // One decimal place, dropped when it is zero (5.0 -> "5").
            double rounded = Math.floor(d * 10) / 10;
            String number = rounded == Math.floor(rounded)
                    ? String.valueOf((long) rounded)
                    : String.valueOf(rounded);
            return number + COUNT_SUFFIXES[iteration];
        }
        return coolFormat(d, iteration + 1);
    }

    /**
     * Time since a server date, e.g. "just now", "5 mins ago", "3 hours ago", "2 days ago";
     * older than a week gives the date itself ("12 Mar 2016"). An unreadable date gives "".
     */
    public static String getTimePassed(String date) {
        Date then;
        try {
            then = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "Unparseable date: " + date, e);
            return "";
        }
        long seconds = (System.currentTimeMillis() - then.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min ago" : " mins ago");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        if (days < 7) {
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(then);
    }
}
