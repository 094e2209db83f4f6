/*
 * Stand-in for the Facebook SDK's callback manager (the sign-in service is not rebuilt here): the
 * stand-in's sign-in answers without another screen, so no activity result is its to handle.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
