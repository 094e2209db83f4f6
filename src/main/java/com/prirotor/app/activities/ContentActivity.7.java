package com.prirotor.app.activities;

import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.prirotor.app.AppPreference;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.view.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Dashboard screen for one device. It shows a needle, a counted-up reading, temperature, humidity
 * and watts, and a fan-speed bar. All values come from mContentSDAdapter.
 */
public class ContentActivity extends AppCompatActivity {
    private ImageView m01View, m02View, m03View, m04View, m05View, m06View, m07View, m08View,
            m09View, m10View, m11View;

    private ImageView m01IAQView, m02IAQView, m03IAQView, m04IAQView, m05IAQView, m06IAQView;

    private String mDeviceIP;
    Calendar mStart, mEnd;

    TextView pm25SmallerView;
    TextView mPM2dot5TextView;

    TextView tempTextView;
    TextView humidityTextView;
    TextView wattsTextView;
    SpannableString sTmp;
    SpannableString sHumidity;
    SpannableString sWatt;

    boolean isDoingAnimate;
    float fromAngle;
    float toAngle = 0;

    float valueToCal;
    float fromToCal;
    int tmpSpeedValue;

    CustomRotateAnimation mStingAnimation;
    CustomRotateAnimation animation2;
    SelectDeviceAdapter mContentSDAdapter;
    View mDraw;
    RangeSeekBar mRangeSeekBar;
    boolean notUpdateBar;

    //base data
    long mDeviceId;
    int mSpeedValueInt = 1;
    int mPM2dot5Int = 1;
    float mHCHOFloat = 1.5f;
    int mPM1Int = 0;
    int vocInt = 0;
    int co2Int = 0;
    float atmoFloat = 0;

    //for dashboard
    int isOpen = 0;
    int isAuto = 0;
    int isSleep = 0;
    int checkShowType;
    int spinner_p;

    ImageView effect1view;
    Detection mDetection = new Detection();

    ValueAnimator animatorForValue;

    /**
     * Shows valueToCal in mPM2dot5TextView according to the display type. Any running count-up is
     * cancelled first, so an older animator cannot overwrite the new reading.
     */
    private void doAnimatorForValue(int _type, boolean isRefresh) {
        if (null == animatorForValue) {
            animatorForValue = new ValueAnimator();
        } else {
            animatorForValue.cancel();
        }
        switch (_type) {
            default:
                // In the default type, readings below 1 show as "<" plus "1", with no animation.
                if (1 > valueToCal) {

                    pm25SmallerView.setText("<  ");
                    pm25SmallerView.setVisibility(View.VISIBLE);
                    mPM2dot5TextView.setText("1");

                } else {
                    pm25SmallerView.setVisibility(View.GONE);
                    // Both no-connection flags are one-shot. When one is set, the value is shown
                    // at once and the flag is cleared, so the next update animates again.
                    if (!isRefresh && !isNoConnectByVal) {
                        animatorForValue = ValueAnimator.ofInt(isRefresh ? 1 : (int) fromToCal, (int) valueToCal);
                        // The duration grows with the reading, in integer arithmetic. For example,
                        // 150 gives 150*1000/300 + 1000 = 1500 ms, and 0 gives 1000 ms.
                        animatorForValue.setDuration((int) valueToCal * 1000 / 300 + 1000);
                        animatorForValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                mPM2dot5TextView.setText(animator.getAnimatedValue() + "");
                            }
                        });
                        animatorForValue.start();

                    } else {
                        isNoConnectByVal = false;
                        mPM2dot5TextView.setText(String.valueOf((int) valueToCal));
                    }
                }
                break;
            case 2:
                // Type 2 never shows a number: the text is cleared here and again on every
                // animator update.
                mPM2dot5TextView.setText("");
                if (0 > valueToCal) {
                    pm25SmallerView.setText("<  ");
                    pm25SmallerView.setVisibility(View.VISIBLE);
                } else {
                    pm25SmallerView.setVisibility(View.GONE);
                    if (!isRefresh && !isNoConnectByVal) {
                        animatorForValue = ValueAnimator.ofInt(isRefresh ? 1 : (int) fromToCal, (int) valueToCal);
                        animatorForValue.setDuration((int) valueToCal * 1000 / 300 + 1000);
                        animatorForValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                mPM2dot5TextView.setText("");
                            }
                        });
                        animatorForValue.start();
                    } else {
                        isNoConnectByVal = false;
                    }
                }
                break;
            case 3:
                if (0 > valueToCal) {
                    pm25SmallerView.setText("<  ");
                    pm25SmallerView.setVisibility(View.VISIBLE);
                    mPM2dot5TextView.setText("1");
                } else {
                    pm25SmallerView.setVisibility(View.GONE);

                    if (!isRefresh && !isNoConnectByVal) {
                        // Type 3 shows a zero reading as 1, with or without animation.
                        if (0 == valueToCal) {
                            mPM2dot5TextView.setText(String.valueOf(1));
                        } else {

                            animatorForValue = ValueAnimator.ofInt(isRefresh ? 1 : (int) fromToCal, (int) valueToCal);
                            animatorForValue.setDuration((int) valueToCal * 1000 / 300 + 1000);
                            animatorForValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    mPM2dot5TextView.setText(animator.getAnimatedValue() + "");
                                }
                            });
                            animatorForValue.start();
                        }
                    } else {
                        isNoConnectByVal = false;
                        if (0 == valueToCal) {
                            mPM2dot5TextView.setText(String.valueOf(1));
                        } else {
                            mPM2dot5TextView.setText(String.valueOf((int) valueToCal));
                        }
                    }
                }
                break;
            case 4:
                // Type 4 never animates. It shows up to two decimals, for example 1.5 as "1.5",
                // and zero shows as "0.01".
                if (0 == valueToCal) {
                    pm25SmallerView.setVisibility(View.GONE);
                    mPM2dot5TextView.setText("0.01");
                } else {
                    pm25SmallerView.setVisibility(View.GONE);
                    DecimalFormat df = new DecimalFormat("#.##");
                    mPM2dot5TextView.setText(df.format(valueToCal));
                }
                break;
        }
    }

    /**
     * Moves the dashboard to the new reading. In the unusual state it hides all gauge images and
     * pins the needle instead.
     */
    private void StartAnimationDashboardAfter(int type) {
        if (getUnusual()) {
            mPM2dot5TextView.setVisibility(View.INVISIBLE);
            pm25SmallerView.setVisibility(View.INVISIBLE);
            m11View.setVisibility(View.GONE);
            m01View.setVisibility(View.GONE);
            m02View.setVisibility(View.GONE);
            m03View.setVisibility(View.GONE);
            m04View.setVisibility(View.GONE);
            m05View.setVisibility(View.GONE);
            m06View.setVisibility(View.GONE);
            m07View.setVisibility(View.GONE);
            m08View.setVisibility(View.GONE);
            m09View.setVisibility(View.GONE);
            m10View.setVisibility(View.GONE);

            m01IAQView.setVisibility(View.GONE);
            m02IAQView.setVisibility(View.GONE);
            m03IAQView.setVisibility(View.GONE);
            m04IAQView.setVisibility(View.GONE);
            m05IAQView.setVisibility(View.GONE);
            m06IAQView.setVisibility(View.GONE);

            // Resetting the values here means the next normal update counts up from 1, because a
            // previous value below 1 is clamped to 1.
            fromAngle = -43.0f;
            toAngle = -43.0f;
            fromToCal = 0f;
            valueToCal = 0f;
            mStingAnimation = new CustomRotateAnimation(-42f, -42f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mStingAnimation.setFillAfter(true);
            mDraw.startAnimation(mStingAnimation);
        } else {
            mPM2dot5TextView.setVisibility(View.VISIBLE);

            // The previous target angle becomes the new start angle.
            fromAngle = toAngle;
            float defaut;
            // The count-up start is taken from valueToCal as it stands before calculateAngleByType
            // runs, with a minimum of 1.
            if (valueToCal < 1) {
                defaut = 1f;
            } else {
                defaut = valueToCal;
            }
            fromToCal = defaut;

            calculateAngleByType(type);

            // move the sting only when its angle changed
            if (toAngle != fromAngle) {
                doAnimatorForValue(type, false);
                doAnimationForSting(type, false);
            } else {
                doAnimatorForValue(type, false);
            }
        }
    }

    boolean isNoConnectByVal;
    boolean isNoConnectBySting;

    /**
     * Rotates the needle from fromAngle to toAngle. On a refresh or after a lost connection it
     * starts at toAngle with 0 ms duration, so it jumps without sweeping.
     */
    private void doAnimationForSting(int type, boolean isRefresh) {

        mStingAnimation = new CustomRotateAnimation(isRefresh || isNoConnectBySting ? toAngle : fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mStingAnimation.setFillAfter(true);
        mStingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDoingAnimate = false;
                // At 42 degrees or more the needle keeps shaking between 43 and 41, reversing
                // every 100 ms, until another animation replaces it.
                if (toAngle >= 42.0f) {
                    animation2 = new CustomRotateAnimation(43.0f, 41.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setRepeatCount(Animation.INFINITE);
                    animation2.setRepeatMode(Animation.REVERSE);
                    animation2.setDuration(100);
                    mDraw.setAnimation(animation2);
                    animation2.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (isRefresh || isNoConnectBySting) {
            // This flag is one-shot, so only the first update after a lost connection jumps.
            isNoConnectBySting = false;
            mStingAnimation.setDuration(0);
        } else {
            switch (type) {
                case 1:
                    mStingAnimation.setDuration((int) valueToCal * 1000 / 300 + 1000);
                    break;
                case 2:
                    mStingAnimation.setDuration((int) valueToCal * 1000 / 300 + 1000);
                    break;
                case 3:
                    mStingAnimation.setDuration((int) valueToCal * 1000 / 300 + 1000);
                    break;
                case 4:
                    // Type 4 moves the needle instantly, matching its unanimated number.
                    mStingAnimation.setDuration(0);
                    break;
                default:
                    mStingAnimation.setDuration((int) valueToCal * 1000 / 300 + 1000);
                    break;
            }
        }

        mDraw.startAnimation(mStingAnimation);
    }

    /**
     * Fills the text fields and status from the adapter, stores the device's base data, then runs
     * the first-time dashboard animation (typeAnim 2) or the update animation (typeAnim 1). Any
     * other typeAnim skips both.
     */
    private void updateContentValue(int mDeviceID, int typeAnim) {
        if (AppPreference.getDisplay() <= 300) {
            // The size is 20 scaled by density and rounded. For example, a density of 1.5 gives
            // (int)(30 + 0.5) = 30.
            final float scale = getResources().getDisplayMetrics().density;
            int mPadding = (int) (20 * scale + 0.5f);
            tempTextView.setTextSize(mPadding);
            humidityTextView.setTextSize(mPadding);
            wattsTextView.setTextSize(mPadding);
        }
        if (getUnusual()) {
            // Only temperature types 1 and 2 build a new string. Any other type reuses the
            // previous sTmp.
            switch (AppPreference.getTemperatureType()) {
                case 1:
                    sTmp = new SpannableString("-.-" + getString(R.string.unit_setting_text_temp_c));
                    break;
                case 2:
                    sTmp = new SpannableString("-.-" + getString(R.string.unit_setting_text_temp_f));
                    break;
            }
            // The last two characters, the temperature unit, are superscripted at half size, so
            // that unit string must be at least two characters long.
            sTmp.setSpan(new SuperscriptSpan(), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sTmp.setSpan(new RelativeSizeSpan(0.5f), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempTextView.setText(sTmp);
            sHumidity = new SpannableString("-.-" + getString(R.string.content_humidity_unit));
            // Humidity and watts superscript only their last character, which is the unit.
            sHumidity.setSpan(new SuperscriptSpan(), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sHumidity.setSpan(new RelativeSizeSpan(0.5f), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityTextView.setText(sHumidity);

            // A "W" model with neither ListReference flag set shows a fixed 0.6 instead of a
            // placeholder.
            if (mContentSDAdapter.getModel(spinner_p).equals("W") && !ListReference.getLastSavingTime() && !ListReference.getLastMachineTime()) {
                sWatt = new SpannableString("0.6" + getString(R.string.content_watt_unit));
            } else {
                sWatt = new SpannableString("-.-" + getString(R.string.content_watt_unit));
            }

            sWatt.setSpan(new SuperscriptSpan(), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sWatt.setSpan(new RelativeSizeSpan(0.5f), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wattsTextView.setText(sWatt);

            // In the unusual state the device counts as closed, not auto and not sleeping, and
            // every icon is drawn with 0.
            isOpen = 0;
            isAuto = 0;
            isSleep = 0;
            Change_icon(1, (float) 0);
            Change_icon(2, (float) 0);
            Change_icon(3, (float) 0);
            Change_icon(4, (float) 0);
        } else {
            switch (AppPreference.getTemperatureType()) {
                case 1:
                    sTmp = new SpannableString(Float.valueOf(mContentSDAdapter.getTemp(spinner_p)) + getString(R.string.unit_setting_text_temp_c));
                    break;
                case 2:
                    // Celsius to Fahrenheit: 20 gives 20*9/5 + 32 = 68.0.
                    Float result = (Float.valueOf(mContentSDAdapter.getTemp(spinner_p)) * 9 / 5) + 32;
                    sTmp = new SpannableString(String.valueOf(result + getString(R.string.unit_setting_text_temp_f)));
                    break;
            }
            sTmp.setSpan(new SuperscriptSpan(), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sTmp.setSpan(new RelativeSizeSpan(0.5f), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempTextView.setText(sTmp);
            sHumidity = new SpannableString(Float.valueOf(mContentSDAdapter.getWet(spinner_p)) + getString(R.string.content_humidity_unit));
            sHumidity.setSpan(new SuperscriptSpan(), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sHumidity.setSpan(new RelativeSizeSpan(0.5f), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityTextView.setText(sHumidity);

            sWatt = new SpannableString(mContentSDAdapter.getWatt(spinner_p) + getString(R.string.content_watt_unit));
            sWatt.setSpan(new SuperscriptSpan(), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sWatt.setSpan(new RelativeSizeSpan(0.5f), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wattsTextView.setText(sWatt);

            //set isOpen and other part of dashboard
            isOpen = mContentSDAdapter.getEnable(mDeviceID);
            isAuto = mContentSDAdapter.getAuto(mDeviceID);
            isSleep = mContentSDAdapter.getSleep(mDeviceID);

            if (!mContentSDAdapter.isEmpty()) {
                // Empty strings and the literal text "null" are not parsed. They are recorded in
                // mDetection under the icon's number instead, and 7 means the adapter is empty.
                if (!TextUtils.isEmpty(mContentSDAdapter.getTemp(mDeviceID)) && !mContentSDAdapter.getTemp(mDeviceID).equals("null")) {
                    Change_icon(1, Float.valueOf(mContentSDAdapter.getTemp(mDeviceID)));
                } else {
                    mDetection.addErr(1);
                }

                if (!TextUtils.isEmpty(mContentSDAdapter.getWet(mDeviceID)) && !mContentSDAdapter.getWet(mDeviceID).equals("null")) {
                    Change_icon(2, Float.valueOf(mContentSDAdapter.getWet(mDeviceID)));
                } else {
                    mDetection.addErr(2);
                }

                Change_icon(3, getValueForFilter(mDeviceID));

                if (!TextUtils.isEmpty(mContentSDAdapter.getWatt(mDeviceID)) && !mContentSDAdapter.getWatt(mDeviceID).equals("null")) {
                    // A decimal comma is accepted, so "1,5" parses as 1.5.
                    Change_icon(4, Float.valueOf(mContentSDAdapter.getWatt(mDeviceID).replace(",", ".")));
                } else {
                    mDetection.addErr(4);
                }
            } else {
                mDetection.addErr(7);
            }
            mDetection.getAllErr();
        }

        if (mContentSDAdapter.getEnable(mDeviceID) == 0) {
            effect1view.setVisibility(View.GONE);
        } else {
            effect1view.setVisibility(View.VISIBLE);
        }
        //base
        setWindProcess(mDeviceID, mContentSDAdapter.getDeviceType(mDeviceID));
        mDeviceId = mContentSDAdapter.getDeviceId(mDeviceID);
        mPM2dot5Int = mContentSDAdapter.getPM25(mDeviceID);
        // These parses have no guard. A blank or non-numeric HCHO, VOC, CO2 or pressure string
        // throws NumberFormatException.
        mHCHOFloat = Float.valueOf(mContentSDAdapter.getHCHO(mDeviceID));
        mPM1Int = mContentSDAdapter.getPM1(mDeviceID);
        vocInt = Integer.parseInt(mContentSDAdapter.getVOC(mDeviceID));
        co2Int = Integer.parseInt(mContentSDAdapter.getCO2(mDeviceID));
        atmoFloat = Float.valueOf(mContentSDAdapter.getPress(mDeviceID));
        mSpeedValueInt = mContentSDAdapter.getRotateSpeed(mDeviceID);
        tmpSpeedValue = mSpeedValueInt;

        mStart = setTimeToBegin(mStart);
        // Sleep start and end are millisecond offsets added to the value setTimeToBegin returns.
        // For example, 28800000 adds eight hours.
        mStart.setTimeInMillis(mStart.getTimeInMillis() + Long.parseLong(mContentSDAdapter.getSleepStartTime(mDeviceID)));
        mEnd = setTimeToBegin(mEnd);
        mEnd.setTimeInMillis(mEnd.getTimeInMillis() + Long.parseLong(mContentSDAdapter.getSleepEndTime(mDeviceID)));
        mDeviceIP = mContentSDAdapter.getDeviceIP(mDeviceID);

        CheckBottomAnim();
        setEnabledAndStatus();

        //animation
        if (typeAnim == 2) {
            StartAnimationDashboardAtFirst(checkShowType);
            // Speeds 1 to 5 map to (speed − 1) * 25 on the bar. Any other speed leaves the bar
            // where it is.
            switch (mSpeedValueInt) {
                case 1:
                    mRangeSeekBar.setValue(0f, 100f);
                    break;
                case 2:
                    mRangeSeekBar.setValue(25f, 100f);
                    break;
                case 3:
                    mRangeSeekBar.setValue(50f, 100f);
                    break;
                case 4:
                    mRangeSeekBar.setValue(75f, 100f);
                    break;
                case 5:
                    mRangeSeekBar.setValue(100f, 100f);
                    break;
            }
        } else if (typeAnim == 1) {

            StartAnimationDashboardAfter(checkShowType);
            // When notUpdateBar is set, updates leave the bar untouched.
            if (!notUpdateBar) {
                switch (mSpeedValueInt) {
                    case 1:
                        mRangeSeekBar.setValue(0f, 100f);
                        break;
                    case 2:
                        mRangeSeekBar.setValue(25f, 100f);
                        break;
                    case 3:
                        mRangeSeekBar.setValue(50f, 100f);
                        break;
                    case 4:
                        mRangeSeekBar.setValue(75f, 100f);
                        break;
                    case 5:
                        mRangeSeekBar.setValue(100f, 100f);
                        break;
                }
            }
        }
        checkRotate();
    }

    /**
     * True when the device shows no live readings. That is the case when enable is 2, either
     * ListReference flag is set, or the model is "C", "W" or "R".
     */
    private boolean getUnusual() {
        return ((mContentSDAdapter.getEnable(spinner_p) == 2)
                || ListReference.getLastSavingTime()
                || ListReference.getLastMachineTime()
                || mContentSDAdapter.getModel(spinner_p).equals("C")
                || mContentSDAdapter.getModel(spinner_p).equals("W")
                || mContentSDAdapter.getModel(spinner_p).equals("R"));
    }

}
