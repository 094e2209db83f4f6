/*
 * A two-stage numeric keypad screen for phone verification. First the user types a phone number,
 * which is sent with an area code to the server to request an SMS. A successful reply switches the
 * screen to a code-entry stage with a five-minute countdown. Typing the code returned by the
 * server finishes the activity with the phone number and country code as result extras.
 * getPhoneStatus (0 or 1) decides which field the keypad and backspace edit and which layouts
 * changeFrame shows. If the launching intent carries both PHONE_NUMBER and COUNTRY_CODE, the SMS
 * request is sent straight from onCreate without the user typing a number.
 */
package com.prirotor.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticPhoneActivity extends AppCompatActivity
{

    /**
     * Keys of the result extras, which the caller reads from the intent passed to setResult after
     * a correct code.
     */
    public static final String RESULT_PHONE = "phone";
    public static final String RESULT_COUNTRY_CODE = "country_code";

    FrameLayout back_layout;
    TextView mCountDowntextView;
    private ProgressDialog progressDialog;
    TextView mPhoneEnterTextView;
    TextView mAuthenticEnterTextView;
    Toast mToast;
    TextView m1_TextView, m2_TextView, m3_TextView, m4_TextView, m5_TextView,
            m6_TextView, m7_TextView, m8_TextView, m9_TextView, m0_TextView;
    TextView mConfirmBeforeTextView, mCancelTextView, mConfirmAfterTextView;
    LinearLayout beforeLayout, afterLayout;
    TextView mTitleTextView;
    View view_line;
    View mBack;
    private ImageView back;
    private String TAG = "Auth_Phone";
    /**
     * 0 is the phone-entry stage and 1 is the code-entry stage. It is set by changeFrame and
     * ResetStatus, and read by the keypad, backspace and back handlers.
     */
    int getPhoneStatus = 0;
    String mVerifyCode = "12345678";
    /**
     * Caps on how many digits the keypad appends in each stage. Up to 20 phone digits can be
     * typed, but confirm rejects more than 15 after removing a leading zero.
     */
    int PHONE_LENGTH = 20;
    int AUTHENTIC_LENGTH = 8;
    /**
     * Created in refreshFrame only after a successful SMS reply, and cancelled by ResetStatus.
     */
    CountDownTimer cdt = null;
    /**
     * Set by the countdown's onFinish and cleared when a new countdown starts. While it is true,
     * confirm shows a time-over toast and never checks the code.
     */
    boolean isTimeOver = false;
    private IRestfulServiceProvider mRestfulServiceProvider;
    private String phoneNumber;
    private String countryCode = "";
    /**
     * One listener serves all ten digit keys and appends the key's own label text, so each key's
     * text in the layout is exactly what gets typed.
     */
    View.OnClickListener mClickListenter = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            TextView text = (TextView) v;
            AuthenticPhoneActivity.this.getValueForUI(text.getText().toString());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up. Type 1
        // selects the blue theme and any other value selects pink.
        setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_authentic_phone);
        mRestfulServiceProvider = Application.getRestfulService();
        progressDialog = new ProgressDialog(this);
        // Area code used for the SMS request ("+" is prepended) and returned unchanged in the
        // result bundle.
        countryCode = getIntent().getStringExtra("COUNTRY_CODE");
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AuthenticPhoneActivity.this.finish();
            }
        });
        back = findViewById(R.id.icon_back);
        back.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.back_icon
                : R.drawable.back_icon_s);
        mPhoneEnterTextView = findViewById(R.id.text_phone_enter);
        mPhoneEnterTextView.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white
                : R.drawable.shape_rect_st_theme_bg_white_s);
        mAuthenticEnterTextView = findViewById(R.id.text_authentic_enter);

        m1_TextView = findViewById(R.id.click_1);
        m2_TextView = findViewById(R.id.click_2);
        m3_TextView = findViewById(R.id.click_3);

        m4_TextView = findViewById(R.id.click_4);
        m5_TextView = findViewById(R.id.click_5);
        m6_TextView = findViewById(R.id.click_6);

        m7_TextView = findViewById(R.id.click_7);
        m8_TextView = findViewById(R.id.click_8);
        m9_TextView = findViewById(R.id.click_9);
        m0_TextView = findViewById(R.id.click_0);

        mConfirmBeforeTextView = findViewById(R.id.confirm_before);
        mCancelTextView = findViewById(R.id.cancel);
        mConfirmAfterTextView = findViewById(R.id.confirm_after);

        m1_TextView.setOnClickListener(mClickListenter);
        m2_TextView.setOnClickListener(mClickListenter);
        m3_TextView.setOnClickListener(mClickListenter);
        m4_TextView.setOnClickListener(mClickListenter);
        m5_TextView.setOnClickListener(mClickListenter);
        m6_TextView.setOnClickListener(mClickListenter);
        m7_TextView.setOnClickListener(mClickListenter);
        m8_TextView.setOnClickListener(mClickListenter);
        m9_TextView.setOnClickListener(mClickListenter);
        m0_TextView.setOnClickListener(mClickListenter);

        mConfirmBeforeTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = mPhoneEnterTextView.getText().toString();

                // 如果有輸入0開頭的電話號碼，要先移除開頭的0
                if (phone.startsWith("0")) {
                    // Only one leading zero is removed. For example "0912345678" becomes
                    // "912345678" (9 digits), which passes the 15-digit limit below.
                    phone = phone.substring(1);
                }

                if(phone.length() <= 15) {
                    startToSendSMS("+"+countryCode, phone);
                }else{
                    showToast(getString(R.string.authentic_phone_error_pattern));
                }
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ResetStatus();
            }
        });
        mConfirmAfterTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The expiry check comes first, so once the countdown has ended even a correct
                // code is rejected until a new SMS is requested.
                if (isTimeOver) {
                    showToast(getString(R.string.authentic_timeover));
                } else {
                    if (mAuthenticEnterTextView.getText().toString().equals(mVerifyCode)) {
                        Bundle bundle = new Bundle();
                        // phoneNumber is non-null only when the intent supplied it. Otherwise the
                        // typed text is returned as shown, including any leading zero that was
                        // stripped before sending.
                        if(phoneNumber == null){
                            phoneNumber = mPhoneEnterTextView.getText().toString();
                        }
                        bundle.putString(AuthenticPhoneActivity.RESULT_PHONE, phoneNumber);
                        bundle.putString(AuthenticPhoneActivity.RESULT_COUNTRY_CODE, countryCode);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // Only this path sets RESULT_OK. Leaving through back or the back button
                        // finishes without setResult, so the caller gets the default canceled
                        // result.
                        AuthenticPhoneActivity.this.setResult(Activity.RESULT_OK, intent);
                        AuthenticPhoneActivity.this.finish();
                    } else {
                        showToast(getString(R.string.authentic_phone_error_authentic));
                    }
                }
            }
        });
        beforeLayout = findViewById(R.id.before_layout);
        afterLayout = findViewById(R.id.after_layout);
        view_line = findViewById(R.id.view_line);
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Backspace removes the last character of whichever field the current stage edits.
                // On an empty field it just sets the empty text again.
                if (getPhoneStatus == 0) {//BEFORE
                    String phone = mPhoneEnterTextView.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        phone = phone.substring(0, phone.length() - 1);
                    }
                    mPhoneEnterTextView.setText(phone);
                } else {
                    String code = mAuthenticEnterTextView.getText().toString();
                    if (!TextUtils.isEmpty(code)) {
                        code = code.substring(0, code.length() - 1);
                    }
                    mAuthenticEnterTextView.setText(code);
                }
            }
        });
        mCountDowntextView = findViewById(R.id.countdown);
        // The countdown label uses this font from the app's assets.
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/ASTRONAU.TTF");
        mCountDowntextView.setTypeface(font);

        mTitleTextView = findViewById(R.id.view_title);
        mTitleTextView.setText(R.string.authentic_phone_title);

        if (getIntent() != null) {
            // Both extras must be non-empty; otherwise the screen waits for the user to type a
            // number and press confirm.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("PHONE_NUMBER")) && !TextUtils.isEmpty(getIntent().getStringExtra("COUNTRY_CODE"))) {
                phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
                countryCode = getIntent().getStringExtra("COUNTRY_CODE");
                // The phone from the intent is sent as given, without the leading-zero strip and
                // 15-digit check that the confirm button applies.
                startToSendSMS("+"+countryCode, phoneNumber);
            }
        }
    }

    /**
     * Appends a digit unless the active field is already full. For example, with 8 digits in the
     * code field further taps are ignored.
     */
    public void getValueForUI(String value)
    {
        if (getPhoneStatus == 0) {
            if (mPhoneEnterTextView.getText().toString().length() < PHONE_LENGTH) {
                mPhoneEnterTextView.setText(mPhoneEnterTextView.getText().toString() + value);
            }
        } else {
            if (mAuthenticEnterTextView.getText().toString().length() < AUTHENTIC_LENGTH) {
                mAuthenticEnterTextView.setText(mAuthenticEnterTextView.getText().toString() + value);
            }
        }
    }

    /**
     * Each switch clears the field of the stage being entered. Returning to stage 0 therefore
     * discards the typed phone number, and entering stage 1 discards any earlier code.
     */
    private void changeFrame(int status)
    {
        getPhoneStatus = status;
        if (status == 0) {
            mPhoneEnterTextView.setText("");
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
            mConfirmBeforeTextView.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.GONE);
            mConfirmAfterTextView.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            mAuthenticEnterTextView.setText("");
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
            mConfirmBeforeTextView.setVisibility(View.GONE);
            mCancelTextView.setVisibility(View.VISIBLE);
            mConfirmAfterTextView.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the previous toast so that rapid messages replace each other instead of queuing. It
     * uses the application context.
     */
    private void showToast(String msg)
    {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void onBackPressed()
    {
        // In the code stage, back returns to phone entry instead of leaving the screen.
        if (getPhoneStatus == 1) {
            ResetStatus();
        } else {
            finish();
        }
    }

    /**
     * Reached only from the cancel button or back while in stage 1. Stage 1 is entered only
     * through refreshFrame, which creates cdt, so cdt is set by then.
     */
    public void ResetStatus()
    {
        getPhoneStatus = 0;
        changeFrame(0);
        cdt.cancel();
    }

    /**
     * Builds the request as JSON, encrypts the JSON text with CryptUtils and posts it as the
     * single form field "data". The progress dialog stays up until the response or error listener
     * dismisses it.
     */
    private void startToSendSMS(String countrycode, String phone)
    {
        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json_encode = new JSONObject();
        try {
            json_encode.put("api", "members");
            json_encode.put("formaction", "members_sendsms");
            json_encode.put("type", "1");
            json_encode.put("email", "");
            json_encode.put("phone", phone);
            // country_code comes from preferences, while phone_area_code is the "+"-prefixed
            // argument taken from the intent.
            json_encode.put("country_code", AppPreference.getCountryCode());
            json_encode.put("phone_area_code", countrycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", CryptUtils.encrypt(json_encode.toString()));
        Log.d(TAG, "startToSendSMS,map >>" + map);
        FormUrlEncodedJsonObjectRequest verificationCodeRequest = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/",
                map,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>()
                {
                    @Override
                    public void onRequestResponse(JSONObject response)
                    {
                        progressDialog.dismiss();
                        // A null response dismisses the dialog without a message and stays in the
                        // current stage.
                        if (response != null) {
                            if (response.optString("status").equals("success")) {
                                // Only status "success" with code "0000" moves to the code stage.
                                // Every other status or code shows the server's message, or
                                // "error" if none is given.
                                if (response.optString("code").equals("0000")) {
                                    try {
                                        // The stage switch and countdown happen before decrypting
                                        // the data. If parsing fails, the code stage stays open
                                        // with mVerifyCode unchanged.
                                        refreshFrame(1);
                                        JSONObject data = new JSONObject(CryptUtils.decrypt(response.optString("data")));
                                        mVerifyCode = data.optString("verifycode");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response.optString("code").equals("0001")) {
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                } else if (response.optString("code").equals("0003")) {
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener()
                {
                    @Override
                    public void onRequestError(int errorCode, byte[] responseBody)
                    {
                        // Any request failure dismisses the dialog and shows a fixed
                        // connection-failure toast; the error code is only logged.
                        Log.d(TAG, "startToSendSMS,error >>" + errorCode);
                        progressDialog.dismiss();
                        Toast.makeText(Application.getInstance(), "連接伺服器失敗！", Toast.LENGTH_SHORT).show();
                    }
                });

        mRestfulServiceProvider.execute(verificationCodeRequest, this);

    }

    private void refreshFrame(int status)
    {
        changeFrame(status);
        isTimeOver = false;
        // 300000 ms is five minutes, with one tick each second.
        cdt = new CountDownTimer(300000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Example: 125000 ms left gives toMinutes 2 and toSeconds 125 % 60 = 5, shown as
                // "2:05".
                mCountDowntextView.setText(String.format(Locale.getDefault(), "%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }

            @Override
            public void onFinish()
            {
                // Sets the text explicitly because the last tick may not have shown zero.
                mCountDowntextView.setText("0:00");
                isTimeOver = true;
            }
        };
        cdt.start();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // A non-empty value must contain an underscore, as in "zh_TW", which becomes Locale("zh",
        // "TW"), because lang_list[1] is read.
        String lang = AppPreference.getLanguage();
        if (!lang.equals("")) {
            String[] lang_list = lang.split("_");
            // From API 26 the base context is wrapped with ContextWrapperUtils. Older versions
            // copy the configuration, set the default locale and then either create a
            // configuration context or update the resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Locale locale = new Locale(lang_list[0], lang_list[1]);
                Context wrapContext = ContextWrapperUtils.wrap(newBase, locale);
                super.attachBaseContext(wrapContext);
            } else {
                Locale locale = new Locale(lang_list[0], lang_list[1]);
                Configuration config = new Configuration(newBase.getResources().getConfiguration());
                Locale.setDefault(locale);
                config.setLocale(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    newBase = newBase.createConfigurationContext(config);
                } else {
                    newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(newBase);
            }
        } else {
            // An empty preference keeps the system locale.
            super.attachBaseContext(newBase);
        }
    }

}
