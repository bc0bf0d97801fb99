/*
 * Wraps one modal ProgressDialog with a default "Please Wait..." message; show and dismiss act
 * only when the dialog exists and its showing state calls for it.
 */
package com.global.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class ui_ProgressDialog {

    private Activity activity;
    private Context context;
    public ProgressDialog prog;
    private static ui_ProgressDialog instance;

    /**
     * Must run before isShowing or setMessage, which use prog without a null check; the dialog is
     * built on the given Activity.
     */
    public void makeProgressDialog(Activity activity, Context context, boolean isCancelable) {
        this.activity = activity;
        this.context = context;
        prog = new ProgressDialog(activity);
        prog.setMessage("Please Wait...");
        prog.setCancelable(isCancelable);
    }

    public void show() {
        if (prog != null) {
            if (isShowing() == false) {
                prog.show();
            }
        }
    }

    public void dismiss() {
        if (prog != null) {
            if (isShowing()) {
                prog.dismiss();
            }
        }
    }

    public boolean isShowing() {
        return prog.isShowing();
    }

    public void setMessage(String message) {
        prog.setMessage(message);
    }

    /**
     * Unlike the other helpers' getInstance, this returns a fresh object each time and replaces
     * the static one.
     */
    public static synchronized ui_ProgressDialog getNewInstance() {
        instance = new ui_ProgressDialog();
        return instance;
    }

}
