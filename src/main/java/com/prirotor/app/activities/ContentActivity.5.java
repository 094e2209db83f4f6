package com.prirotor.app.activities;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.view.RangeSeekBar;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity {
    LinearLayout mBottomLayout;
    long mDeviceId;
    private IRestfulServiceProvider mRestfulServiceProvider;
    FrameLayout mSwitchLayout;
    FrameLayout mAutoLayout;
    FrameLayout mSleepLayout;
    FrameLayout mSpeedLayout;
    RelativeLayout mMonsterLayout;
    LinearLayout mSpeedLVLayout;
    View mEffectWhiteView;
    RangeSeekBar mRangeSeekBar;
    RelativeLayout mStingLayout;
    RelativeLayout mDetailBottomLayout;
    RelativeLayout mDetailTopLayout;
    ImageView mSleepIcon;
    Toolbar toolbar;
    View SleepShowView;
    int mSpeedValueInt = 1;
    ImageView effect1view;
    ImageView effect2view;
    ImageView effect3view;
    ImageView effect4view;
    int isOpen = 0;
    int isAuto = 0;
    int isSleep = 0;

    Spinner DeviceSpinner;
    SelectDeviceAdapter mContentSDAdapter;
    Calendar mStart;
    Calendar mEnd;
    CountDownTimer cdt = null;
    int spinner_p;
    ScrollView scrollView;
    int tmpSpeedValue;
    boolean isUpdateAnimate;
    boolean isUpdateGet;
    boolean isDoingProcess;
    final Handler setConListHandler;
    int mClickChangeCount;
    final Runnable setConListRunnable;
    boolean notUpdateBar;

    public void startOtherActivity() {
        Bundle bundle = new Bundle();
        bundle.putLong("device_id", mDeviceId);
        Intent otherActivity = new Intent(this, OtherActivity.class);
        otherActivity.putExtras(bundle);
        startActivity(otherActivity);
    }

    private void ButtonEnabled(boolean b) {
        mEffectWhiteView.setEnabled(b);
        mSwitchLayout.setEnabled(b);
        mAutoLayout.setEnabled(b);
        mSleepLayout.setEnabled(b);
        mSpeedLayout.setEnabled(b);
        mRangeSeekBar.setEnabled(b);
    }

    // Sends the new power/auto/sleep/speed state of the current device to the server.
    private void updateDevice(int index, int enable) {
        String lang;
        switch (AppPreference.getLanguageType()) {
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            case 2:
            default:
                lang = "en";
                break;
            case 3:
                lang = "nl";
                break;
            case 4:
                lang = "jp";
                break;
        }

        isDoingProcess = true;

        Map<String, String> Params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "devices");
            jsonObject.put("formaction", "devices_update");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            jsonObject.put("device_id", String.valueOf(mDeviceId));
            jsonObject.put("permission", "0");
            jsonObject.put("lang", lang);

            switch (index) {
                case 0:
                    if (enable == 0) {
                        jsonObject.put("enable", String.valueOf(0));
                        jsonObject.put("auto", String.valueOf(0));
                    } else {
                        jsonObject.put("enable", String.valueOf(1));
                        jsonObject.put("auto", String.valueOf(1));
                    }
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(mSpeedValueInt));
                    break;
                case 1:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(enable));
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(mSpeedValueInt));
                    break;
                case 2:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(0));
                    jsonObject.put("sleep", String.valueOf(enable));

                    if (mSpeedValueInt > 2) {
                        Params.put("dac", String.valueOf(2));
                    } else {
                        Params.put("dac", String.valueOf(mSpeedValueInt));
                    }
                    break;
                case 3:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(0));
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(enable));

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        FormUrlEncodedJsonObjectRequest FormUrlEncodedJsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", Params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optString("status").equals("success")) {
                        String code = jsonObject.optString("code");
                        int ret;
                        switch (code) {
                            case "0000":
                                ret = 0;
                                break;
                            case "0001":
                                ret = 1;
                                break;
                            case "0003":
                                ret = 2;
                                break;
                            default:
                                ret = -1;
                                break;
                        }
                        switch (ret) {
                            case 0:
                                mClickChangeCount = 0;
                                setConListHandler.removeCallbacks(setConListRunnable);
                                getDeviceListByButton();
                                break;
                            case 1:
                                break;
                            case 2:
                                Toast.makeText(Application.getInstance(), getString(R.string.content_error_no_permission), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
                isDoingProcess = false;
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int statusCode, byte[] data) {
                isUpdateGet = false;
                isDoingProcess = false;
                isUpdateAnimate = false;
                isUpdateGet = true;
                ButtonEnabled(true);
                Toast.makeText(Application.getInstance(), getString(R.string.content_connect_error), Toast.LENGTH_SHORT).show();
            }
        });

        mRestfulServiceProvider.execute(FormUrlEncodedJsonObjectRequest, this);
    }

    public void updateContentUIBefore(int index) {
        Animation animFadeIn_ = AnimationUtils.loadAnimation(this
                , R.anim.content_button_click);

        switch (index) {
            case -1: {
                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            case 0: {
                ButtonEnabled(false);
                if (isOpen == 1) {
                    updateDevice(0, 0);
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_04);
                    mp.start();
                } else {
                    updateDevice(0, 1);
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            MediaPlayer next = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                            next.start();
                        }
                    });
                }

                effect1view.setVisibility(View.VISIBLE);
                effect1view.startAnimation(animFadeIn_);
                break;
            }
            case 1: {
                ButtonEnabled(false);
                effect2view.startAnimation(animFadeIn_);
                updateDevice(1, 1);
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                mp.start();

                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ButtonEnabled(false);
                effect3view.startAnimation(animFadeIn_);
                updateDevice(2, 1);
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                mp.start();

                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                if (mEffectWhiteView.getVisibility() == View.GONE) {
                    mEffectWhiteView.setVisibility(View.VISIBLE);
                } else {
                    mEffectWhiteView.setVisibility(View.GONE);
                }
                if (mSpeedLVLayout.getVisibility() == View.GONE) {
                    notUpdateBar = true;
                    mSpeedLVLayout.setVisibility(View.VISIBLE);
                } else {
                    mSpeedLVLayout.setVisibility(View.GONE);
                    notUpdateBar = false;
                }
                break;
            }
        }
    }

    public void updateContentUIAfter(int index) {
        if (cdt != null) cdt.cancel();
        ButtonEnabled(true);
        isUpdateAnimate = false;
        Animation animFadeIn_cardbig = AnimationUtils.loadAnimation(this
                , R.anim.content_button_click_b);
        Animation animFadeIn_sleep = AnimationUtils.loadAnimation(this
                , R.anim.content_button_mid);
        switch (index) {
            case 0: {
                if (isOpen == 1) {
                    isEnabledFunction(0);
                } else {
                    isEnabledFunction(1);
                }
                CheckBottomAnim();
                break;
            }
            case 1: {
                isEnabledFunction(1);
                effect1view.setVisibility(View.VISIBLE);
                isAuto = 1;
                isSleep = 0;
                effect2view.startAnimation(animFadeIn_cardbig);
                effect3view.clearAnimation();
                mSleepIcon.startAnimation(animFadeIn_sleep);
                effect4view.clearAnimation();

                mRangeSeekBar.setSleepMode(true);
                break;
            }
            case 2: {

                isEnabledFunction(1);
                isAuto = 0;
                isSleep = 1;
                CheckBottomAnim();
                if (mSpeedValueInt > 2) {
                    mSpeedValueInt = 2;
                    tmpSpeedValue = 2;
                    mRangeSeekBar.setValue(25, 100);
                }
                break;
            }
            case 3: {
                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                isEnabledFunction(1);
                effect1view.setVisibility(View.VISIBLE);
                isAuto = 0;
                isSleep = 0;
                effect4view.startAnimation(animFadeIn_cardbig);
                mSpeedValueInt = tmpSpeedValue;
                CheckBottomAnim();
                updateMode(0);
                mRangeSeekBar.setSleepMode(false);
                break;
            }
            case -1: {
                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                if (isOpen != 1) {
                    isEnabledFunction(1);
                    effect4view.startAnimation(animFadeIn_cardbig);
                }
                mSpeedValueInt = tmpSpeedValue;
                CheckBottomAnim();
                break;
            }
        }
        checkRotate();

        isDoingProcess = false;
    }

    void isEnabledFunction(int is) {
        if (is == 1) {
            isOpen = 1;
            effect1view.setVisibility(View.VISIBLE);
        } else {
            isOpen = 0;
            effect1view.setVisibility(View.GONE);
        }
    }

    private Calendar setTimeToBegin(Calendar calendar) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // Applies the sleep or normal look and schedules the next re-check of the sleep window.
    private boolean CheckSleepMode() {
        Calendar now = Calendar.getInstance();
        if (mEnd.getTimeInMillis() >= mStart.getTimeInMillis()) {
            if (mContentSDAdapter.getModel(spinner_p).equals("S")) {
                updateMode(1);
                setCheckCount(mEnd.getTimeInMillis() - now.getTimeInMillis());
                return true;
            } else {
                updateMode(0);
                if (now.getTimeInMillis() > mEnd.getTimeInMillis()) {
                    mStart.add(Calendar.DATE, 1);
                    setCheckCount(mStart.getTimeInMillis() - now.getTimeInMillis());
                } else {
                    setCheckCount(mStart.getTimeInMillis() - now.getTimeInMillis());
                }
                return false;
            }

        } else {
            if (!mContentSDAdapter.getModel(spinner_p).equals("S")) {
                updateMode(0);
                setCheckCount(mStart.getTimeInMillis() - now.getTimeInMillis());
                return false;

            } else {
                updateMode(1);
                if (now.getTimeInMillis() > mEnd.getTimeInMillis()) {
                    mEnd.add(Calendar.DATE, 1);
                    setCheckCount(mEnd.getTimeInMillis() - now.getTimeInMillis());
                } else {
                    setCheckCount(mEnd.getTimeInMillis() - now.getTimeInMillis());
                }
                return true;
            }
        }
    }

    private void updateMode(int i) {
        if (i != 1) {
            SleepShowView.setVisibility(View.GONE);
            int color = ContextCompat.getColor(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.color.colorPrimary : R.color.colorPinkPrimary);
            toolbar.setBackgroundColor(color);
            mMonsterLayout.setBackgroundColor(color);
            mBottomLayout.setBackgroundColor(color);
            mStingLayout.setBackgroundColor(color);
            scrollView.setBackgroundColor(color);
            int id = AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_oval_bg_theme : R.drawable.shape_oval_bg_theme_s;
            effect1view.setImageResource(id);
            effect2view.setImageResource(id);
            effect3view.setImageResource(id);
            effect4view.setImageResource(id);
            Drawable backg = ContextCompat.getDrawable(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.drawable.drawable_shape_theme_fill_border : R.drawable.drawable_shape_theme_fill_border_s);
            DeviceSpinner.setBackground(backg);
            Drawable backg_sp = ContextCompat.getDrawable(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.drawable.drawable_speed : R.drawable.drawable_speed_s);
            mSpeedLVLayout.setBackground(backg_sp);


            mDetailTopLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.divider));
            mDetailBottomLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.divider));
        } else {
            SleepShowView.setVisibility(View.VISIBLE);
            int color = ContextCompat.getColor(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.color.general_sleep_blue : R.color.general_sleep_pink);
            toolbar.setBackgroundColor(color);
            mMonsterLayout.setBackgroundColor(color);
            mBottomLayout.setBackgroundColor(color);
            mStingLayout.setBackgroundColor(color);
            scrollView.setBackgroundColor(color);

            mRangeSeekBar.setColorContent(color);
            int id = AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_oval_bg_black_general_sleep : R.drawable.shape_oval_bg_black_special_sleep;
            effect1view.setImageResource(id);
            effect2view.setImageResource(id);
            effect3view.setImageResource(id);
            effect4view.setImageResource(id);

            Drawable backg = ContextCompat.getDrawable(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.drawable.drawable_shape_black_fill_borde_general_sleep : R.drawable.drawable_shape_black_fill_borde_special_sleep);
            DeviceSpinner.setBackground(backg);
            Drawable backg_sp = ContextCompat.getDrawable(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.drawable.drawable_speed_general_sleep : R.drawable.drawable_speed_special_sleep);
            mSpeedLVLayout.setBackground(backg_sp);

            mDetailTopLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.black54));
            mDetailBottomLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.black54));
        }
    }

    void CheckBottomAnim() {
        Animation animFadeIn_cardbig = AnimationUtils.loadAnimation(this
                , R.anim.content_button_click_b);
        Animation animFadeIn_sleep = AnimationUtils.loadAnimation(this
                , R.anim.content_button_mid);
        String Model = mContentSDAdapter.getModel(spinner_p);
        if (isOpen == 0) {
            updateMode(0);
            effect2view.clearAnimation();
            effect3view.clearAnimation();
            mSleepIcon.clearAnimation();
            effect4view.clearAnimation();
            mRangeSeekBar.setSleepMode(false);
        } else {
            if (isAuto == 1) {
                boolean sleep = CheckSleepMode();
                if (sleep) {
                    effect2view.startAnimation(animFadeIn_cardbig);
                    effect3view.clearAnimation();
                    mSleepIcon.startAnimation(animFadeIn_sleep);
                    effect4view.clearAnimation();
                    mRangeSeekBar.setSleepMode(true);
                } else {
                    effect2view.startAnimation(animFadeIn_cardbig);
                    effect3view.clearAnimation();
                    mSleepIcon.clearAnimation();
                    effect4view.clearAnimation();
                    mRangeSeekBar.setSleepMode(false);
                }
            } else {
                if (isSleep == 1) {
                    updateMode(1);
                    effect2view.clearAnimation();
                    effect3view.startAnimation(animFadeIn_cardbig);
                    mSleepIcon.clearAnimation();
                    effect4view.clearAnimation();
                    mRangeSeekBar.setSleepMode(true);
                } else {
                    boolean sleep = CheckSleepMode();
                    if (sleep) {
                        effect2view.clearAnimation();
                        effect3view.startAnimation(animFadeIn_cardbig);
                        mSleepIcon.clearAnimation();
                        effect4view.clearAnimation();
                        mRangeSeekBar.setSleepMode(true);
                    } else {
                        effect2view.clearAnimation();
                        effect3view.clearAnimation();
                        mSleepIcon.clearAnimation();
                        effect4view.startAnimation(animFadeIn_cardbig);
                        mRangeSeekBar.setSleepMode(false);
                    }
                }
            }
        }
        if (Model.equals("S") | Model.equals("O")) {
            effect2view.clearAnimation();
            effect3view.clearAnimation();
            mSleepIcon.clearAnimation();
            effect4view.clearAnimation();
            if (Model.equals("S")) {
                effect2view.startAnimation(animFadeIn_cardbig);
            }
            effect3view.startAnimation(animFadeIn_cardbig);
        }
    }

    private void setCheckCount(long till_) {
        cdt = new CountDownTimer(till_, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                updateContentUIAfter(1);
            }
        };

        cdt.start();
    }
}
