/*
 * Drives a two-step email verification screen. An entered address that passes the format check is
 * encrypted into a form POST asking the server to send a code. A success reply with code "0000"
 * switches to the code-entry frame and starts a five-minute countdown, and the decrypted reply
 * supplies the code that typed input is matched against. A match returns the address to the caller
 * with RESULT_OK and finishes. The click handlers, network callback and timer share
 * getEmailStatus, mVerifyCode, isTimeOver and cdt; cancel or back in the code frame returns to
 * email entry and stops the timer, and a saved language is applied when the base context is
 * attached.
 */
package com.prirotor.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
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
import com.prirotor.app.utilities.FormatCheckUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticEmailActivity extends AppCompatActivity {
    int getEmailStatus = 0;//0:輸入信箱畫面 1:輸入認證碼畫面
    /**認證碼，發送成功後由伺服器回傳的值取代 */
    String mVerifyCode = "12345678";

    /**輸入信箱Layout */
    LinearLayout beforeLayout;
    /**認證碼Layout */
    LinearLayout afterLayout;
    /**輸入信箱EditText */
    EditText mEmailEnterEditText;
    /**輸入認證碼EditText */
    EditText mAuthenticEnterTextView;
    /**確認發送認證碼TextView */
    TextView mConfirmBeforeTextView;
    /**取消發送認證碼TextView */
    TextView mCancelTextView;
    /**確認認證碼TextView */
    TextView mConfirmAfterTextView;
    /**倒數計時TextView */
    TextView mCountDowntextView;
    /**返回 */
    View mBack;
    /**標題 */
    TextView mTitleTextView;
    View view_line;

    private String TAG = "Auth_mail";
    /**計時器 */
    CountDownTimer cdt = null;
    /**
     * Set true by the timer's onFinish and back to false whenever refreshFrame starts a new
     * countdown; while true, confirmation refuses every code.
     */
    boolean isTimeOver = false;

    private ProgressDialog progressDialog = null;

    private IRestfulServiceProvider mRestfulServiceProvider;

    /**
     * Holds the toast last shown through showToast so the next call can cancel it instead of
     * queueing messages behind it.
     */
    Toast mToast;
    public static final String RESULT_MAIL  = "mail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme type 1 selects blue and any other value pink; setTheme comes before setContentView
        // so the inflated views take the chosen theme's attributes.
        int nowTheme = AppPreference.getAppThemeColorType();
        setTheme(nowTheme == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_authentic_email);

        mRestfulServiceProvider = Application.getRestfulService();
        progressDialog = new ProgressDialog(this);


        mEmailEnterEditText  = findViewById(R.id.text_e_mail_enter);
        mAuthenticEnterTextView  = findViewById(R.id.text_authentic_enter);
        mConfirmBeforeTextView = findViewById(R.id.confirm_before);
        mCancelTextView = findViewById(R.id.cancel);
        mConfirmAfterTextView  = findViewById(R.id.confirm_after);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirmBeforeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Only a well-formed address triggers the request; otherwise a toast appears
                    // and the email frame stays as it is.
                    if(FormatCheckUtils.isEmailVaild(mEmailEnterEditText.getText().toString())){
                        startToSendSMS();
                    } else {
                        showToast(getString(R.string.authentic_email_error_pattern));
                    }
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResetStatus();
            }
        });
        mConfirmAfterTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expiry is checked before the comparison, so even the correct code is refused
                // once the countdown has reached 0:00.
                if(isTimeOver){
                    showToast(getString(R.string.authentic_timeover));
                } else {
                    // The comparison is exact, with no trimming, so leading or trailing spaces
                    // make the code fail.
                    if(mAuthenticEnterTextView.getText().toString().equals(mVerifyCode)){
                        Bundle bundle = new Bundle();
                        // The extra key "mail" is the same string as RESULT_MAIL, which callers
                        // can use to read the address.
                        bundle.putString("mail", mEmailEnterEditText.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(getString(R.string.authentic_phone_error_authentic));
                    }
                }
            }
        });
        beforeLayout = findViewById(R.id.before_layout);
        afterLayout = findViewById(R.id.after_layout);
        view_line =  findViewById(R.id.view_line);

        //設定倒數計時字型
        mCountDowntextView = findViewById(R.id.countdown);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ASTRONAU.TTF");
        mCountDowntextView.setTypeface(font);

        mTitleTextView = findViewById(R.id.view_title);
        mTitleTextView.setText(R.string.authentic_email_title);
    }

    /**
     * Frame 0 clears and focuses the email field and shows only the send button; any other value
     * clears and focuses the code field and shows cancel, confirm and the divider line, while
     * onBackPressed treats only 1 as the code frame.
     */
    private void changeFrame(int frame_id){
        getEmailStatus = frame_id;
        if(getEmailStatus == 0){
            mEmailEnterEditText.setText("");
            mEmailEnterEditText.requestFocus();
            beforeLayout.setVisibility(View.VISIBLE);
            afterLayout.setVisibility(View.GONE);
            mConfirmBeforeTextView.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.GONE);
            mConfirmAfterTextView.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            mAuthenticEnterTextView.setText("");
            mAuthenticEnterTextView.requestFocus();
            beforeLayout.setVisibility(View.GONE);
            afterLayout.setVisibility(View.VISIBLE);
            mConfirmBeforeTextView.setVisibility(View.GONE);
            mCancelTextView.setVisibility(View.VISIBLE);
            mConfirmAfterTextView.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }
    }
    private void showToast(String str){
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplication(), str, Toast.LENGTH_SHORT);
        mToast.show();
    }
    //當使用者按下返回按鈕時
    @Override
    public void onBackPressed() {
        // In the code frame, back returns to email entry instead of closing the screen.
        if(getEmailStatus == 1){
            ResetStatus();
        } else {
            finish();
        }
    }

    /**
     * Switching to frame 0 also clears the typed email; the countdown is cancelled afterwards.
     * This is reached only from the code frame via cancel or back, which appear only after
     * refreshFrame has created cdt.
     */
    public void ResetStatus(){
        getEmailStatus = 0;
        changeFrame(getEmailStatus);
        cdt.cancel();
    }

    /**
     * The request carries type "2" with an empty phone, and the JSON is encrypted into the single
     * form field "data"; the progress dialog shown here is dismissed in both the response and
     * error listeners.
     */
    private void startToSendSMS() {
        progressDialog.show();
        Map<String, String> mapForTrip = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "members");
            jsonObject.put("formaction", "members_sendsms");
            jsonObject.put("type", "2");
            jsonObject.put("email", mEmailEnterEditText.getText().toString());
            jsonObject.put("phone", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapForTrip.put("data", CryptUtils.encrypt(jsonObject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                "http://203.0.113.10/api/",
                mapForTrip,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject jsonResponse) {
                        progressDialog.dismiss();
                        // A null response just dismisses the dialog and leaves the email frame
                        // showing.
                        if (null != jsonResponse) {
                            String status = jsonResponse.optString("status");
                            if (status.equals("success")) {
                                String code = jsonResponse.optString("code");
                                // refreshFrame runs before the payload is decrypted, so the code
                                // frame and countdown appear even when parsing the decrypted data
                                // throws.
                                if (code.equals("0000")) {
                                    try {
                                        refreshFrame(1);
                                        JSONObject output = new JSONObject(CryptUtils.decrypt(jsonResponse.optString("data")));
                                        mVerifyCode = output.optString("verifycode");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (code.equals("0001")) {
                                    Toast.makeText(Application.getInstance(), jsonResponse.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-success status shows the server message with the same
                                // "error" fallback.
                                Toast.makeText(Application.getInstance(), jsonResponse.optString("message", "error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int errorStatusCode,
                                               byte[] responseBody) {
                        // Every transport error gives the same generic toast; the status code and
                        // body are not examined.
                        progressDialog.dismiss();
                        Toast.makeText(Application.getInstance(), "連接伺服器失敗！", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The activity is passed along with the request to the provider's execute.
        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * 刷新畫面與計時器
     * @param frame 要切換的畫面
     */
    private void refreshFrame(int frame){
        changeFrame(frame);
        // 300000 ms is five minutes, counted down in 1000 ms ticks.
        int millisInFuture = 300000;
        isTimeOver = false;
        // A new timer is made on each call; the only way back to the send button is ResetStatus,
        // which cancels the previous timer first.
        cdt = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms gives toMinutes 2 and toSeconds 125 % 60 = 5, shown as
                // "2:05"; the minutes % 60 has no effect within five minutes.
                mCountDowntextView.setText(String.format(Locale.getDefault(), "%d:%02d",     TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }

            @Override
            public void onFinish() {
                // Writes 0:00 itself rather than relying on a last tick to show it.
                mCountDowntextView.setText("0:00");
                isTimeOver = true;
            }
        };
        cdt.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved key is expected as language and country joined by an underscore, e.g. "zh_TW"
        // becomes Locale("zh", "TW"); it must contain an underscore for lang[1] to exist, and an
        // empty key keeps the default context.
        String languageKey = AppPreference.getLanguage();
        if(!languageKey.equals("")){
            String lang[] = languageKey.split("_");
            // API 26 and later wrap the context through ContextWrapperUtils; older versions copy
            // the current configuration and set the locale on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextWrapperUtils contextWrapper = ContextWrapperUtils.wrap(newBase, new Locale(lang[0], lang[1]));
                super.attachBaseContext(contextWrapper);
            } else {
                Locale locale = new Locale(lang[0], lang[1]);
                Configuration config = new Configuration(newBase.getResources().getConfiguration());
                // Also changes the process default locale, which the countdown's String.format
                // reads through Locale.getDefault().
                Locale.setDefault(locale);
                config.setLocale(locale);
                // API 17 and later get a new context from the configuration; older versions update
                // the existing resources in place.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    newBase = newBase.createConfigurationContext(config);
                }else{
                    newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(newBase);
            }
        }else {
            super.attachBaseContext(newBase);
        }
    }
}
