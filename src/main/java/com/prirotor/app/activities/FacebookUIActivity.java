/*
 * Runs a Facebook login without its own layout and returns the user's Graph id and name through
 * setResult. onCreate initializes the SDK, starts a login with read permissions and registers a
 * callback on callbackManager. That callback fires only because onActivityResult forwards to
 * callbackManager. On success a /me Graph request for id and name runs asynchronously. A non-null
 * result logs out and finishes with RESULT_OK; a null one finishes with RESULT_FB_ERROR and status
 * 1002. Cancellation returns RESULT_CANCELED, and an SDK error returns RESULT_FB_ERROR with status
 * 1001 and the exception text.
 */
package com.prirotor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookUIActivity extends AppCompatActivity
{
    private CallbackManager callbackManager;
    private AccessToken mAccessToken;
    private String TAG = "FacebookUIActivity";

    /**
     * Custom result code, outside RESULT_OK and RESULT_CANCELED, that the caller checks for
     * failures. The cause is in the RESULT_STATUS extra.
     */
    public static final int RESULT_FB_ERROR = 101;
    public static final String RESULT_STATUS = "error_status";
    public static final String RESULT_FB_ID = "id";
    public static final String RESULT_FB_NAME = "name";
    /**
     * 1001 marks an SDK login error and 1002 marks a Graph request that returned no object.
     */
    public static final int RESULT_FB_STATUSCODE_001 = 1001;
    public static final int RESULT_FB_STATUSCODE_002 = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The SDK is initialized before super.onCreate so it is ready before the login below
        // starts.
        FacebookSdk.sdkInitialize(getApplication());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //代表此視窗無標題
        callbackManager = CallbackManager.Factory.create();
        // Set permissions
        LoginManager.getInstance().logInWithReadPermissions(
                this, Arrays.asList("public_profile", "email", "user_birthday"));

        // The login started above reports back through onActivityResult after onCreate returns, so
        // registering the callback here is still in time.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        mAccessToken = loginResult.getAccessToken();

                        GraphRequest request = GraphRequest.newMeRequest(
                                mAccessToken,
                                new GraphRequest.GraphJSONObjectCallback()
                                {

                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if (object != null) {
                                            // Logs out as soon as the profile is read, so the SDK
                                            // session does not persist. The caller receives only
                                            // the id and name, never the access token.
                                            LoginManager.getInstance().logOut();
                                            Bundle bundle = new Bundle();
                                            // Missing fields are returned as empty strings.
                                            bundle.putString(RESULT_FB_ID, object.optString(RESULT_FB_ID, ""));
                                            bundle.putString(RESULT_FB_NAME, object.optString(RESULT_FB_NAME, ""));

                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            FacebookUIActivity.this.setResult(Activity.RESULT_OK, intent);
                                            FacebookUIActivity.this.finish();
                                        }else{
                                            Bundle bundle = new Bundle();
                                            bundle.putInt(RESULT_STATUS, RESULT_FB_STATUSCODE_002);
                                            Intent intent = new Intent();
                                            intent.putExtras(bundle);
                                            FacebookUIActivity.this.setResult(RESULT_FB_ERROR, intent);
                                            FacebookUIActivity.this.finish();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Only id and name are requested, matching the two extras returned.
                        parameters.putString("fields", "id,name");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel()
                    {
                        // A canceled login returns an intent with no extras.
                        Intent intent = new Intent();
                        FacebookUIActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                        FacebookUIActivity.this.finish();
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt(RESULT_STATUS, RESULT_FB_STATUSCODE_001);
                        bundle.putString("error_message", exception.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        FacebookUIActivity.this.setResult(RESULT_FB_ERROR, intent);
                        FacebookUIActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login callback registered in onCreate would never run, and
        // the activity would never finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
