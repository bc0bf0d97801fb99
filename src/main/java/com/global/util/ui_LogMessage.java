/*
 * Thin wrappers over android.util.Log for the debug, error, info and verbose levels, gated by one
 * constant flag and shared as a lazily created singleton.
 */
package com.global.util;

import android.util.Log;

public class ui_LogMessage {
    /**
     * Constant true, so every call reaches android.util.Log; false would silence all four methods.
     */
    private final boolean isShowLog = true;
    private static ui_LogMessage uniqInstance;

    public void Log_d(String TAG, String Message) {
        if (isShowLog) {
            Log.d(TAG, Message);
        }
    }

    public void Log_e(String TAG, String Message) {
        if (isShowLog) {
            Log.e(TAG, Message);
        }
    }

    public void Log_i(String TAG, String Message) {
        if (isShowLog) {
            Log.i(TAG, Message);
        }
    }

    public void Log_v(String TAG, String Message) {
        if (isShowLog) {
            Log.v(TAG, Message);
        }
    }

    public static synchronized ui_LogMessage getInstance() {
        if (uniqInstance == null)
            uniqInstance = new ui_LogMessage();
        return uniqInstance;
    }

}
