// Stand-in for the Facebook SDK's CallbackManager: the activity hands its onActivityResult calls to
// it, and it passes each one to the callback registered for that request code (the login).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
