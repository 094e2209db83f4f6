package com.prirotor.app.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity {

    TabLayout tabLayout;
    RelativeLayout valueCenterLayout;
    Spinner DeviceSpinner;
    TextView mStatusView, mPm25text_L;
    ImageView mMonsterIcon, mTempIcon, mHumidityIcon, mFilterIcon, mWattsIcon;
    ImageView mImage, mWindValue;
    ImageView mRotateImageView, mDetailSpeed;
    /**
     * Full pixel width of the wind bar, which is the width of the mask at zero airflow.
     */
    int mimage_width;
    RelativeLayout mMonsterLayout, mStingLayout;
    /**
     * Starts at 1 so the first lookup in rotate_speed_list is index 0.
     */
    int mSpeedValueInt=1 ;
    float mHCHOFloat = 1.5f;
    long mDeviceId;
    View mWindMask,SleepShowView;
    TextView mFilterError, mCFM;
    /**
     * Power state: 1 is on. Change_icon and checkRotate treat 0 as off.
     */
    int isOpen = 0;
    /**
     * Selected reading type 0..4. Type 4 is the atmosphere view, which uses a wider centre layout.
     */
    int checkShowType;

    // For Switch
    private TabLayout tabLayoutBack;
    private FrameLayout mDashboardLayout, mDashboardLayoutBack, mMonster, mMonsterBack;
    private RelativeLayout valueCenterLayoutBack;
    private TextView mStatusViewBack, mPm25text_lBack, mPm25text_l2Back, mPm25text_rBack;
    private ImageView mMonsterIconBack;
    private LinearLayout mAtomShowLayoutBack, mPm25LAyout_lBack, mIAQLAyout_rBack;
    private FrameLayout mDegreeAtmoLayoutBack, mDegreePicLayoutBack;
    private DisplayMetrics mContentMetrics;

    /**
     * Spinner index of the current device. It is used to look up its model in the adapter.
     */
    int spinner_p;
    SelectDeviceAdapter mContentSDAdapter;
    /**
     * rotate animator
     */
    ObjectAnimator fan_animator;
    ObjectAnimator fan_animatorin;
    /**
     * One full-turn duration in ms per fan speed, indexed by speed - 1.
     */
    List<Integer> rotate_speed_list;


    View.OnTouchListener touchListener;


    private void startSwitchViewAnimation(boolean checkFlag) {
        Animation mInFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        Animation mInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        Animation mOutToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
        Animation mOutToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);

        mOutToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Swipe listeners are removed while the old view leaves and restored only when the
                // new view has arrived. This stops a second swipe from starting a switch
                // mid-transition.
                mMonsterLayout.setOnTouchListener(null);
                mStingLayout.setOnTouchListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMonsterBack.setVisibility(View.INVISIBLE);
                mDashboardLayoutBack.setVisibility(View.INVISIBLE);
            }
        });

        mInFromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Runs when the incoming view starts moving, after the back snapshot has been
                // taken.
                changeViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMonsterLayout.setOnTouchListener(touchListener);
                mStingLayout.setOnTouchListener(touchListener);
            }
        });

        mOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mMonsterLayout.setOnTouchListener(null);
                mStingLayout.setOnTouchListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMonsterBack.setVisibility(View.INVISIBLE);
                mDashboardLayoutBack.setVisibility(View.INVISIBLE);
            }
        });

        mInFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                changeViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMonsterLayout.setOnTouchListener(touchListener);
                mStingLayout.setOnTouchListener(touchListener);
            }
        });

        // The back layer gets a snapshot of the current front (icon bitmap, status text and
        // colour) before anything changes. The old state then slides out while changeViews updates
        // the front. The cast needs the icon drawable to be a BitmapDrawable.
        BitmapDrawable dw = (BitmapDrawable) mMonsterIcon.getDrawable();
        mMonsterIconBack.setImageBitmap(dw.getBitmap());
        mStatusViewBack.setText(mStatusView.getText().toString());
        mStatusViewBack.setTextColor(mStatusView.getTextColors());

        // Type 4 shows the atmosphere layout in place of the status icon and text.
        if (checkShowType == 4) {
            mMonsterIconBack.setVisibility(View.INVISIBLE);
            mStatusViewBack.setVisibility(View.INVISIBLE);

            mAtomShowLayoutBack.setVisibility(View.VISIBLE);
            mDegreeAtmoLayoutBack.setVisibility(View.VISIBLE);
            mDegreePicLayoutBack.setVisibility(View.INVISIBLE);
        } else {
            mMonsterIconBack.setVisibility(View.VISIBLE);
            mStatusViewBack.setVisibility(View.VISIBLE);

            mAtomShowLayoutBack.setVisibility(View.INVISIBLE);
            mDegreeAtmoLayoutBack.setVisibility(View.INVISIBLE);
            mDegreePicLayoutBack.setVisibility(View.VISIBLE);
        }
        switch (checkShowType) {
            default:
                mPm25LAyout_lBack.setVisibility(View.VISIBLE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_l2Back.setVisibility(View.GONE);
                mPm25text_rBack.setText(getString(R.string.content_unit_pm25_right));
                break;
            case 1:
                mPm25text_l2Back.setVisibility(View.GONE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_L.setText(getString(R.string.content_unit_pm1_left));
                mPm25text_l2Back.setVisibility(View.GONE);
                mPm25text_rBack.setText(getString(R.string.content_unit_pm25_right));
                break;
            case 2:
                mPm25text_lBack.setVisibility(View.GONE);
                mPm25text_l2Back.setVisibility(View.GONE);
                mIAQLAyout_rBack.setVisibility(View.VISIBLE);
                mPm25text_rBack.setVisibility(View.GONE);
                mPm25text_lBack.setText(getString(R.string.content_unit_voc_left));
                break;
            case 3:
                mPm25text_l2Back.setVisibility(View.VISIBLE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText(Html.fromHtml(getString(R.string.content_unit_co2_left)));
                mPm25text_l2Back.setText(Html.fromHtml(getString(R.string.content_unit_co2_left)));
                mPm25text_rBack.setText(getString(R.string.content_unit_co2_right));
                break;
            case 4:
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText("");
                mPm25text_rBack.setText(getString(R.string.content_unit_atom_right));
                break;
        }

        // The back layers must be visible before their out animation starts. The out animation's
        // end hides them again.
        mMonsterBack.setVisibility(View.VISIBLE);
        mDashboardLayoutBack.setVisibility(View.VISIBLE);
        // checkFlag true moves old content out to the left and new content in from the right.
        // false mirrors it. Front and back always animate in opposite directions at the same time.
        if (checkFlag) {
            mMonsterBack.startAnimation(mOutToLeftAnimation);
            mMonster.startAnimation(mInFromRightAnimation);
            mDashboardLayoutBack.startAnimation(mOutToLeftAnimation);
            mDashboardLayout.startAnimation(mInFromRightAnimation);
        } else {
            mMonsterBack.startAnimation(mOutToRightAnimation);
            mMonster.startAnimation(mInFromLeftAnimation);
            mDashboardLayoutBack.startAnimation(mOutToRightAnimation);
            mDashboardLayout.startAnimation(mInFromLeftAnimation);
        }
    }

    private void changeViews() {
        // Brings checkShowType into 0..4, with anything else falling back to 0. It then keeps both
        // tab bars on the same tab. Both TabLayouts need at least five tabs.
        switch (checkShowType) {
            case 0:
                checkShowType = 0;
                setUnitValue(0);
                tabLayout.getTabAt(0).select();
                tabLayoutBack.getTabAt(0).select();
                break;
            case 1:
                checkShowType = 1;
                setUnitValue(1);
                tabLayout.getTabAt(1).select();
                tabLayoutBack.getTabAt(1).select();
                break;
            case 2:
                checkShowType = 2;
                setUnitValue(2);
                tabLayout.getTabAt(2).select();
                tabLayoutBack.getTabAt(2).select();
                break;
            case 3:
                checkShowType = 3;
                setUnitValue(3);
                tabLayout.getTabAt(3).select();
                tabLayoutBack.getTabAt(3).select();
                break;
            case 4:
                checkShowType = 4;
                setUnitValue(4);
                tabLayout.getTabAt(4).select();
                tabLayoutBack.getTabAt(4).select();
                break;
            default:
                checkShowType = 0;
                setUnitValue(0);
                tabLayout.getTabAt(0).select();
                tabLayoutBack.getTabAt(0).select();
                break;
        }
        // Runs after checkShowType is normalised, because the layout width depends on it.
        changeViewByType();
        setEnabledAndStatus();
    }

    /**
     * 用于切换 PM、VOC、CO2界面佈局
     */
    private void changeViewByType() {
        getWindowManager().getDefaultDisplay().getMetrics(mContentMetrics);
        if (checkShowType != 4) {
            ViewGroup.LayoutParams mLayoutParams = valueCenterLayout.getLayoutParams();
            // Integer arithmetic with the multiplication first: a 1080 px wide screen gives 1080 *
            // 3 / 7 = 462 px here and 1080 * 4 / 7 = 617 px for type 4. The same params object is
            // applied to the front and back centre layouts. mContentMetrics must already be
            // allocated, because getMetrics fills it in place.
            mLayoutParams.width = mContentMetrics.widthPixels * 3 / 7;
            valueCenterLayout.setLayoutParams(mLayoutParams);
            valueCenterLayoutBack.setLayoutParams(mLayoutParams);
        } else {
            ViewGroup.LayoutParams mLayoutParams = valueCenterLayout.getLayoutParams();
            mLayoutParams.width = mContentMetrics.widthPixels * 4 / 7;
            valueCenterLayout.setLayoutParams(mLayoutParams);
            valueCenterLayoutBack.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * 載入 裝置列表 並選取目前裝置
     */
    private void setInitialContentValues() {
        if (ListReference.getListData() != null) {
            try {
                // The list data is a JSON array of device objects. The adapter gets the whole
                // array before the selection is searched.
                JSONArray arr = new JSONArray(ListReference.getListData());
                mContentSDAdapter.swapJsonArray(arr);
                for (int i = 0; arr.length() > i; i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // If several entries share the device id, the last one wins. If none match,
                    // spinner_p and the spinner keep their previous values.
                    if (obj.optLong("device_id") == mDeviceId) {
                        // The machine time must be a decimal long string. parseLong throws
                        // NumberFormatException otherwise, and only JSONException is caught here.
                        ListReference.setLastMachineTime(Long.parseLong(mContentSDAdapter.getMachineTime(i)));
                        DeviceSpinner.setSelection(i);
                        spinner_p = i;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when there is no list data or the JSON fails to parse.
        SleepShowView.setVisibility(View.GONE);
    }

    public void checkRotate() {
        if (isOpen == 1) {
            startRotate(mSpeedValueInt);
        } else {
            // When powered off, model "R" still spins at the slowest speed and every other model
            // stops both fans. getModel must not return null here.
            String selectedModel = mContentSDAdapter.getModel(spinner_p);
            if (selectedModel.equals("R")) {
                startRotate(1);
            } else {
                if (fan_animator != null) {
                    fan_animator.cancel();
                    fan_animatorin.cancel();
                }
            }
        }
    }

    /**
     * 切換 圖示 速度
     */
    private void startRotate(int speed) {
        // Runs first, so fan_animatorin is always created before fan_animator. This is what lets
        // checkRotate test only fan_animator before cancelling both.
        startRotatein(speed);
        if (fan_animator == null) {
            LinearInterpolator lin = new LinearInterpolator();
            fan_animator = ObjectAnimator.ofFloat(mRotateImageView, "rotation",
                    new float[]{0.0f, 360.0f});
            fan_animator.setInterpolator(lin);
            fan_animator.setRepeatCount(ValueAnimator.INFINITE);
            // Duration is the time for one full 360° turn in ms, so a larger list entry spins
            // slower. speed must lie in 1..rotate_speed_list.size(); speed 0 throws
            // IndexOutOfBoundsException.
            fan_animator.setDuration(rotate_speed_list.get(speed - 1));
            fan_animator.start();
        } else if (!fan_animator.isStarted()) {
            LinearInterpolator lin = new LinearInterpolator();
            fan_animator = ObjectAnimator.ofFloat(mRotateImageView, "rotation",
                    new float[]{0.0f, 360.0f});
            fan_animator.setInterpolator(lin);
            fan_animator.setRepeatCount(ValueAnimator.INFINITE);
            fan_animator.setDuration(rotate_speed_list.get(speed - 1));
            fan_animator.start();
        } else {
            fan_animator.setDuration(rotate_speed_list.get(speed - 1));
        }
    }

    //詳細頁面圖示轉動
    private void startRotatein(int speed) {
        if (fan_animatorin == null) {
            LinearInterpolator lin = new LinearInterpolator();
            fan_animatorin = ObjectAnimator.ofFloat(mDetailSpeed, "rotation",
                    new float[]{0.0f, 360.0f});
            fan_animatorin.setInterpolator(lin);
            fan_animatorin.setRepeatCount(ValueAnimator.INFINITE);
            fan_animatorin.setDuration(rotate_speed_list.get(speed - 1));
            fan_animatorin.start();
        } else if (!fan_animatorin.isStarted()) {
            LinearInterpolator lin = new LinearInterpolator();
            fan_animatorin = ObjectAnimator.ofFloat(mDetailSpeed, "rotation",
                    new float[]{0.0f, 360.0f});
            fan_animatorin.setInterpolator(lin);
            fan_animatorin.setRepeatCount(ValueAnimator.INFINITE);
            fan_animatorin.setDuration(rotate_speed_list.get(speed - 1));
            fan_animatorin.start();
        } else {
            fan_animatorin.setDuration(rotate_speed_list.get(speed - 1));
        }


    }

    /**
     * 改變圖示
     *
     * @param check 類型
     * @param value 值
     */
    private void Change_icon(int check, float value) {
        switch (check) {
            // Temperature: powered off shows the grey icon whatever the value. Otherwise below 18
            // is blue, 18 to under 28 is green and 28 or more is red. NaN matches no branch and
            // leaves the icon unchanged.
            case 1:
                if (isOpen == 0) {
                    // Theme colour type 1 picks the plain drawable. Every other type picks the
                    // "_s" variant.
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_temperature_noneicon : R.drawable.prirotor_detail_temperature_noneicon_s;
                    mTempIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (value < 18) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_temperature_blueicon : R.drawable.prirotor_detail_temperature_blueicon_s;
                    mTempIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (18 <= value && value < 28) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_temperature_greenicon : R.drawable.prirotor_detail_temperature_greenicon_s;
                    mTempIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (28 <= value) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_temperature_redicon : R.drawable.prirotor_detail_temperature_redicon_s;
                    mTempIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                }
                break;
            // Humidity follows the same pattern with bands below 45, 45 to under 65, and 65 or
            // more.
            case 2:
                if (isOpen == 0) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_humidity_noneicon : R.drawable.prirotor_detail_humidity_noneicon_s;
                    mHumidityIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (value < 45) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_humidity_blueicon : R.drawable.prirotor_detail_humidity_blueicon_s;
                    mHumidityIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (45 <= value && value < 65) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_humidity_greenicon : R.drawable.prirotor_detail_humidity_greenicon_s;
                    mHumidityIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                } else if (65 <= value) {
                    int nID = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_humidity_redicon : R.drawable.prirotor_detail_humidity_redicon_s;
                    mHumidityIcon.setImageDrawable(ContextCompat
                            .getDrawable(ContentActivity.this, nID));
                }
                break;
            case 3:
                mFilterError.setVisibility(View.GONE);
                // The value is truncated to an int, so 2.9 counts as 2. Only 0..5 change the icon,
                // and each level maps to a drawable by the case order shown. Other values keep the
                // current icon, with the error text hidden.
                switch ((int) value) {
                    case 0:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_00_o));
                        break;
                    case 1:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_05_o));
                        mFilterError.setVisibility(View.GONE);
                        break;
                    case 2:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_01_o));
                        break;
                    case 3:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_02_o));
                        break;
                    case 4:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_03_o));
                        break;
                    case 5:
                        mFilterIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.filter_04_o));
                        break;
                    default:
                        break;
                }
                break;
            // The watts icon depends only on the theme, never on value.
            case 4:
                int nWatts = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_watts_icon_o : R.drawable.prirotor_detail_watts_icon_o_s;
                mWattsIcon.setImageDrawable(ContextCompat
                        .getDrawable(ContentActivity.this, nWatts));
                break;
            // HCHO only stores the value and changes no icon here.
            case 6:
                mHCHOFloat = value;
                break;
        }
    }

    /**
     * 風速文字圖示顯示
     *
     * @param progress 風速
     * @param model    機器型號
     */
    private void setWindProcess(int progress, String model) {
        // Any model other than "FAT", including an unknown one, uses the FLAT bar. Full scale is
        // FLAT 300 CMH / 176 CFM and FAT 850 CMH / 500 CFM.
        switch (model) {
            case "FLAT":
            default:
                mImage.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_bar : R.drawable.flat_bar_s);
                // Wind speed type 2 selects CFM. Every other value shows CMH.
                if (AppPreference.getWindSpeedType() != 2) {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_cmh_bar : R.drawable.flat_cmh_bar_s);
                    // An unusual state masks the whole bar, so it reads as empty whatever progress
                    // is.
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        // The mask covers the unfilled part of the bar: width = mimage_width *
                        // (max - amount) / max, multiplied before the integer division. For
                        // example, mimage_width 300 with amount 120 on a FLAT CMH bar gives 300 *
                        // 180 / 300 = 180 px. An amount above max gives a negative width.
                        mWindMask.getLayoutParams().width = (mimage_width * (300 - getValueForWindAmount(progress)) / 300);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CMH");
                } else {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_cfm_bar : R.drawable.flat_cfm_bar_s);
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        mWindMask.getLayoutParams().width = (mimage_width * (176 - getValueForWindAmount(progress)) / 176);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CFM");
                }

                break;
            case "FAT":
                mImage.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.fat_bar : R.drawable.fat_bar_s);
                if (AppPreference.getWindSpeedType() != 2) {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.fat_cmh_bar : R.drawable.fat_cmh_bar_s);
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        mWindMask.getLayoutParams().width = (mimage_width * (850 - getValueForWindAmount(progress)) / 850);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CMH");
                } else {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.fat_cfm_bar : R.drawable.fat_cfm_bar_s);
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        mWindMask.getLayoutParams().width = (mimage_width * (500 - getValueForWindAmount(progress)) / 500);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CFM");
                }
                break;
        }
    }
}
