/*
 * Static helpers that build the query-parameter maps passed to ApiService's QueryMap methods and
 * other request options. Each helper returns a new HashMap, so the caller owns it and may change
 * it. The paging helpers store offset and num as decimal strings. The timeline and notification
 * helpers also add beforeDate, the moment of the call formatted in UTC, and the app helpers add a
 * different or mutual flag set to true.
 */
package com.renladex.api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Retrofit_Request {

    /**
     * For offset 20 and num 10 the map holds offset "20", num "10" and a beforeDate shaped as the
     * comment below describes.
     */
    public static Map<String, String> get_timeline(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        // String concatenation gives the plain decimal form, so -5 becomes "-5"; no range check is
        // made.
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        // If building the date throws, the exception is swallowed and the map is returned with
        // only offset and num.
        try {
            String beforeDate;

            SimpleDateFormat outFormatter;

            // '000+0000' is literal text, so milliseconds and offset are always written as fixed
            // characters. The result has the shape yyyy-MM-ddTHH:mm:ss.000+0000 in UTC, which the
            // fixed offset names.
            outFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000+0000'");
            // Without UTC the formatter would print the device's local wall time while the literal
            // still claims +0000.
            outFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Calendar.getInstance holds the current instant, which becomes beforeDate.
            Calendar c = Calendar.getInstance();
            beforeDate = outFormatter.format(c.getTime());

            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);
            String afterDate = outFormatter.format(c.getTime());

            map.put("beforeDate", "" + beforeDate);
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Builds the same map as get_timeline, including a current-time beforeDate.
     */
    public static Map<String, String> get_notification(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        try {
            String beforeDate;

            SimpleDateFormat outFormatter;

            // Uses the same literal-offset pattern as get_timeline, so UTC must stay set on the
            // next line.
            outFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000+0000'");
            outFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            beforeDate = outFormatter.format(c.getTime());

            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);
            String afterDate = outFormatter.format(c.getTime());

            map.put("beforeDate", "" + beforeDate);
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Paging only: offset and num, with no date.
     */
    public static Map<String, String> get_MyApps(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    /**
     * Holds the same two keys as get_MyApps; the followers, popular and you-may-know helpers below
     * build identical maps.
     */
    public static Map<String, String> get_Followings(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    public static Map<String, String> get_Followers(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    public static Map<String, String> get_popular(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    public static Map<String, String> get_you_may_know(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    /**
     * description is stored as given, even null, since HashMap accepts null values. appId is added
     * only when it is non-null and not blank after trimming, so "  " is left out while " a1 " is
     * kept untrimmed.
     */
    public static Map<String, String> get_user_post(String description, String appId) {
        Map<String, String> options = new HashMap<>();
        options.put("description", description);
        if (appId != null && appId.trim().length() > 0) {
            options.put("appId", appId);

        }
        return options;
    }

    /**
     * Builds the same beforeDate map as get_timeline.
     */
    public static Map<String, String> get_MY_timeline(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        try {
            String beforeDate;

            SimpleDateFormat outFormatter;

            outFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000+0000'");
            outFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            beforeDate = outFormatter.format(c.getTime());

            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);
            String afterDate = outFormatter.format(c.getTime());

            map.put("beforeDate", "" + beforeDate);
        } catch (Exception e) {

        }
        return map;
    }


    /**
     * Another copy of the get_timeline map.
     */
    public static Map<String, String> get_Other_timeline(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        try {
            String beforeDate;

            SimpleDateFormat outFormatter;

            outFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000+0000'");
            outFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            beforeDate = outFormatter.format(c.getTime());

            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);
            String afterDate = outFormatter.format(c.getTime());

            map.put("beforeDate", "" + beforeDate);
        } catch (Exception e) {

        }
        return map;
    }


    /**
     * Adds the string flag different=true alongside offset and num.
     */
    public static Map<String, String> get_Other_apps_different(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("different", "true");
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

    /**
     * Adds mutual=true in place of different; no helper sets both.
     */
    public static Map<String, String> get_Other_apps_mutual(int offset, int num) {
        Map<String, String> map = new HashMap<>();
        map.put("mutual", "true");
        map.put("offset", "" + offset);
        map.put("num", "" + num);
        return map;
    }

}
