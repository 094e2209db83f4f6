/*
 * Signs a user in by phone, email or Facebook, and also routes results for a Google request code.
 * Each sign-in method runs in its own activity for a result; onActivityResult turns that result
 * into a numeric login type and an identifier. startToSignUp posts an encrypted members_signup
 * request and, on an accepted code, chains into startToSignIn with the same arguments.
 * startToSignIn posts members_signin, stores the member id and the login details in AppPreference,
 * and then opens the main screen. The country code picked in the spinner is kept in a field, and
 * both requests send it whichever method was used.
 */
package com.prirotor.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.ContextWrapperUtils;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * login type of some ways
 */

public class LoginTypeActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * sign-in activity returned.
     */
    private static final int RC_PHONE_AUTHERENTIC =100;
    private static final int RC_MAIL_AUTHERENTIC =101;
    private static final int RC_GOOGLE_PLUS_SIGN_IN = 102;
    private static final int RC_FACEBOOK_SIGN_IN = 103;

    private EditText               mInputTextView;
    private TextView mAccessTextView;
    private Spinner mCountry;

    /**
     * Service that runs the sign-up and sign-in requests, taken from the Application in onCreate.
     */
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * One dialog is shared by both requests: each shows it after queueing and dismisses it in its
     * response or error callback.
     */
    private ProgressDialog          progressDialog;
    private int                     mAuthenticType = 0;
    private TextView mStatusTextView;
    private TextView       mStatus2TextView;
    private TextView mTitleTextView;
    private String TAG = "LoginType";
    /**
     * Holds the last empty-country toast so that a new one can cancel it; repeated taps then
     * replace the message instead of queueing several.
     */
    Toast mToast;

    private Toast            toast;
    /**
     * Set only by the spinner listener and read by the access button and both requests, so it
     * holds the most recent selection.
     */
    private String countryCode ;
    /**
     * Loaded while the instance is created, from the Application rather than this activity,
     * because the activity has no resources yet at field-init time. Index i must match entry i of
     * R.array.country, since the spinner position indexes into it.
     */
    private String[] mCountryCode = Application.getInstance().getResources().getStringArray(R.array.country_code);

    /**
     * Sets up the theme, the service and dialog, the country spinner and the sign-in buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it; type 1 selects
        // blue and every other value pink.
        setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_sel_logintype);
        mRestfulServiceProvider = Application.getRestfulService();
        progressDialog = new ProgressDialog(this);

        mCountry = findViewById(R.id.country);
        // The spinner shows R.array.country, while the code sent to the server comes from the
        // parallel country_code array at the same position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country, R.layout.spinner_device_item_2);
        mCountry.setAdapter(adapter);
        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: aaa3 >> " + mCountryCode[position]);
                // For example, choosing position 3 stores mCountryCode[3] and leaves the displayed
                // label unused.
                countryCode = mCountryCode[position];
                // An entry whose code is the empty string is treated as no country chosen, and a
                // toast is shown at once.
                if (countryCode .equals("")) {
                    if (mToast != null) mToast.cancel();
                    mToast =  Toast.makeText(getBaseContext(), getString(R.string.login_type_already_have_account), Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAccessTextView = findViewById(R.id.access);
        mAccessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: country code >> " + countryCode);
                // Phone sign-in needs a country. With an empty code only the toast appears and no
                // activity starts.
                if (countryCode .equals("")) {
                    if (mToast != null) mToast.cancel();
                    mToast =  Toast.makeText(getBaseContext(), getString(R.string.login_type_already_have_account), Toast.LENGTH_SHORT);
                    mToast.show();
                }
                else{
                    // Passes the chosen code to the phone screen as COUNTRY_CODE; its result
                    // returns under RC_PHONE_AUTHERENTIC.
                    Intent intent = new Intent();
                    intent.putExtra("COUNTRY_CODE",countryCode);
                    intent.setClass(LoginTypeActivity.this, AuthenticPhoneActivity.class);
                    startActivityForResult(intent, RC_PHONE_AUTHERENTIC);
                }
            }
        });
        mStatusTextView = findViewById(R.id.id_test);

        mStatus2TextView = findViewById(R.id.id2_test);

        mTitleTextView = findViewById(R.id.view_title);
        mTitleTextView.setText(R.string.login_type_title);

        mInputTextView = findViewById(R.id.input);
        // Email and Facebook sign-in start without checking the country; countryCode is still sent
        // with whatever value it holds.
        findViewById(R.id.login_mail).setOnClickListener(v -> startActivityForResult(new Intent(this, AuthenticEmailActivity.class), RC_MAIL_AUTHERENTIC));
        findViewById(R.id.login_facebook).setOnClickListener(v -> startActivityForResult(new Intent(this, FacebookUIActivity.class), RC_FACEBOOK_SIGN_IN));
    }


    /**
     * Maps each returned sign-in to a type string and a single identifier, then starts sign-up.
     * Phone is "1" with the phone number, mail is "2" with the address, Facebook is "3" and Google
     * is "4", both with the account id as openid. Every call passes the Firebase instance token as
     * push_id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_PHONE_AUTHERENTIC:
                if (resultCode == RESULT_OK) {
                    // The extras of a successful result must contain "phone", and data must not be
                    // null, or this line throws.
                    startToSignUp(String.valueOf(1),"", "", data.getExtras().getString("phone")
                            ,"","","",FirebaseInstanceId.getInstance().getToken());
                }
                break;
            case RC_MAIL_AUTHERENTIC:
                if (resultCode == RESULT_OK) {
                    startToSignUp(String.valueOf(2),"", data.getExtras().getString("mail"), ""
                            ,"","","",FirebaseInstanceId.getInstance().getToken());
                }
                break;
            case RC_FACEBOOK_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    // The provider id is sent as openid; the display name is only shown in the two
                    // status views.
                    String account        = data.getExtras().getString("id");
                    String showName        = data.getExtras().getString("name");
                    mStatusTextView.setText(getString(R.string.signed_in_fmt, showName));
                    mStatus2TextView.setText(getString(R.string.signed_in_fmt2, account));
                    startToSignUp(String.valueOf(3),"", "", ""
                            ,account,"","",FirebaseInstanceId.getInstance().getToken());
                }
                else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.authentic_fb_cancel), Toast.LENGTH_SHORT).show();
                }
                else if (resultCode == FacebookUIActivity.RESULT_FB_ERROR) {
                    if(data.getExtras().getInt("error_status") == FacebookUIActivity.RESULT_FB_STATUSCODE_001) {
                        Toast.makeText(this, getString(R.string.authentic_fb_error001), Toast.LENGTH_SHORT).show();
                    }else if(data.getExtras().getInt("error_status") == FacebookUIActivity.RESULT_FB_STATUSCODE_002) {
                        Toast.makeText(this, getString(R.string.authentic_fb_error002), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case RC_GOOGLE_PLUS_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    String account        = data.getExtras().getString("id");
                    String showName        = data.getExtras().getString("name");
                    mStatusTextView.setText(getString(R.string.signed_in_fmt, showName));
                    mStatus2TextView.setText(getString(R.string.signed_in_fmt2, account));
                    startToSignUp(String.valueOf(4),"", "", ""
                            ,account,"","",FirebaseInstanceId.getInstance().getToken());
                }
                else if (resultCode == RESULT_CANCELED) {
                    // A cancelled Google sign-in shows a generic result error, while a cancelled
                    // Facebook sign-in has its own message.
                    Toast.makeText(this, getString(R.string.logintype_activity_result_error), Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    /**
     * Marks the user as logged in before leaving, then finishes this activity so Back does not
     * return to the login choice.
     */
    private void startToMainActivity() {
        AppPreference.setIsLogin(true);
        Intent mIntent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and removes any
        // activities above it.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
        finish();
    }

    /**
     * Registers the user with the server. On code 0000 or 0003 it continues straight into
     * startToSignIn with the same arguments, so an account the server already knows still signs
     * in. Any other result only shows a toast.
     */
    private void startToSignUp (final String type,final String pass,final String mail,final String phone,final String openid,final String birthday,final String gender, final String push_id) {
        String lang = "";
        // Maps the language type to the server's lang value: 0 sends an empty string, 1 "cn", 3
        // "nl", 4 "jp", and 2 or any unlisted value "en". For example, type 9 reaches default and
        // sends "en".
        switch (AppPreference.getLanguageType()){
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            default:
            case 2:
                lang = "en";
                break;
            case 3:
                lang = "nl";
                break;
            case 4:
                lang = "jp";
                break;
        }
        Map<String, String> params = new HashMap<>();
        // JSONObject.put throws JSONException only for invalid names or values such as non-finite
        // numbers, so with these string values the catch is not expected to run.
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject.put("api","members");
            jsonObject.put("formaction","members_signup");
            jsonObject.put("type",type);
            jsonObject.put("pass",pass);
            jsonObject.put("email",mail);
            jsonObject.put("phone",phone);
            // The country code comes from the field rather than a parameter, so it reflects the
            // current spinner selection even for email or Facebook sign-up.
            jsonObject.put("country_code",countryCode);
            jsonObject.put("openid",openid);
            jsonObject.put("birthday",birthday);
            jsonObject.put("gender",gender);
            jsonObject.put("push_id",push_id);
            jsonObject.put("lang",lang);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON payload is encrypted into one string and sent as the single form field
        // "data".
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        final FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        // The dialog is dismissed first, so every branch below leaves the screen
                        // usable.
                        progressDialog.dismiss();
                        if(response != null) {
                            // Only status "success" with code 0000 or 0003 moves on to sign-in.
                            // Code 0001, any other success code and any non-success status all
                            // show the server's message, or "error" when it has none.
                            if(response.optString("status").equals("success")) {
                                if(response.optString("code").equals("0000")) {
                                    startToSignIn(type,pass,mail,phone,openid,birthday,gender,push_id);
                                }
                                else if(response.optString("code").equals("0003")) {
                                    startToSignIn(type,pass,mail,phone,openid,birthday,gender,push_id);
                                }
                                else if(response.optString("code").equals("0001")) {
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }

                            }
                            else{
                                Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null response body gets a local error string, because there is no
                            // server message to show.
                            Toast.makeText(Application.getInstance(), getString(R.string.logintype_login_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int errorCode, byte[] errorBody) {
                        progressDialog.dismiss();
                        Toast.makeText(Application.getInstance(), "！", Toast.LENGTH_SHORT).show();
                    }
                });

        // The request is queued first and the dialog shown afterwards; both callbacks dismiss it.
        mRestfulServiceProvider.execute(request, this);
        progressDialog.show();
    }
    /**
     * Signs the user in with the same fields as sign-up and formaction members_signin. On code
     * 0000 it saves the member id and the login details, then opens the main screen.
     */
    private void startToSignIn (final String type,final String pass,final String mail,final String phone,final String openid,final String birthday,final String gender, final String push_id) {

        String lang = "";
        // Uses the same language mapping as startToSignUp: 0 is empty, 1 "cn", 3 "nl", 4 "jp", and
        // 2 or any unlisted value "en".
        switch (AppPreference.getLanguageType()){
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            default:
            case 2:
                lang = "en";
                break;
            case 3:
                lang = "nl";
                break;
            case 4:
                lang = "jp";
                break;
        }

        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject.put("api","members");
            jsonObject.put("formaction","members_signin");
            jsonObject.put("type",type);
            jsonObject.put("pass",pass);
            jsonObject.put("email",mail);
            jsonObject.put("phone",phone);
            jsonObject.put("country_code",countryCode);
            jsonObject.put("openid",openid);
            jsonObject.put("birthday",birthday);
            jsonObject.put("gender",gender);
            jsonObject.put("push_id",push_id);
            jsonObject.put("lang",lang);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        final FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if(response != null) {
                            // For this request the server returns its "data" field encrypted; on
                            // success it decrypts to a JSON array whose first element carries the
                            // member id.
                            JSONArray details = null;
                            if(response.optString("status").equals("success")) {
                                if(response.optString("code").equals("0000")) {
                                    try {
                                        // Decrypts the data string and parses it as an array; the
                                        // id of element 0 becomes the stored member id.
                                        details = new JSONArray(CryptUtils.decrypt(response.optString("data")));
                                        AppPreference.setMemberId(details.optJSONObject(0).getString("id"));
                                    } catch (JSONException e) {
                                        // A parse failure is only logged, and the steps below
                                        // still run, so the login details are saved and the main
                                        // screen opens without a new member id.
                                        e.printStackTrace();
                                    }
                                    // These values persist the chosen login method and its
                                    // identifier; mail, phone or openid is empty depending on the
                                    // method used.
                                    AppPreference.setLoginType(type);
                                    AppPreference.setMail(mail);
                                    AppPreference.setPhone(phone);
                                    AppPreference.setCountryCode(countryCode);
                                    AppPreference.setOpenId(openid);
                                    startToMainActivity();

                                }
                                else if(response.optString("code").equals("0001")) {
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    // A transport failure dismisses the dialog and shows the connection error
                    // string; errorCode and errorBody are not read.
                    @Override
                    public void onRequestError(int errorCode, byte[] errorBody) {
                        progressDialog.dismiss();
                        Toast.makeText(Application.getInstance(), getString(R.string.logintype_connect_error), Toast.LENGTH_SHORT).show();
                    }
                });

        mRestfulServiceProvider.execute(request, this);
        progressDialog.show();
    }

    /**
     * Runs before onCreate and applies the saved language to the base context, so this screen's
     * strings and toasts use that locale.
     */
    @Override
    protected void attachBaseContext(Context context) {

        String lang = AppPreference.getLanguage();

        if (!lang.equals("")) {
            // The saved language must have the form language_COUNTRY, for example "en_US" becomes
            // "en" and "US"; a value without an underscore makes ary[1] throw. An empty value
            // keeps the system context.
            String[] ary = lang.split("_");
            // Android O and later wrap the context with the locale; older releases copy the
            // configuration, set the default locale and apply it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Locale locale = new Locale(ary[0], ary[1]);
                context = ContextWrapperUtils.wrap(context, locale);
                super.attachBaseContext(context);
            } else {
                Locale locale = new Locale(ary[0], ary[1]);
                Configuration config = new Configuration(context.getResources().getConfiguration());
                Locale.setDefault(locale);
                config.setLocale(locale);

                // API 17 and later get a new configuration context; earlier releases update the
                // existing resources in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    context = context.createConfigurationContext(config);
                else
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

                super.attachBaseContext(context);
            }
        } else {
            super.attachBaseContext(context);
        }
    }
}
