// Stand-in for the Facebook SDK's CallbackManager: the activity hands its onActivityResult calls to
// it; the stand-in login delivers its outcome straight to the FacebookCallback (see LoginManager), so
// no activity result is its business (false).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
