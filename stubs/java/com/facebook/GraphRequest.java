/*
 * Stand-in for the Facebook SDK's graph request (the sign-in service is not rebuilt here): the
 * "me" request answers the signed-in stand-in account's id and name on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (mAccessToken != null) {
                    try {
                        me = new JSONObject();
                        me.put("id", mAccessToken.mUserId);
                        me.put("name", mAccessToken.mUserName);
                    } catch (JSONException e) {
                        Log.e(TAG, "executeAsync: " + e);
                        me = null;
                    }
                }
                // Unlike the Graph API, which returns the fields asked for, the answer here always
                // holds id and name, and the fields parameter is only logged.
                Log.d(TAG, "me, fields " + mParameters.getString("fields") + " >> " + me);
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
