/*
 * Holds app-wide constants: user-facing error and status messages, request and bundle key names, a
 * base host address, and the string tags for timeline post kinds and post event kinds. Every field
 * is a static final constant except one mutable flag.
 */
package com.mirivel.appdiscovery.helper;

public class ConstantFields {

    public static final String ERROR_MESSAGE = "Something went wrong! Please try again";

    public static final String FAILURE_LOGGING = "Kindly try again later";

    public static final String NO_INTERNET = "No internet connection found";

    public static final String SOMETHING_WENT_WRONG = "Something went wrong";

    public static final String PEOPLE_TYPE = "peopleType";

    public static final String POST_ID = "postId";

    public static final String HOST = "http://host.example/";

    public static final String ADD_APPS_TO_SERVER = "add_apps_to_server";

    public static final String ADD_APPS_TO_SERVER_WITHOUT_CREATING_POST = "add_apps_to_server_without_creating_post";

    public static final int NUM = 20;

    /**
     * The only non-final field here, so it is mutable state shared across the whole process; any
     * code can set or clear it, and readers see whatever was written last.
     */
    public static boolean isReloadTimeline = false;

    /**
     * Groups the string tags for kinds of timeline post.
     */
    public static class Timeline_Post_Types {
        public static final String KEY_APPINSTALLED = "APPINSTALLED";
        public static final String KEY_FOLLOWING = "FOLLOWING";
        public static final String KEY_JOINED = "JOINED";
        public static final String KEY_SHARE = "SHARE";

    }

    /**
     * Groups the string tags for events that can happen to a timeline post.
     */
    public static class Timeline_Post_Event_Types {
        public static final String KEY_CREATED = "CREATED";
        public static final String KEY_SHARED = "SHARED";
        public static final String KEY_COMMENTED = "COMMENTED";
        public static final String KEY_LIKED = "LIKED";

    }

}
