/*
 * Stand-in for the Facebook SDK's login manager (the sign-in service is not rebuilt here): it signs
 * in one stand-in account, whose id and name the run gives as the system properties facebook.id and
 * facebook.name. The result reaches the registered callback on the main thread after
 * logInWithReadPermissions returns; with no account set the sign-in is cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String id = System.getProperty("facebook.id", "");
        final String name = System.getProperty("facebook.name", "");
        Log.d(TAG, "logInWithReadPermissions " + permissions + " >> " + (id.isEmpty() ? "no account" : id));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (id.isEmpty()) {
                    mCallback.onCancel();
                } else {
                    mCallback.onSuccess(new LoginResult(new AccessToken(id, name)));
                }
            }
        });
    }

    public void logOut() {
        // The stand-in keeps no session: each sign-in asks the run's account afresh.
    }
}
