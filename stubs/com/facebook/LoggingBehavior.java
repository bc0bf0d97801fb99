// Stand-in for the Facebook SDK's LoggingBehavior: the kinds of SDK logging an app can switch on
// (only the one this app uses).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
