package com.prirotor.app.activities;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.view.RangeSeekBar;

/**
 * Device detail screen. Each dashboard view has a matching "Back" view, and the two sets are bound
 * together in findViews.
 */
public class ContentActivity extends AppCompatActivity {

    Toolbar toolbar;
    Spinner DeviceSpinner;
    FrameLayout mSwitchLayout, mAutoLayout, mSleepLayout, mSpeedLayout;
    ImageView mIconTop;
    ImageView mLeafMenu;
    ImageView mAutoIcon,
            mSleepIcon,
            mSwitchIcon;
    TextView mAutoText,
            mSleepText,
            mSwitchText,
            mStatusView;

    ImageView mRotateImageView;
    TextView mRotateText;
    private TextView mStatusViewBack;

    TextView mPM2dot5TextView, mPm25text_L, mPm25text_L2, mPm25text_R, mIAQtext_R1, mIAQtext_R2;
    LinearLayout mPm25LAyout_L, mIAQLAyout_R;
    ImageView mMonsterIcon;
    private ImageView mMonsterIconBack;
    private FrameLayout mMonster, mMonsterBack;
    TextView tempTextView, humidityTextView;
    ImageView mTempIcon, mHumidityIcon;
    ImageView mWattsIcon, mFilterIcon, mSwitchImageView, mAutoImageView, mSleepImageView, mSpeedImageView;

    private LinearLayout mPm25LAyout_lBack;
    private TextView mPm25text_l2Back, mPm25text_rBack, mIAQtext_r1Back, mIAQtext_r2Back;
    private LinearLayout mIAQLAyout_rBack;
    private TextView mPm25text_lBack, mPM2dot5TextViewBack;

    FrameLayout degreePicLayout;
    private FrameLayout mDegreePicLayoutBack;
    FrameLayout degreeAtmoLayout;
    private FrameLayout mDegreeAtmoLayoutBack;
    View mDraw;
    private View mDrawBack;
    LinearLayout mAtomShowLayout;
    private LinearLayout mAtomShowLayoutBack;

    ImageView mImage;
    TextView mCFM;
    TextView wattsTextView;
    ImageView mDetailSpeed;
    /**
     * Twelve dashboard segment views (00–11) plus six IAQ segment views.
     * StartAnimationDashboardAtFirst hides them before each redraw.
     */
    private ImageView m00View, m01View, m02View, m03View, m04View, m05View, m06View,
            m07View, m08View, m09View, m10View, m11View, m01IAQView, m02IAQView, m03IAQView,
            m04IAQView, m05IAQView, m06IAQView;
    ImageView effect1view, effect2view, effect3view, effect4view;
    View spaceForStingView;
    private View spaceForStingViewBack;
    View mEffectWhiteView;

    ImageView mWindValue;
    View mWindMask;

    RangeSeekBar mRangeSeekBar;
    LinearLayout mSpeedLVLayout;
    TabLayout tabLayout;
    private TabLayout tabLayoutBack;
    CustomRotateAnimation mStingAnimation;
    RelativeLayout mMonsterLayout;
    RelativeLayout mStingLayout;
    private RelativeLayout mStingLayoutBack;
    LinearLayout mBottomLayout;
    private ImageView detailExpand;
    RelativeLayout mDetailTopLayout, mDetailBottomLayout;
    RelativeLayout valueCenterLayout;
    private RelativeLayout valueCenterLayoutBack;
    TextView pm25SmallerView;
    TextView mFilterError;
    ScrollView scrollView;

    /**
     * Index of the spinner's last selected device. It is passed to updateContentValue.
     */
    int spinner_p;
    /**
     * Position reached by stepping with doChangeShowType, kept in 0..4. Tab selection does not
     * update it.
     */
    int showStatusPos;
    /**
     * Pointer angles in degrees. While getUnusual() holds, both are pinned to -43.
     */
    float fromAngle;
    float toAngle = 0;
    float fromToCal;
    float valueToCal;
    /**
     * Current show type, 0..4. Both tab selection and doChangeShowType set it.
     */
    int checkShowType;
    private FrameLayout mDashboardLayoutBack;
    private FrameLayout mDashboardLayout;


    View.OnClickListener mTabListener;
    View.OnClickListener mMyListener;
    private RangeSeekBar.OnRangeChangedListener seekBarOnSeekBarChange;
    View.OnTouchListener touchListener;

    /**
     * Must run before setListener and before any field below is used, or those calls hit null
     * views.
     */
    private void findViews() {

        toolbar = findViewById(R.id.toolbar);
        DeviceSpinner = findViewById(R.id.toolbar_spinner);
        mSwitchLayout = findViewById(R.id.content_switch);
        mAutoLayout = findViewById(R.id.content_auto);
        mSleepLayout = findViewById(R.id.content_sleep);
        mSpeedLayout = findViewById(R.id.content_speed);
        mEffectWhiteView = findViewById(R.id.effect_white);
        mSpeedLVLayout = findViewById(R.id.content_speed_lv);
        mIconTop = findViewById(R.id.icon_top);
        mLeafMenu = findViewById(R.id.leaf_menu);

        mTempIcon = findViewById(R.id.temp_icon);
        mHumidityIcon = findViewById(R.id.humidity_icon);
        mFilterIcon = findViewById(R.id.filter_icon);
        mDetailSpeed = findViewById(R.id.detail_speed);
        // Theme type 1 uses the plain drawable; any other theme value uses the "_s" variant. The
        // seek bar colour and expand icon follow the same rule.
        mDetailSpeed.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_speedbar_icon : R.drawable.prirotor_speedbar_icon_s);

        mSwitchIcon = findViewById(R.id.content_switch_icon);
        mSwitchText = findViewById(R.id.content_switch_text);
        mAutoIcon = findViewById(R.id.content_auto_icon);
        mAutoText = findViewById(R.id.content_auto_text);
        mSleepIcon = findViewById(R.id.content_sleep_icon);
        mSleepText = findViewById(R.id.content_sleep_text);
        mRotateImageView = findViewById(R.id.content_rotate);
        mRotateText = findViewById(R.id.content_rotate_text);


        // The default label sits on case 0 and falls through to it. Any unknown language value
        // therefore gets the same labels as 0.
        switch (Integer.valueOf(AppPreference.getLanguageType())) {
            default:
            case 0:
                mSwitchText.setText(getResources().getString(R.string.content_click_wait));
                mAutoText.setText(getResources().getString(R.string.content_click_auto));
                mSleepText.setText(getResources().getString(R.string.content_click_sleep));
                mRotateText.setText(getResources().getString(R.string.content_click_speed));

                break;
            case 1:
                mSwitchText.setText(getResources().getString(R.string.content_click_wait_zh));
                mAutoText.setText(getResources().getString(R.string.content_click_auto_zh));
                mSleepText.setText(getResources().getString(R.string.content_click_sleep_zh));
                mRotateText.setText(getResources().getString(R.string.content_click_speed_zh));

                break;
            case 2:
                mSwitchText.setText(getResources().getString(R.string.content_click_wait_en));
                mAutoText.setText(getResources().getString(R.string.content_click_auto_en));
                mSleepText.setText(getResources().getString(R.string.content_click_sleep_en));
                mRotateText.setText(getResources().getString(R.string.content_click_speed_en));

                break;
            case 3:
                mSwitchText.setText(getResources().getString(R.string.content_click_wait_nl));
                mAutoText.setText(getResources().getString(R.string.content_click_auto_nl));
                mSleepText.setText(getResources().getString(R.string.content_click_sleep_nl));
                mRotateText.setText(getResources().getString(R.string.content_click_speed_nl));

                break;
            case 4:
                mSwitchText.setText(getResources().getString(R.string.content_click_wait_jp));
                mAutoText.setText(getResources().getString(R.string.content_click_auto_jp));
                mSleepText.setText(getResources().getString(R.string.content_click_sleep_jp));
                mRotateText.setText(getResources().getString(R.string.content_click_speed_jp));

                break;
        }
        mFilterError = findViewById(R.id.filter_error);
        mStatusView = findViewById(R.id.content_status_text);

        mDraw = findViewById(R.id.drawline);
        mPM2dot5TextView = findViewById(R.id.pm25text);
        mPm25text_L = findViewById(R.id.pm25text_l);
        mPm25text_L2 = findViewById(R.id.pm25text_l2);
        mPm25text_R = findViewById(R.id.pm25text_r);

        mPm25LAyout_L = findViewById(R.id.pm25_layout_l);
        mPm25LAyout_lBack = findViewById(R.id.pm25_layout_l_back);

        mIAQLAyout_R = findViewById(R.id.iaq_layout_r);
        mIAQtext_R1 = findViewById(R.id.iaq_text_r1);
        mIAQtext_R2 = findViewById(R.id.iaq_text_r2);

        mMonsterIcon = findViewById(R.id.monster_icon);
        tempTextView = findViewById(R.id.temp_value);
        humidityTextView = findViewById(R.id.humidity_value);
        mRangeSeekBar = findViewById(R.id.seekbar4);
        mRangeSeekBar.setColorContent(AppPreference.getAppThemeColorType() == 1 ? R.color.colorPrimary : R.color.colorPinkPrimary);
        mImage = findViewById(R.id.wind_image);
        mCFM = findViewById(R.id.cfm);
        wattsTextView = findViewById(R.id.watts_value);
        mWattsIcon = findViewById(R.id.watts_icon);

        m00View = findViewById(R.id.dashview_00);
        m01View = findViewById(R.id.dashview_01);
        m02View = findViewById(R.id.dashview_02);
        m03View = findViewById(R.id.dashview_03);
        m04View = findViewById(R.id.dashview_04);
        m05View = findViewById(R.id.dashview_05);
        m06View = findViewById(R.id.dashview_06);
        m07View = findViewById(R.id.dashview_07);
        m08View = findViewById(R.id.dashview_08);
        m09View = findViewById(R.id.dashview_09);
        m10View = findViewById(R.id.dashview_10);
        m11View = findViewById(R.id.dashview_11);
        m01IAQView = findViewById(R.id.dashview_01_iaq);
        m02IAQView = findViewById(R.id.dashview_02_iaq);
        m03IAQView = findViewById(R.id.dashview_03_iaq);
        m04IAQView = findViewById(R.id.dashview_04_iaq);
        m05IAQView = findViewById(R.id.dashview_05_iaq);
        m06IAQView = findViewById(R.id.dashview_06_iaq);
        // Both back controls only close this activity. There is no extra state handling.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        scrollView = findViewById(R.id.scrol_layout);
        mMonsterLayout = findViewById(R.id.monster_show_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mStingLayout = findViewById(R.id.dashboard_show_layout);
        mDetailTopLayout = findViewById(R.id.detail_top_layout);
        mDetailBottomLayout = findViewById(R.id.detail_bottom_layout);
        tabLayout = findViewById(R.id.tabDots);
        SleepShowView = findViewById(R.id.sleep_show);
        mAtomShowLayout = findViewById(R.id.atom_layout);

        degreePicLayout = findViewById(R.id.view_degree);
        degreeAtmoLayout = findViewById(R.id.view_degree_atmo);
        spaceForStingView = findViewById(R.id.center_sting_point);
        valueCenterLayout = findViewById(R.id.value_center_layout);
        effect1view = findViewById(R.id.effect_0);
        effect2view = findViewById(R.id.effect_1);
        effect3view = findViewById(R.id.effect_2);
        effect4view = findViewById(R.id.effect_3);
        mWindValue = findViewById(R.id.wind_value);
        mWindMask = findViewById(R.id.wind_mask);
        pm25SmallerView = findViewById(R.id.pm25_smaller);

        mSwitchImageView = findViewById(R.id.content_button1_circle);
        mAutoImageView = findViewById(R.id.content_button2_circle);
        mSleepImageView = findViewById(R.id.content_button3_circle);
        mSpeedImageView = findViewById(R.id.content_button4_circle);

        mMonsterBack = findViewById(R.id.monster_layout_back);
        mMonster = findViewById(R.id.monster_layout);
        mMonsterIconBack = findViewById(R.id.monster_icon_back);
        mStatusViewBack = findViewById(R.id.content_status_text_back);
        mAtomShowLayoutBack = findViewById(R.id.atom_layout_back);
        mStingLayoutBack = findViewById(R.id.dashboard_show_layout_back);
        mDegreePicLayoutBack = findViewById(R.id.view_degree_back);
        mDegreeAtmoLayoutBack = findViewById(R.id.view_degree_atmo_back);
        spaceForStingViewBack = findViewById(R.id.center_sting_point_back);
        mDrawBack = findViewById(R.id.drawline_back);
        valueCenterLayoutBack = findViewById(R.id.value_center_layout_back);
        tabLayoutBack = findViewById(R.id.tabDots_back);
        mPM2dot5TextViewBack = findViewById(R.id.pm25text_back);
        mPm25text_lBack = findViewById(R.id.pm25text_l_back);
        mPm25text_l2Back = findViewById(R.id.pm25text_l2_back);
        mPm25text_rBack = findViewById(R.id.pm25text_r_back);
        mIAQtext_r1Back = findViewById(R.id.iaq_text_r1_back);
        mIAQtext_r2Back = findViewById(R.id.iaq_text_r2_back);
        mIAQLAyout_rBack = findViewById(R.id.iaq_layout_r_back);
        mDashboardLayoutBack = findViewById(R.id.dashboard_layout_back);
        mDashboardLayout = findViewById(R.id.dashboard_layout);
        detailExpand = findViewById(R.id.detail_expand);
        detailExpand.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_expand : R.drawable.prirotor_expand_s);
    }

    /**
     * Callers in this file pass the show type (checkShowType) as addHP.
     */
    private void StartAnimationDashboardAtFirst(int addHP) {
        // Segments 02–11 and all IAQ segments are hidden before each redraw. m00View and m01View
        // are left as they are.
        m11View.setVisibility(View.GONE);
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
        // When the reading is unusual, the value text is hidden and the pointer is held still
        // instead of animated.
        if (getUnusual()) {
            fromAngle = -43.0f;
            toAngle = -43.0f;
            fromToCal = 0;
            valueToCal = 0;
            mPM2dot5TextView.setVisibility(View.INVISIBLE);
            pm25SmallerView.setVisibility(View.INVISIBLE);
            // From and to angles are equal, so the pointer does not sweep. setFillAfter keeps it
            // at that angle after the animation ends.
            mStingAnimation = new CustomRotateAnimation(-42, -42, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mStingAnimation.setFillAfter(true);
            mDraw.startAnimation(mStingAnimation);
        } else {
            // pm25SmallerView is not made visible again here, so it keeps whatever visibility it
            // last had.
            mPM2dot5TextView.setVisibility(View.VISIBLE);
            // Angle calculation runs before the value and pointer animations, which use the same
            // type.
            calculateAngleByType(addHP);
            doAnimatorForValue(addHP, true);
            doAnimationForSting(addHP, true);
        }
    }

    /**
     * The listener fields are read at call time. They must be assigned before this runs, because
     * assigning them later does not reach the views.
     */
    private void setListener() {
        //set click
        mEffectWhiteView.setOnClickListener(mTabListener);
        mSwitchLayout.setOnClickListener(mTabListener);
        mAutoLayout.setOnClickListener(mTabListener);
        mSleepLayout.setOnClickListener(mTabListener);
        // Every touch on the speed button is forwarded to the seek bar, so dragging on the button
        // moves the bar.
        mSpeedLayout.setOnTouchListener((view, event) -> {
            mRangeSeekBar.setRotButtom(true);
            mRangeSeekBar.onTouchEvent(event);
            int action = event.getAction();
            // Only press and release refresh the UI with type 3. Move events only drive the seek
            // bar. getAction() carries pointer index bits for extra fingers, so their down and up
            // events do not match these cases.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    updateContentUIBefore(3);
                    break;
            }
            // Consuming every event, ACTION_DOWN included, is what makes the rest of the gesture
            // (moves, up) reach this listener. Returning false would stop the seek bar from
            // getting the drag.
            return true;
        });
        mIconTop.setOnClickListener(mMyListener);
        mDetailTopLayout.setOnClickListener(mMyListener);
        mLeafMenu.setOnClickListener(mMyListener);

        mRangeSeekBar.setOnRangeChangedListener(seekBarOnSeekBarChange);
        DeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored first because updateContentValue and changeButtonColor
                // both depend on the newly selected device.
                spinner_p = position;
                updateContentValue(spinner_p, 2);
                changeButtonColor();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both display layouts share one touch listener, so swipes behave the same on either.
        mMonsterLayout.setOnTouchListener(touchListener);
        mStingLayout.setOnTouchListener(touchListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPos = tab.getPosition();
                // Tab positions 0–4 map directly to show types. Any other position falls to
                // default and becomes type 0.
                switch (tabPos) {
                    case 2:
                        // setUnitValue runs only when the type actually changes. Re-selecting the
                        // same type skips it.
                        if (checkShowType != 2) {
                            checkShowType = 2;
                            setUnitValue(checkShowType);
                        }
                        break;
                    case 1:
                        if (checkShowType != 1) {
                            checkShowType = 1;
                            setUnitValue(checkShowType);
                        }
                        break;
                    case 3:
                        if (checkShowType != 3) {
                            checkShowType = 3;
                            setUnitValue(3);
                        }
                        break;
                    case 4:
                        if (checkShowType != 4) {
                            checkShowType = 4;
                            setUnitValue(checkShowType);
                        }
                        break;
                    default:
                        if (checkShowType != 0) {
                            checkShowType = 0;
                            setUnitValue(checkShowType);
                        }
                        break;
                }
                // These two calls run on every selection, even when the type did not change.
                // TabLayout does not call onTabSelected for a tab that is already selected, so a
                // reselect triggers neither.
                setEnabledAndStatus();
                StartAnimationDashboardAtFirst(checkShowType);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Bound in findViews from R.id.sleep_show.
     */
    View SleepShowView;

    // Steps through the five show types (0..4), wrapping at both ends
    private void doChangeShowType(boolean isNext) {
        if (isNext) {
            showStatusPos++;
            if (showStatusPos > 4) {
                showStatusPos = 0;
            }
        } else {
            showStatusPos--;
            if (showStatusPos < 0) {
                showStatusPos = 4;
            }
        }
        // The switch animation starts after the position is updated. It is given only the
        // direction.
        startSwitchViewAnimation(isNext);
        int useModle = showStatusPos;
        // Keeps checkShowType equal to showStatusPos after stepping. For example, stepping back
        // from 0 gives 4 for both.
        checkShowType = useModle;
        StartAnimationDashboardAtFirst(checkShowType);
    }
}
