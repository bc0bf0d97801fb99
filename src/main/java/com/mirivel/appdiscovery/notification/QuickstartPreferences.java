/*
 * Holds string key constants shared across the notification package.
 */
package com.mirivel.appdiscovery.notification;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
