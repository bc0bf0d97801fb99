/*
 * Shows long-duration toasts through a shared, lazily created instance.
 */
package com.global.util;

import android.content.Context;
import android.widget.Toast;

public class ui_ToastMessage {
    private static ui_ToastMessage uniqInstance;


    /**
     * Builds and shows the toast in one step; any Context works despite the parameter name.
     */
    public void makeToast(Context activity,String Message) {
        Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
    }

    public static synchronized ui_ToastMessage getInstance() {
        if (uniqInstance == null)
            uniqInstance = new ui_ToastMessage();
        return uniqInstance;
    }
}
