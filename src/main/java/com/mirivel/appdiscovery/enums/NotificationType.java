package com.mirivel.appdiscovery.enums;

/**
 * Kinds of push notification, named as the server sends them in the "notificationType" field.
 */
public enum NotificationType {
    COMMENTED,
    LIKED,
    COMMENTED_ON_COMMENT,
    INSTALLED,
    STARTED_FOLLOWING,
    FOLLOWED_BACK,
    JOINED,
    REJOINED
}
