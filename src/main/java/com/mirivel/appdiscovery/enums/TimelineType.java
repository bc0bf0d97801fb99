package com.mirivel.appdiscovery.enums;

/**
 * Which feed a HomeTimelineFragment shows: the home timeline, the signed-in user's own
 * activities, or another user's activities.
 */
public enum TimelineType {
    TIMELINE,
    MY_ACTIVITIES,
    USER_ACTIVITIES
}
