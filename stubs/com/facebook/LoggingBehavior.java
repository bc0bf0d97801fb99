// Stand-in for the Facebook SDK's LoggingBehavior: the kinds of SDK logging an app can switch on
// (only the one this app uses; the stand-in logs nothing, see FacebookSdk).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
