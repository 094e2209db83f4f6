/*
 * Runs the dashboard for one device. It reads the cached device list from ListReference every
 * three seconds and copies the selected entry's readings and modes into fields. From those fields
 * it redraws a needle gauge, a counted-up number, status text, detail icons, a wind bar and two
 * spinning fan icons. setConListRunnable is started in onResume and removed in onPause; it feeds
 * updateContentValue, which calls CheckBottomAnim, setEnabledAndStatus and then one of the two
 * dashboard animation paths. Control taps go through updateContentUIBefore to updateDevice, and a
 * command answered with 0000 starts a burst of list fetches through getDeviceListByButton and
 * mDeviceListRunnable. Swipes and tab taps change checkShowType, and spinner_p is the shared index
 * that the adapter getters use.
 */
package com.prirotor.app.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.ContextWrapperUtils;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.utilities.SortJSONDataUtils;
import com.prirotor.app.view.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen for one device. It shows a needle, a counted-up reading, temperature, humidity
 * and watts, and a fan-speed bar. All values come from mContentSDAdapter.
 *
 * Each dashboard view has a matching "Back" view, and the two sets are bound together in findViews.
 *
 * The suppression covers the deprecated updateConfiguration call used below API 17.
 */
@SuppressWarnings("deprecation")
public class ContentActivity extends AppCompatActivity{
    private static final int RC_SETTING = 100;
    /**
     * Command kinds for updateDevice. Each kind fixes which enable, auto, sleep and dac values go
     * into the request, and the int argument supplies the one field that varies.
     */
    private static final int DEVICE_TYPE_ENABLE = 0;
    private static final int DEVICE_TYPE_AUTO =1;
    private static final int DEVICE_TYPE_SLEEP = 2;
    private static final int DEVICE_TYPE_MANUAL = 3;
    /**
     * Extra key for the device id. onCreate reads the literal "device_id" and startOtherActivity
     * writes the same literal, so those literals and this constant must stay equal.
     */
    public static final String DEVICE_ID = "device_id";

    /**
     * Static counters stepped by testFormula. Because they are static, their values carry over
     * between instances of the activity, and testFormula's modes 1 and 2 both change
     * test_filte_num.
     */
    static int test_filte_num;
    static int test_num;

    private String TAG = "ContentActivity";
    /**
     * Collects the readings that updateContentValue could not read for the current device and
     * shows them in one toast at the end of that refresh. showAllErr empties it again, so each
     * refresh reports only its own gaps.
     */
    Detection mDetection = new Detection();

    /**
     * Starts as the id from the launching intent and is overwritten with the selected entry's id
     * on every updateContentValue. setConListRunnable uses it to find the device's position again
     * after each list swap, and updateDevice sends it as device_id.
     */
    long mDeviceId;
    SelectDeviceAdapter mContentSDAdapter;
    /**
     * Needle view. CustomRotateAnimation rotates it, and on each frame it also switches the gauge
     * segment images to match the angle that frame reaches.
     */
    View mDraw;
    /**
     * Overlay on the wind bar. Its width is set to the unfilled share of mimage_width, so the
     * visible part of the bar grows with airflow.
     */
    View mWindMask;
    /**
     * mStingAnimation moves the needle to a new reading. mShakeAnimation takes over with a fast
     * back-and-forth once a move ends at 42 degrees or more.
     */
    CustomRotateAnimation mStingAnimation;
    CustomRotateAnimation mShakeAnimation;
    /**
     * Counter for the big reading. doAnimatorForValue cancels any running one before starting the
     * next, so an old count stops writing the text once a new reading arrives.
     */
    ValueAnimator animatorForValue;
    /**
     * Show-type codes. The same numbers are the tab positions, the values of showStatusPos, and
     * the type argument of the angle, counter and unit methods.
     */
    private final int CHECK_TYPE_PM25 =0;
    private final int CHECK_TYPE_PM1 =1;
    private final int CHECK_TYPE_IAQ =2;
    private final int CHECK_TYPE_CO2 =3;
    private final int CHECK_TYPE_ATMO =4;
    /**
     * Current show type, 0..4. Both tab selection and doChangeShowType set it.
     * Type 4 is the atmosphere view, which uses a wider centre layout.
     */
    int checkShowType =CHECK_TYPE_PM25;
    /**
     * Index of the spinner's last selected device. It is passed to updateContentValue and is used
     * to look up the device's model in the adapter.
     */
    int spinner_p= 0;
    /**
     * rotate animator
     */
    ObjectAnimator fan_animator,fan_animatorin;  // 風扇動畫
    /**
     * Timer that fires at the next sleep-window boundary. setCheckCount stores its newest timer
     * here, and updateContentUIAfter cancels whatever this field holds before it applies a mode
     * locally.
     */
    CountDownTimer mSleepCheckTimer=null;
    View spaceForStingView;
    View SleepShowView;
    Spinner DeviceSpinner;
    ImageView mSwitchIcon,mSleepIcon,mMonsterIcon,mAutoIcon,mTempIcon,mHumidityIcon,mWattsIcon,mFilterIcon,mLeafMenu;
    ImageView mIconTop;
    TextView mAutoText,mSwitchText,mSleepText,mStatusView,mPm25text_L,mPm25text_L2,mPm25text_R,mIAQtext_R1,mIAQtext_R2, mCFM,mRotateText,mFilterError;

    /**
     * The 1000 ms value is the gap before mDeviceListRunnable runs again after a fetch answers.
     * The 3000 ms value is the period of setConListRunnable.
     */
    private final int GET_DEVICE_FROM_SERVER_PERIOD_IMMEDIATE = 1000;
    private final int GET_DEVICE_FROM_SERVER_PERIOD = 3000;   //3s
    ImageView mSwitchImageView,mSleepImageView,mAutoImageView,mSpeedImageView,mWindValue,mDetailSpeed,mImage,mRotateImageView,effect1view,effect2view,effect3view,effect4view;
    /**
     * Gauge face images. m00View shows instead of the scale while the device is disconnected or
     * unusual. m01View to m11View are the eleven bands of the PM and CO2 scale, and the six IAQ
     * views are the bands of the air quality scale.
     */
    private ImageView m00View,m01View,m02View,m03View,m04View,m05View,m06View,m07View,m08View,m09View,m10View,m11View,m01IAQView,m02IAQView,m03IAQView,m04IAQView,m05IAQView,m06IAQView;
    LinearLayout mSpeedLVLayout,mIAQLAyout_R,mPm25LAyout_L;
    LinearLayout mBottomLayout;
    FrameLayout mAutoLayout, mSwitchLayout,mSleepLayout, mSpeedLayout,degreePicLayout,degreeAtmoLayout;
    private FrameLayout mMonster, mDashboardLayout;
    TextView cfmTextView,tempTextView,humidityTextView,filterTextView,wattsTextView;
    RelativeLayout mStingLayout,mDetailBottomLayout,mDetailTopLayout,mMonsterLayout,valueCenterLayout;
    // For Switch
    private ImageView mMonsterIconBack;
    /**
     * Copies of the dashboard used during a swipe. startSwitchViewAnimation fills them with the
     * outgoing type's icon, status and units, then slides them out while the live views slide in.
     */
    private FrameLayout mMonsterBack,mDashboardLayoutBack,mDegreePicLayoutBack,mDegreeAtmoLayoutBack;
    private LinearLayout mIAQLAyout_rBack,mPm25LAyout_lBack;
    private RelativeLayout mStingLayoutBack,valueCenterLayoutBack;
    private TextView mStatusViewBack,mPm25text_lBack,mPm25text_l2Back,mPm25text_rBack,mIAQtext_r1Back,mIAQtext_r2Back,mPM2dot5TextViewBack;

    View mEffectWhiteView;
    TabLayout tabLayout;
    Toolbar toolbar;
    ScrollView scrollView;
    RangeSeekBar mRangeSeekBar;
    private TabLayout tabLayoutBack;
    private ImageView detailExpand;
    private View mDrawBack,spaceForStingViewBack;
    private LinearLayout mAtomShowLayoutBack;

    private double scrollWidth;
    /**
     * Theme colors chosen in onCreate. textColor colors the drop-down device names, and
     * textColorDark colors the no-connect and machine-state status texts.
     */
    private int textColor,textColorDark;

    /**
     * Full-scale airflow of each wind bar, in CFM and CMH, for the FAT and FLAT device types.
     * setWindProcess divides by these to size mWindMask, so an airflow equal to the maximum leaves
     * the mask at zero width.
     */
    public final int FAT_CFM_MAX=500;
    public final int FAT_CMH_MAX = 850;
    public final int FLAT_CFM_MAX=176;
    public final int FLAT_CMH_MAX = 300;
    /**
     * Holds the touch-down time, then the press duration in milliseconds after ACTION_UP.
     */
    long slide = 0;

    TextView mPM2dot5TextView;

    /**
     * valueToCal is the reading being drawn; calculateAngleByType sets it and it also drives the
     * animation durations. fromToCal is where the counter starts: the previous reading, floored at
     * 1.
     */
    float valueToCal,fromToCal;
    /**
     * Needle angles in degrees, with -42 at the bottom of the scale. toAngle is the last target
     * and becomes fromAngle before the next target is computed, so each update sweeps from where
     * the needle stopped.
     */
    float fromAngle;
    float toAngle = 0.0F;

    /**
     * Today's sleep window. It is rebuilt on every refresh as midnight plus the device's two
     * offsets, and CheckSleepMode may move either end to the next day.
     */
    Calendar mStart,mEnd;

    /**
     * Measured width of the wind bar, recorded once by a layout listener. Until that listener runs
     * it is 0, and setWindProcess sets the mask width to 0.
     */
    int mimage_width;
    LinearLayout mAtomShowLayout;
    /**
     * Shows a less-than marker in front of the number when a reading is under the lowest value
     * shown; a PM reading of 0 shows the marker followed by 1.
     */
    TextView pm25SmallerView;

    /**
     * Spannable texts for the temperature, humidity and watt detail values. Each is rebuilt on
     * every refresh so that its unit characters can be raised and shrunk.
     */
    SpannableString sHumidity, sTmp, sWatt;
    /**
     * Speed level picked on the bar but not yet committed. It is sent as dac in a manual command
     * and copied to mSpeedValueInt by updateContentUIAfter. Refreshes overwrite it with the
     * device's speed unless the speed panel is open.
     */
    int tmpSpeedValue;

    //base data
    /**
     * Starts at 1 so the first lookup in rotate_speed_list is index 0.
     * The PM tables treat speeds 1 and 2 differently from speeds 3 to 5.
     */
    int mSpeedValueInt = 1;
    //Meter____________________________________________
    int mPM2dot5Int = 1;
    /**
     * Latest readings of the selected device, copied from the adapter in updateContentValue.
     * calculateAngleByType picks one of them by show type.
     */
    float mHCHOFloat = 1.5F;
    int mPM1Int = 0;
    int vocInt = 0;
    int co2Int = 0;
    float atmoFloat = 0.0F;
    //___________________________
    //for dashboard
    /**
     * Power state: 1 is on. Change_icon and checkRotate treat 0 as off.
     * Change_icon counts any other value as on, while checkRotate spins the fan only at 1.
     */
    int isOpen = 0;
    /**
     * Mode flags from the device entry. updateContentUIAfter also sets them locally after a mode
     * change, and the next refresh replaces them with the entry's values.
     */
    int isAuto = 0;
    int isSleep = 0;

    boolean isUpdateAnimate = false;
    boolean isDoingAnimate = false;
    boolean isUpdateGet = true;
    /**
     * True from the moment updateDevice builds a command until its answer arrives or
     * updateContentUIAfter runs. While it is set, setConListRunnable skips its refresh, so the
     * polled list is not applied while a command is pending.
     */
    boolean isDoingProcess = false;
    private String mDeviceIP = "";

    /**
     * typeAnim values for updateContentValue. TIME is used by periodic refreshes that animate from
     * the previous state; CHANGE is used by a spinner selection that jumps straight to the
     * reading.
     */
    private final int UPDATE_TYPE_TIME = 1;
    private final int UPDATE_TYPE_CHANGE = 2;

    private boolean isOffTime;
    /**
     * Set by setEnabledAndStatus when the device counts as not connected. CustomRotateAnimation
     * then shows m00View instead of the scale.
     */
    private boolean noWifi;

    //Change meter color
    boolean isNowNasaColor = false;

    /**
     * Kinds for Change_icon. The temperature, humidity and watt codes are also the numbers passed
     * to mDetection.addErr when those readings are missing.
     */
    private final int PARAM_TYPE_TEMP=1;
    private final int PARAM_TYPE_WET=2;
    private final int PARAM_TYPE_FITER=3;
    private final int PARAM_TYPE_WATT=4;
    private final int PARAM_TYPE_HCHO=6;

    /**
     * The reading that checkStatusShow last classified, or -1 after the device was found to be
     * off.
     */
    int paramsInt;


    //Polls the device list from the server
    final Handler mDeviceListHandler = new Handler();

    private IRestfulServiceProvider mRestfulServiceProvider;

    //Before get device list
    final Handler setConListHandler = new Handler();

    /**
     * The counter starts at the maximum, which leaves mDeviceListRunnable idle until it is
     * lowered.
     */
    int mClickChangeCount = 5;
    /**
     * Length of the fetch burst that follows an accepted command; mDeviceListRunnable stops once
     * mClickChangeCount reaches this value.
     */
    private final int CLICK_COUNT_MAX = 5;

    /**
     * Milliseconds per full turn of the fan icons, indexed by speed level minus one: level 1 turns
     * once in 3000 ms and level 5 in 600 ms. getRotateSpeed returns at least 1, which keeps the
     * index at 0 or more.
     */
    List<Integer> rotate_speed_list = Arrays.asList(3000, 1500, 1000, 750, 600, 500, 428);

    // A horizontal swipe switches the shown measurement type
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // X position of the last touch-down. It is the reference for both the drag check and the
        // swipe check.
        float original_x;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A swipe is judged only on release. ACTION_MOVE only stops the scroll view from
            // taking over once the finger has moved 50 px sideways; ACTION_UP compares the total
            // horizontal travel with 100 px.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    slide = System.currentTimeMillis();
                    original_x = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    slide = System.currentTimeMillis() - slide;
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    float toLeft = original_x - event.getX();
                    float toRight = event.getX() - original_x;
                    // A finger that moved left by more than 100 px goes to the next type, and
                    // right by more than 100 px to the previous one. Down at x 400 and up at x 250
                    // gives toLeft 150 and a forward switch; a 70 px drag changes nothing.
                    if (toLeft > 100.0F) {
                        doChangeShowType(true);
                    } else if (toRight > 100.0F) {
                        doChangeShowType(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Claims the gesture for this view once the sideways travel exceeds 50 px, so
                    // a mostly horizontal drag is not taken over by the vertical scroll. ACTION_UP
                    // hands control back to the scroll view.
                    if (Math.abs(original_x - event.getX()) > 50.0F) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event, ACTION_DOWN included, keeps the later ACTION_MOVE and
            // ACTION_UP events coming to this listener.
            return true;
        }
    };

    /**
     * Position used by swipes. A tab tap changes checkShowType without touching this value, so a
     * swipe after a tab tap steps from the last swiped type.
     */
    int showStatusPos = 0;
    private DisplayMetrics mContentMetrics = new DisplayMetrics();

    /**
     * A tap on the detail header scrolls to the bottom of the page, the top icon closes the
     * activity, and the menu icon opens OtherActivity for this device.
     */
    View.OnClickListener mNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.detail_top_layout) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            } else if (id == R.id.icon_top) {
                finish();
            } else if (id == R.id.leaf_menu) {
                startOtherActivity();
            }
        }
    };

    /**
     * The mode buttons route to updateContentUIBefore. The white overlay also calls checkRotate,
     * so the fan icons match the state after the speed panel closes.
     */
    View.OnClickListener mControlListener = view -> {
        switch (view.getId()) {
            case R.id.content_auto:
                updateContentUIBefore(CONTENT_AUTO);
                break;
            case R.id.content_sleep:
                updateContentUIBefore(CONTENT_SLEEP);
                break;
            case R.id.content_switch:
                updateContentUIBefore(CONTENT_SWITCH);
                break;
            case R.id.effect_white:
                updateContentUIBefore(CONTENT_WHITE);
                checkRotate();
                break;
            default:
                break;
        }
    };

    /**
     * Turns the bar's stop positions into a pending speed level and sends that level when the
     * thumb is released. The bar itself does not change mSpeedValueInt.
     */
    private RangeSeekBar.OnRangeChangedListener seekBarOnSeekBarChange = new RangeSeekBar.OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser) {
            // The bar stops at 0/25/50/75/100, mapped to speed levels 1..5
            switch ((int) leftValue) {
                case 0:
                    tmpSpeedValue = 1;
                    break;
                case 25:
                    tmpSpeedValue = 2;
                    break;
                case 50:
                    tmpSpeedValue = 3;
                    break;
                case 75:
                    tmpSpeedValue = 4;
                    break;
                case 100:
                    tmpSpeedValue = 5;
                    break;
                // A position between the stops keeps the previous pending level.
                default:
                    break;
            }
        }

        @Override
        public void onTakeOutChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser, boolean isTakeOut) {
            // Release of the thumb. When a command is due, it disables the controls until an
            // answer arrives, pulses the speed button, sends a manual-speed command and plays a
            // beep.
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.content_button_click);
            boolean isModelM = mContentSDAdapter.getModel(spinner_p).equals("M");
            // A model M device sends only when the released level differs from its current speed;
            // every other model sends on every release, even at the same level. On an M device at
            // speed 3, releasing at the 50 stop sends nothing.
            if (isModelM ? tmpSpeedValue != mSpeedValueInt && isTakeOut : isTakeOut) {
                ButtonEnabled(false);
                effect4view.startAnimation(animation);
                updateDevice(DEVICE_TYPE_MANUAL, tmpSpeedValue);
                // The player releases itself when playback completes, so no reference to it is
                // kept.
                MediaPlayer beep = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                beep.setOnCompletionListener(MediaPlayer::release);
                beep.start();
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    };

    /**
     * Applies the cached device list every three seconds. It re-parses the list from
     * ListReference, hands it to the adapter, finds the current device again by id and refreshes
     * the dashboard with the update animation.
     */
    final Runnable setConListRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the three-second cycle alive through every early return below,
            // including an absent list and a pending command.
            setConListHandler.postDelayed(this, GET_DEVICE_FROM_SERVER_PERIOD);
            if (ListReference.getListData() != null) {
                // Skips this refresh while a command is pending; the next cycle tries again.
                if(isDoingProcess)
                    return;
                JSONArray devLists = null;
                try {
                    devLists = new JSONArray(ListReference.getListData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Entries marked trashed or with status 2 are removed during the swap, so
                // positions can shift between cycles; the position is therefore looked up again by
                // device id right after.
                mContentSDAdapter.swapJsonArray(devLists);
                spinner_p = mContentSDAdapter.getDevicePos(mDeviceId);
                // The device is gone from the list, so polling stops. A dialog that can only be
                // closed with its button then closes the activity.
                if(spinner_p==-1) {
                    setConListHandler.removeCallbacks(setConListRunnable);
                    new AlertDialog.Builder(ContentActivity.this)
                            .setTitle(getString(R.string.content_detect_remove_device_title))
                            .setCancelable(false)
                            .setMessage(getString(R.string.content_detect_remove_device_context))
                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ContentActivity.this.finish();
                                }
                            }).show();
                }else {
                    // Stores the entry's modifytime before the refresh. getUnusual and
                    // setEnabledAndStatus read ListReference.getLastMachineTime afterwards.
                    ListReference.setLastMachineTime(Long.parseLong(mContentSDAdapter.getMachineTime(spinner_p)));
                    updateContentValue(spinner_p, UPDATE_TYPE_TIME);
                }
            }
        }
    };

    /**
     * True while the speed-level panel is open. Refreshes then leave tmpSpeedValue and the bar
     * position alone, so a pending choice is not reset while the user is picking it.
     */
    boolean notUpdateBar = false;
    private boolean isPause;
    /**
     * Control indexes for updateContentUIBefore and updateContentUIAfter. WHITE is the overlay
     * shown together with the speed panel.
     */
    public static final int CONTENT_WHITE = -1;
    public static final int CONTENT_SWITCH = 0;
    public static final int CONTENT_AUTO = 1;
    public static final int CONTENT_SLEEP = 2;
    public static final int CONTENT_MANUAL = 3;
    private final boolean DASHBOARD_FIRST = true;
    private final boolean DASHBOARD_AFTER = false;

    /**
     * Each run fetches the list once more until mClickChangeCount reaches 5. An accepted command
     * sets the count to 0 and fetches at once, and each fetch answer posts this runnable one
     * second later. That makes one fetch from updateDevice and five from here, six in all; the run
     * that sees 5 stops the chain.
     */
    final Runnable mDeviceListRunnable = new Runnable() {
        @Override
        public void run() {
            if (mClickChangeCount < CLICK_COUNT_MAX) {
                mClickChangeCount++;
                getDeviceListByButton();
            }
        }
    };

    /**
     * Set by setEnabledAndStatus when the device is not connected. The next doAnimatorForValue and
     * doAnimationForSting each clear their own flag and draw the reading without counting or
     * sweeping, so the first reading after a reconnect appears at once.
     */
    boolean isNoConnectByVal = false;
    boolean isNoConnectBySting = false;
    /**
     * Mode numbers for testFormula: 0 steps by 5, 1 cycles a small counter, and 2 steps by 50.
     */
    private final int TEST_PM25_STING = 0;
    private final int TEST_FILITER = 1;
    private final int TEST_IAQ_STING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The colors and the style are picked first. setTheme then runs before setContentView,
        // because only views inflated after it take the chosen theme.
        textColor = AppPreference.getAppThemeColorType() == 1 ?
                getResources().getColor(R.color.colorPrimary) :
                getResources().getColor(R.color.colorPinkPrimary);
        textColorDark = AppPreference.getAppThemeColorType() == 1 ?
                getResources().getColor(R.color.colorPrimaryDark) :
                getResources().getColor(R.color.colorPinkPrimaryDark);

        int style = AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue :
                R.style.AppThemePink;

        setTheme(style);

        // Layout chosen by the display preference: above 420 the regular layout, exactly 420 its
        // own variant, and anything lower the small layout.
        if (AppPreference.getDisplay() > 420) {
            setContentView(R.layout.activity_content);
        } else if (AppPreference.getDisplay() == 420) {
            setContentView(R.layout.activity_content_420);
        } else {
            setContentView(R.layout.activity_content_lower_300);
        }

        mRestfulServiceProvider = Application.getRestfulService();


        findViews();
        // On screens shorter than 1920 px that use the regular layout, the gauge picture loses its
        // padding, on the live view and the swipe copy alike.
        if (AppPreference.getScreenHeight() < 1920 && AppPreference.getDisplay() > 420) {
            degreePicLayout.setPadding(0, 0, 0, 0);
            mDegreePicLayoutBack.setPadding(0, 0, 0, 0);
        }
        // The same asset font is applied to the reading, the unit labels and the detail values, on
        // the live views and the swipe copies.
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "fonts/isocp/isocp_IV50.ttf");
        mPM2dot5TextView.setTypeface(myFont);
        mPm25text_L.setTypeface(myFont);
        mPm25text_L2.setTypeface(myFont);
        mPm25text_R.setTypeface(myFont);
        mIAQtext_R1.setTypeface(myFont);
        mIAQtext_R2.setTypeface(myFont);
        tempTextView.setTypeface(myFont);
        humidityTextView.setTypeface(myFont);
        wattsTextView.setTypeface(myFont);

        mPM2dot5TextViewBack.setTypeface(myFont);
        mPm25text_lBack.setTypeface(myFont);
        mPm25text_l2Back.setTypeface(myFont);
        mPm25text_rBack.setTypeface(myFont);
        mIAQtext_r1Back.setTypeface(myFont);
        mIAQtext_r2Back.setTypeface(myFont);
        // Without extras, mDeviceId stays 0.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mDeviceId = extras.getLong("device_id");
        }
        // Five tabs per strip, one per show type; each tab's position equals its CHECK_TYPE value.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());


        tabLayoutBack.addTab(tabLayoutBack.newTab());
        tabLayoutBack.addTab(tabLayoutBack.newTab());
        tabLayoutBack.addTab(tabLayoutBack.newTab());
        tabLayoutBack.addTab(tabLayoutBack.newTab());
        tabLayoutBack.addTab(tabLayoutBack.newTab());
        // Listeners need the views bound by findViews, so they are attached after it.
        setListener();
        // The adapter starts with no data, and getCount is 0 until setInitialContentValues swaps
        // the cached list in.
        mContentSDAdapter = new SelectDeviceAdapter(ContentActivity.this,
                null);
        DeviceSpinner.setAdapter(mContentSDAdapter);
        // Must follow the adapter creation, since it swaps the cached list into the adapter and
        // selects this device's position.
        setInitialContentValues();

        // Size the layouts relative to the scroll view once it has been laid out
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the sizing runs once, on the first layout
                // pass.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double scrollHeight = scrollView.getHeight();
                double scrollViewWidth = scrollView.getWidth();
                scrollWidth = scrollViewWidth;

                ViewGroup.LayoutParams params = mMonsterLayout.getLayoutParams();

                // Heights as fifths of the scroll view: gauge 2/5, needle area 2/5, detail header
                // 1/5 and detail body 2/5. That is 7/5 in total, so the page is taller than the
                // view and scrolls; a 1000 px scroll view gives 400, 400, 200 and 400 px.
                params.height = (int) (2 * scrollHeight / 5);
                mMonsterLayout.setLayoutParams(params);

                params = mStingLayout.getLayoutParams();
                params.height = (int) (2 * scrollHeight / 5);
                mStingLayout.setLayoutParams(params);
                // The swipe copy gets the very same LayoutParams object as the live needle area.
                mStingLayoutBack.setLayoutParams(params);

                // Display values of 300 and up leave the gauge parts as they are. Smaller layouts
                // size each part as a share of the 2/5 height: with a 1000 px scroll view, the
                // gauge picture gets 160 px, the centre spacer 80 px and the needle view 960 px.
                if (AppPreference.getDisplay() >= 300) {
                    params = degreePicLayout.getLayoutParams();
                } else {
                    params = degreePicLayout.getLayoutParams();
                    params.height = (int) (4 * (2 * scrollHeight / 5) / 10);
                    degreePicLayout.setLayoutParams(params);
                    mDegreePicLayoutBack.setLayoutParams(params);
                    params = spaceForStingView.getLayoutParams();
                    params.height = (int) (2 * (2 * scrollHeight / 5) / 10);
                    spaceForStingView.setLayoutParams(params);
                    spaceForStingViewBack.setLayoutParams(params);

                    params = mDraw.getLayoutParams();
                    params.height = (int) (4 * (2 * scrollHeight / 5) / 10 * 6);
                    mDraw.setLayoutParams(params);
                    mDrawBack.setLayoutParams(params);
                }


                params = mDetailTopLayout.getLayoutParams();
                params.height = (int) (1 * scrollHeight / 5);
                mDetailTopLayout.setLayoutParams(params);

                params = mDetailBottomLayout.getLayoutParams();
                params.height = (int) (2 * scrollHeight / 5);
                mDetailBottomLayout.setLayoutParams(params);

                // The centre value block is 3/7 of the scroll view's width, for example 462 px of
                // 1080. changeViewByType later widens it to 4/7 for air pressure.
                params = valueCenterLayout.getLayoutParams();
                params.width = (int) (3 * scrollViewWidth / 7);
                valueCenterLayout.setLayoutParams(params);
                valueCenterLayoutBack.setLayoutParams(params);
            }
        });

        // Records the laid-out width of the wind bar once, for the mask calculation in
        // setWindProcess.
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mimage_width = mImage.getWidth();

            }
        });
    }

    /**
     * Stores the argument, narrowed to int, as spinner_p and returns it; mDeviceId is not changed.
     * A value above the int range wraps, so 4294967299 becomes 3.
     */
    public long setDeviceID(long id){
        return spinner_p = (int) id;
    }

    /**
     * Binds every live view and its swipe copy and applies the theme- and language-dependent
     * images and labels. It must run before any listener is attached or value is set.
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
        mDetailSpeed.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_speedbar_icon : R.drawable.prirotor_speedbar_icon_s);

        mSwitchIcon = findViewById(R.id.content_switch_icon);
        mSwitchText = findViewById(R.id.content_switch_text);
        mAutoIcon = findViewById(R.id.content_auto_icon);
        mAutoText = findViewById(R.id.content_auto_text);
        mSleepIcon = findViewById(R.id.content_sleep_icon);
        mSleepText = findViewById(R.id.content_sleep_text);
        mRotateImageView = findViewById(R.id.content_rotate);
        mRotateText = findViewById(R.id.content_rotate_text);


        // The default label sits with case 0, so any unknown language type gets the same labels as
        // type 0.
        switch (AppPreference.getLanguageType()) {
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
        mRangeSeekBar.setColorContent(getResources().getColor(AppPreference.getAppThemeColorType() == 1 ? R.color.colorPrimary : R.color.colorPinkPrimary));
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
        // Both back controls close the activity.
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
     * type is the show type; the callers in this file pass checkShowType.
     */
    private void StartAnimationDashboardAtFirst(int type) {
        // Redraws the gauge without motion. It hides the segment images above the first band and
        // all air quality images, leaving m00View and m01View for the rotation callback. The
        // refresh flag then makes the needle jump and sets the number directly, with no count.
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
        // An unusual device gets its number hidden and its needle parked at -42 degrees. The angle
        // fields are set to -43 and both counter values to 0, so the next update starts from the
        // bottom.
        if (getUnusual()) {
            fromAngle = -43.0f;
            toAngle = -43.0f;
            fromToCal = 0;
            valueToCal = 0;
            mPM2dot5TextView.setVisibility(View.INVISIBLE);
            pm25SmallerView.setVisibility(View.INVISIBLE);
            mStingAnimation = new CustomRotateAnimation(-42, -42, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mStingAnimation.setFillAfter(true);
            mDraw.startAnimation(mStingAnimation);
        } else {
            mPM2dot5TextView.setVisibility(View.VISIBLE);
            calculateAngleByType(type);
            doAnimatorForValue(type, true);
            doAnimationForSting(type, true);
        }
    }

    /**
     * Wires the controls, the spinner, the swipe area and the tabs to their handlers.
     */
    private void setListener() {
        //set click
        mEffectWhiteView.setOnClickListener(mControlListener);
        mSwitchLayout.setOnClickListener(mControlListener);
        mAutoLayout.setOnClickListener(mControlListener);
        mSleepLayout.setOnClickListener(mControlListener);
        // The speed button forwards every touch to the range bar, so a drag on the button moves
        // the bar. Each ACTION_DOWN and each ACTION_UP also calls
        // updateContentUIBefore(CONTENT_MANUAL), which toggles the speed panel and the overlay.
        mSpeedLayout.setOnTouchListener((view, event) -> {
            mRangeSeekBar.setRotButtom(true);
            mRangeSeekBar.onTouchEvent(event);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    updateContentUIBefore(CONTENT_MANUAL);
                    break;
            }
            return true;
        });
        mIconTop.setOnClickListener(mNavigationListener);
        mDetailTopLayout.setOnClickListener(mNavigationListener);
        mLeafMenu.setOnClickListener(mNavigationListener);

        mRangeSeekBar.setOnRangeChangedListener(seekBarOnSeekBarChange);
        // A selection makes the chosen entry current, redraws it with the jump animation, and
        // greys the buttons when the entry's permission value is 2.
        DeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_p = position;
                updateContentValue(spinner_p, UPDATE_TYPE_CHANGE);
                changeButtonColor();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Swipes are read on the gauge and the needle area only.
        mMonsterLayout.setOnTouchListener(touchListener);
        mStingLayout.setOnTouchListener(touchListener);
        // A tab selection sets checkShowType and the unit labels, then redraws the status and the
        // gauge. Selecting a tab from code, as changeViews does, also reaches this listener when
        // that tab differs from the selected one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPos = tab.getPosition();
                switch (tabPos) {
                    case 2:
                        if (checkShowType != CHECK_TYPE_IAQ) {
                            checkShowType = CHECK_TYPE_IAQ;
                            setUnitValue(checkShowType);
                        }
                        break;
                    case 1:
                        if (checkShowType != CHECK_TYPE_PM1) {
                            checkShowType = CHECK_TYPE_PM1;
                            setUnitValue(checkShowType);
                        }
                        break;
                    case 3:
                        if (checkShowType != CHECK_TYPE_CO2) {
                            checkShowType = CHECK_TYPE_CO2;
                            // 3 is the value of CHECK_TYPE_CO2.
                            setUnitValue(3);
                        }
                        break;
                    case 4:
                        if (checkShowType != CHECK_TYPE_ATMO) {
                            checkShowType = CHECK_TYPE_ATMO;
                            setUnitValue(checkShowType);
                        }
                        break;
                    default:
                        if (checkShowType != CHECK_TYPE_PM25) {
                            checkShowType = CHECK_TYPE_PM25;
                            setUnitValue(checkShowType);
                        }
                        break;
                }
                // The status and the gauge are redrawn even when the type was already set.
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

    // Steps through the five show types (0..4), wrapping at both ends
    private void doChangeShowType(boolean isNext) {
        if (isNext) {
            showStatusPos++;
            // At type 4, a forward swipe makes 5, which resets to 0.
            if (showStatusPos > 4) {
                showStatusPos = 0;
            }
        } else {
            showStatusPos--;
            if (showStatusPos < 0) {
                showStatusPos = 4;
            }
        }
        // The swap animation copies the current look onto the swipe copies before checkShowType
        // changes, so the outgoing copy shows the old type while the live views switch to the new
        // one.
        startSwitchViewAnimation(isNext);
        checkShowType = showStatusPos;
        StartAnimationDashboardAtFirst(checkShowType);
    }

    /**
     * Slides the swipe copy out and the live dashboard in: the copy leaves to the left when
     * checkFlag is true and to the right otherwise. While a slide runs, the swipe listeners are
     * removed, so a new swipe cannot start until the incoming side ends. changeViews runs when the
     * incoming animation starts.
     */
    private void startSwitchViewAnimation(boolean checkFlag) {
        Animation mInFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        Animation mInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        Animation mOutToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
        Animation mOutToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);

        // Outgoing side: drops the swipe listeners when it starts and hides the swipe copies when
        // it ends.
        mOutToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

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

        // Incoming side: applies the new type through changeViews when it starts and restores the
        // swipe listeners when it ends.
        mInFromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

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

        // The icon's drawable must be a BitmapDrawable, since the cast fails for any other
        // drawable type. Its bitmap, the status text and the status colors are copied to the swipe
        // copy.
        BitmapDrawable iconDrawable = (BitmapDrawable) mMonsterIcon.getDrawable();
        mMonsterIconBack.setImageBitmap(iconDrawable.getBitmap());
        mStatusViewBack.setText(mStatusView.getText().toString());
        mStatusViewBack.setTextColor(mStatusView.getTextColors());

        // Air pressure shows its own gauge and value block instead of the icon and the status, on
        // the copy as on the live views.
        if (checkShowType == CHECK_TYPE_ATMO) {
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
        // Unit labels for the outgoing type. The default branch covers PM2.5 and any unknown type.
        switch (checkShowType) {
            default:
                mPm25LAyout_lBack.setVisibility(View.VISIBLE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_l2Back.setVisibility(View.GONE);
                mPm25text_rBack.setText(getString(R.string.content_unit_pm25_right));
                break;
            case CHECK_TYPE_PM1:
                mPm25text_l2Back.setVisibility(View.GONE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText(getString(R.string.content_unit_pm1_left));
                mPm25text_l2Back.setVisibility(View.GONE);
                mPm25text_rBack.setText(getString(R.string.content_unit_pm25_right));
                break;
            case CHECK_TYPE_IAQ:
                mPm25text_lBack.setVisibility(View.VISIBLE);
                mPm25text_l2Back.setVisibility(View.GONE);
                mIAQLAyout_rBack.setVisibility(View.VISIBLE);
                mPm25text_rBack.setVisibility(View.GONE);
                mPm25text_lBack.setText(getString(R.string.content_unit_voc_left));
                break;
            case CHECK_TYPE_CO2:
                mPm25text_l2Back.setVisibility(View.VISIBLE);
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText(Html.fromHtml(getString(R.string.content_unit_co2_left)));
                mPm25text_l2Back.setText(Html.fromHtml(getString(R.string.content_unit_co2_left2)));
                mPm25text_rBack.setText(getString(R.string.content_unit_co2_right));
                break;
            case CHECK_TYPE_ATMO:
                mIAQLAyout_rBack.setVisibility(View.GONE);
                mPm25text_rBack.setVisibility(View.VISIBLE);
                mPm25text_lBack.setText("");
                mPm25text_rBack.setText(getString(R.string.content_unit_atom_right));
                break;
        }

        // Both copies are made visible before the animations start, and their outgoing animations
        // hide them again when done.
        mMonsterBack.setVisibility(View.VISIBLE);
        mDashboardLayoutBack.setVisibility(View.VISIBLE);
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

    /**
     * Applies checkShowType to the units and both tab strips, then to the centre width and the
     * status. Any value outside 0 to 4 becomes PM2.5.
     */
    private void changeViews() {
        switch (checkShowType) {
            case CHECK_TYPE_PM25:
                checkShowType = CHECK_TYPE_PM25;
                setUnitValue(0);
                // Selecting the tab can trigger the tab listener, which redraws the gauge again
                // for the same type.
                tabLayout.getTabAt(0).select();
                tabLayoutBack.getTabAt(0).select();
                break;
            case CHECK_TYPE_PM1:
                checkShowType = CHECK_TYPE_PM1;
                setUnitValue(1);
                tabLayout.getTabAt(1).select();
                tabLayoutBack.getTabAt(1).select();
                break;
            case CHECK_TYPE_IAQ:
                checkShowType = CHECK_TYPE_IAQ;
                setUnitValue(2);
                tabLayout.getTabAt(2).select();
                tabLayoutBack.getTabAt(2).select();
                break;
            case CHECK_TYPE_CO2:
                checkShowType = CHECK_TYPE_CO2;
                setUnitValue(3);
                tabLayout.getTabAt(3).select();
                tabLayoutBack.getTabAt(3).select();
                break;
            case CHECK_TYPE_ATMO:
                checkShowType = CHECK_TYPE_ATMO;
                setUnitValue(4);
                tabLayout.getTabAt(4).select();
                tabLayoutBack.getTabAt(4).select();
                break;
            default:
                checkShowType = CHECK_TYPE_PM25;
                setUnitValue(0);
                tabLayout.getTabAt(0).select();
                tabLayoutBack.getTabAt(0).select();
                break;
        }
        // The width and the status follow the units, so they see the type that was just applied.
        changeViewByType();
        setEnabledAndStatus();
    }

    /**
     * 用于切换 PM、VOC、CO2界面佈局
     */
    private void changeViewByType() {
        // Width of the centre value block, taken from the display width rather than the scroll
        // view's: 3/7 for the PM, IAQ and CO2 types and 4/7 for air pressure. With a 1080 px
        // display, the integer math gives 462 or 617 px.
        getWindowManager().getDefaultDisplay().getMetrics(mContentMetrics);
        if (checkShowType != CHECK_TYPE_ATMO) {
            ViewGroup.LayoutParams mLayoutParams = valueCenterLayout.getLayoutParams();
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
        // Without a cached list, the spinner keeps position 0 and the adapter stays empty until
        // setConListRunnable finds data.
        if (ListReference.getListData() != null) {
            try {
                JSONArray arr = new JSONArray(ListReference.getListData());
                // swapJsonArray removes filtered entries from arr itself, so the loop below walks
                // the same entries and positions as the adapter.
                mContentSDAdapter.swapJsonArray(arr);
                for (int i = 0; arr.length() > i; i++) {
                    JSONObject device = arr.optJSONObject(i);
                    // When several entries share the id, the last one wins. When none matches,
                    // spinner_p stays 0.
                    if (device.optLong("device_id") == mDeviceId) {
                        ListReference.setLastMachineTime(Long.parseLong(mContentSDAdapter.getMachineTime(i)));
                        DeviceSpinner.setSelection(i);
                        spinner_p = i;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The sleep banner starts hidden; updateMode shows it for a device in sleep.
        SleepShowView.setVisibility(View.GONE);
    }

    /**
     * Spins both fan icons at the current speed when the device is on. An off device of model R
     * spins at level 1, 3000 ms per turn; any other off device has both spinners cancelled.
     */
    public void checkRotate() {
        if (isOpen == 1) {
            startRotate(mSpeedValueInt);
        } else {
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
        // The detail icon is handled first, under the same rules. A running animator keeps turning
        // and only gets the new period; a missing or cancelled one is rebuilt from 0 degrees.
        // Level 3 sets 1000 ms per turn.
        startRotatein(speed);
        if (fan_animator == null) {
            LinearInterpolator lin = new LinearInterpolator();
            fan_animator = ObjectAnimator.ofFloat(mRotateImageView, "rotation",
                    new float[]{0.0f, 360.0f});
            fan_animator.setInterpolator(lin);
            fan_animator.setRepeatCount(ValueAnimator.INFINITE);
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
        // Same rules as startRotate, applied to the speed icon in the detail section.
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
        // Picks the detail icons from the readings, themed by color type. Every kind except HCHO
        // only changes images; HCHO only stores the value.
        switch (check) {
            case PARAM_TYPE_TEMP:
                // An off device shows the neutral icon whatever the value. Otherwise below 18 is
                // blue, 18 up to but not including 28 green, and 28 or more red, so 25.3 gives
                // green. A NaN matches no branch and leaves the icon unchanged.
                if (isOpen == 0) {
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
            case PARAM_TYPE_WET:
                // Humidity: neutral when off, otherwise below 45 blue, 45 up to but not including
                // 65 green, and 65 or more red, so 50.0 gives green.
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
            case PARAM_TYPE_FITER:
                // Filter categories come from getValueForFilter. 0 shows the 00 image, 1 the 05
                // image, and 2 to 5 the 01 to 04 images; any other value leaves the icon. The
                // error label is hidden in every case.
                mFilterError.setVisibility(View.GONE);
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
            case PARAM_TYPE_WATT:
                // The watt icon does not depend on the value; only the theme decides it.
                int nWatts = AppPreference.getAppThemeColorType() == 1 ? R.drawable.prirotor_detail_watts_icon_o : R.drawable.prirotor_detail_watts_icon_o_s;
                mWattsIcon.setImageDrawable(ContextCompat
                        .getDrawable(ContentActivity.this, nWatts));
                break;
            case PARAM_TYPE_HCHO:
                mHCHOFloat = value;
                break;
        }
    }

    /**
     * 風速文字圖示顯示
     *
     * @param position the device's position in the list
     * @param model    機器型號
     */
    private void setWindProcess(int position, String model) {
        // Sizes the wind bar mask from the airflow for the device type. Only "FAT" uses the larger
        // scale; "FLAT", an empty type and any other value use the FLAT scale.
        switch (model) {
            case "FLAT":
            default:
                mImage.setBackgroundResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_bar : R.drawable.flat_bar_s);
                // Wind speed type 2 shows CFM; every other type shows CMH.
                if (AppPreference.getWindSpeedType() != 2) {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_cmh_bar : R.drawable.flat_cmh_bar_s);
                    // An unusual state masks the whole bar, so it reads as empty whatever the
                    // airflow is.
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        // The mask width is the unfilled share. With a 600 px bar, a 300 CMH full
                        // scale and 150 CMH of airflow, the mask is 600 * 150 / 300 = 300 px,
                        // hiding half the bar.
                        mWindMask.getLayoutParams().width = (mimage_width * (FLAT_CMH_MAX - getValueForWindAmount(position)) / FLAT_CMH_MAX);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CMH");
                } else {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.flat_cfm_bar : R.drawable.flat_cfm_bar_s);
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        mWindMask.getLayoutParams().width = (mimage_width * (FLAT_CFM_MAX - getValueForWindAmount(position)) / FLAT_CFM_MAX);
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
                        // The same rule on the FAT scale: with a 500 px bar, type-1 code "301"
                        // gives 158, so the mask is 500 * 692 / 850 = 407 px and 93 px of bar
                        // show.
                        mWindMask.getLayoutParams().width = (mimage_width * (FAT_CMH_MAX - getValueForWindAmount(position)) / FAT_CMH_MAX);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CMH");
                } else {
                    mWindValue.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.fat_cfm_bar : R.drawable.fat_cfm_bar_s);
                    if (getUnusual()) {
                        mWindMask.getLayoutParams().width = mimage_width;
                    } else {
                        mWindMask.getLayoutParams().width = (mimage_width * (FAT_CFM_MAX - getValueForWindAmount(position)) / FAT_CFM_MAX);
                    }
                    mWindMask.requestLayout();
                    mCFM.setText("CFM");
                }
                break;
        }
    }

    /**
     * Opens OtherActivity for the current device, passing its id under the same key this activity
     * reads.
     */
    public void startOtherActivity() {
        Bundle bundle = new Bundle();
        bundle.putLong("device_id", mDeviceId);
        Intent otherActivity = new Intent(this, OtherActivity.class);
        otherActivity.putExtras(bundle);
        startActivity(otherActivity);
    }

    /**
     * Locks or unlocks the mode buttons, the speed button and the range bar together. Commands
     * disable them, and the answer paths, updateContentUIAfter or setEnabledAndStatus enable them
     * again.
     */
    private void ButtonEnabled(boolean enabled) {
        mEffectWhiteView.setEnabled(enabled);
        mSwitchLayout.setEnabled(enabled);
        mAutoLayout.setEnabled(enabled);
        mSleepLayout.setEnabled(enabled);
        mSpeedLayout.setEnabled(enabled);
        mRangeSeekBar.setEnabled(enabled);
    }

    // Sends the new power/auto/sleep/speed state of the current device to the server.
    private void updateDevice(int type, int value) {
        // Language code sent with the command: type 0 sends an empty code, types 1, 3 and 4 their
        // own codes, and type 2 or any unknown type "en".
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

        // Holds back setConListRunnable until an answer arrives.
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

            // Every kind sends the full state: enable, auto, sleep and dac.
            switch (type) {
                // Switching on also turns auto on, and switching off turns both off. The current
                // speed is sent unchanged.
                case DEVICE_TYPE_ENABLE:
                    if (value == 0) {
                        jsonObject.put("enable", String.valueOf(0));
                        jsonObject.put("auto", String.valueOf(0));
                    } else {
                        jsonObject.put("enable", String.valueOf(1));
                        jsonObject.put("auto", String.valueOf(1));
                    }
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(mSpeedValueInt));
                    break;
                case DEVICE_TYPE_AUTO:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(value));
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(mSpeedValueInt));
                    break;
                case DEVICE_TYPE_SLEEP:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(0));
                    jsonObject.put("sleep", String.valueOf(value));

                    // Sleep limits the speed to 2: a device at level 4 is sent dac 2, and one at
                    // level 1 keeps 1.
                    if (mSpeedValueInt > 2) {
                        jsonObject.put("dac", String.valueOf(2));
                    } else {
                        jsonObject.put("dac", String.valueOf(mSpeedValueInt));
                    }
                    break;
                case DEVICE_TYPE_MANUAL:
                    jsonObject.put("enable", String.valueOf(1));
                    jsonObject.put("auto", String.valueOf(0));
                    jsonObject.put("sleep", String.valueOf(0));
                    jsonObject.put("dac", String.valueOf(value));

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON text is encrypted and sent as the single form field "data".
        Params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        // POSTs the command; both the answer listener and the error listener clear isDoingProcess.
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", Params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optString("status").equals("success")) {
                        String code = jsonObject.optString("code");
                        int ret;
                        // Answer codes: 0000 means accepted, 0001 is ignored, and 0003 is a
                        // permission refusal that shows a toast. Any other code does nothing in
                        // this switch.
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
                                // An accepted command resets the burst counter and fetches the
                                // list at once instead of waiting for the three-second poll. The
                                // controls stay disabled until a refresh reaches
                                // setEnabledAndStatus.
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
                // Only a command the device took is followed by a refresh; any other answer gives
                // the controls back, as a failed request does.
                if (jsonObject == null || !jsonObject.optString("status").equals("success") || !jsonObject.optString("code").equals("0000")) {
                    isUpdateAnimate = false;
                    ButtonEnabled(true);
                }
                isDoingProcess = false;
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int statusCode, byte[] data) {
                // A failed request frees the controls and the poll and shows a connection toast.
                isUpdateGet = false;
                isDoingProcess = false;
                isUpdateAnimate = false;
                isUpdateGet = true;
                ButtonEnabled(true);
                Toast.makeText(Application.getInstance(), getString(R.string.content_connect_error), Toast.LENGTH_SHORT).show();
            }
        });

        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * Starts the effect of a control before the server confirms it: it sends the command, plays a
     * beep and pulses the button. The mode flags themselves are not changed here.
     */
    public void updateContentUIBefore(int index) {
        Animation animFadeIn_ = AnimationUtils.loadAnimation(this
                , R.anim.content_button_click);

        switch (index) {
            case CONTENT_WHITE: {
                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            case CONTENT_SWITCH: {
                ButtonEnabled(false);
                // The switch toggles. A device that is on is sent off with one beep; any other
                // state is sent on with two beeps in a row.
                if (isOpen == 1) {
                    updateDevice(DEVICE_TYPE_ENABLE, 0);
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_04);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                } else {
                    // The second beep is created when the first one completes, and it releases
                    // itself in turn.
                    updateDevice(DEVICE_TYPE_ENABLE, 1);
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            MediaPlayer next = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                            next.setOnCompletionListener(MediaPlayer::release);
                            next.start();
                        }
                    });
                }

                // The power ring is shown and pulsed in both directions.
                effect1view.setVisibility(View.VISIBLE);
                effect1view.startAnimation(animFadeIn_);
                break;
            }
            // Auto and sleep close the speed panel and the overlay as they send their command.
            case CONTENT_AUTO: {
                ButtonEnabled(false);
                effect2view.startAnimation(animFadeIn_);
                updateDevice(DEVICE_TYPE_AUTO, 1);
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            // Sleep sends sleep 1, and updateDevice limits the speed it sends to 2.
            case CONTENT_SLEEP: {
                ButtonEnabled(false);
                effect3view.startAnimation(animFadeIn_);
                updateDevice(DEVICE_TYPE_SLEEP, 1);
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_06);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();

                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                break;
            }
            case CONTENT_MANUAL: {
                // Manual only toggles the overlay and the speed panel and sends nothing.
                // notUpdateBar follows the panel, so refreshes leave the bar alone while it is
                // open. The speed is sent later, when the bar's thumb is released.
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
        if (mSleepCheckTimer != null) mSleepCheckTimer.cancel();
        ButtonEnabled(true);
        isUpdateAnimate = false;
        Animation animFadeIn_cardbig = AnimationUtils.loadAnimation(this
                , R.anim.content_button_click_b);
        Animation animFadeIn_sleep = AnimationUtils.loadAnimation(this
                , R.anim.content_button_mid);
        switch (index) {
            case CONTENT_SWITCH: {
                // Flips the local power state: on becomes off, and anything else becomes on.
                if (isOpen == 1) {
                    isEnabledFunction(0);
                } else {
                    isEnabledFunction(1);
                }
                CheckBottomAnim();
                break;
            }
            case CONTENT_AUTO: {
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
            case CONTENT_SLEEP: {

                isEnabledFunction(1);
                isAuto = 0;
                isSleep = 1;
                CheckBottomAnim();
                // Sleep limits the speed to 2 and moves the bar to the 25 stop, matching the dac
                // that updateDevice sent.
                if (mSpeedValueInt > 2) {
                    mSpeedValueInt = 2;
                    tmpSpeedValue = 2;
                    mRangeSeekBar.setValue(25, 100);
                }
                break;
            }
            case CONTENT_MANUAL: {
                mEffectWhiteView.setVisibility(View.GONE);
                mSpeedLVLayout.setVisibility(View.GONE);
                isEnabledFunction(1);
                effect1view.setVisibility(View.VISIBLE);
                isAuto = 0;
                isSleep = 0;
                effect4view.startAnimation(animFadeIn_cardbig);
                // Manual commits the pending level and turns off the bar's sleep style.
                mSpeedValueInt = tmpSpeedValue;
                CheckBottomAnim();
                updateMode(0);
                mRangeSeekBar.setSleepMode(false);
                break;
            }
            // Closing the overlay of a device that is not on turns the local power state on and
            // pulses the speed ring. The pending level is committed either way.
            case CONTENT_WHITE: {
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
        // The fan icons follow the new state, and clearing isDoingProcess lets the poll apply
        // lists again.
        checkRotate();

        isDoingProcess = false;
    }

    /**
     * 1 turns the local power state on and shows the power ring; any other value turns it off and
     * hides the ring.
     */
    void isEnabledFunction(int open) {
        if (open == 1) {
            isOpen = 1;
            effect1view.setVisibility(View.VISIBLE);
        } else {
            isOpen = 0;
            effect1view.setVisibility(View.GONE);
        }
    }

    /**
     * The passed calendar is not read. A new calendar for the current moment is set to
     * 00:00:00.000 today, since HOUR 0 with AM_PM 0 is midnight.
     */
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
        // Whether the device is shown as asleep comes from the model, not the clock: model S is
        // treated as sleeping. The window only decides when the timer fires. With start before
        // end, a sleeping device is checked again at the end, and an awake one at the next start,
        // which is tomorrow's start if today's window is over.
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
            // A window that crosses midnight, with end before start. With start 22:00, end 07:00,
            // now 23:00 and model S, today's 07:00 has passed, so the end moves to tomorrow and
            // the timer runs 8 hours.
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

    /**
     * 1 applies the sleep palette and any other value the theme palette: to the toolbar, the page
     * backgrounds, the range bar, the button rings, the spinner and the speed panel. SleepShowView
     * is visible only in sleep.
     */
    private void updateMode(int mode) {
        if (mode != 1) {
            SleepShowView.setVisibility(View.GONE);
            int color = ContextCompat.getColor(getBaseContext(), AppPreference.getAppThemeColorType() == 1 ? R.color.colorPrimary : R.color.colorPinkPrimary);
            toolbar.setBackgroundColor(color);
            mMonsterLayout.setBackgroundColor(color);
            mBottomLayout.setBackgroundColor(color);
            mStingLayout.setBackgroundColor(color);
            scrollView.setBackgroundColor(color);
            mRangeSeekBar.setColorContent(color);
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

    /**
     * Highlights the button of the current mode and sets the range bar's sleep style. An off
     * device clears all highlights and uses the theme palette.
     */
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
            // Auto lights the auto ring and, when CheckSleepMode reports sleep, also pulses the
            // sleep icon. CheckSleepMode needs mStart and mEnd, which updateContentValue sets
            // before it calls this method.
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
                // Manual with the device's sleep flag gets the sleep palette and the sleep ring
                // without a window check. Plain manual asks CheckSleepMode and lights either the
                // sleep ring or the speed ring.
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
        // Models S and O override the result above: all highlights are cleared, the sleep ring is
        // lit, and S also lights the auto ring.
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

    /**
     * Creates and starts a one-shot timer of millis. Its ticks do nothing, and when it finishes it
     * calls updateContentUIAfter(CONTENT_AUTO).
     */
    private void setCheckCount(long millis) {
        mSleepCheckTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                updateContentUIAfter(CONTENT_AUTO);
            }
        };

        mSleepCheckTimer.start();
    }

    /**
     * Sets the status text and icon for the shown type from banded tables. PM2.5 and PM1 choose a
     * table by model and speed. Model A, and models S and O at levels 3 to 5, use the auto table;
     * models M, O and S at levels 1 and 2 use the low table; everything else uses the high table.
     */
    private void checkStatusShow() {

        mStatusView.setTextColor(getResources().getColor(R.color.white));
        switch (checkShowType) {
            default: //PM2.5
                paramsInt = mPM2dot5Int;
                // An off device gets paramsInt -1 and skips every table, so the previous status
                // text stays, now drawn in white.
                if (isOpen == 0) {
                    paramsInt = -1;
                } else if (mContentSDAdapter.getModel(spinner_p).equals("A") ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 5) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 5)) {
                    // Model A with PM2.5 30 falls in the band above 23, giving auto_5 with fox_4.
                    // This table has no -1 row, so the adapter's -1 for a missing reading shows
                    // band 1.
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_auto_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_auto_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_auto_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_auto_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_auto_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_auto_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_auto_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_auto_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_auto_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_auto_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_auto_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_auto_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_auto_2, R.drawable.prirotor_fox_2);
                    } else {
                        setImageProcess(R.string.content_pm25_status_auto_1, R.drawable.prirotor_fox_1);
                    }
                } else if ((mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 2)) {
                    // Low table. Here -1, the adapter's value for a missing reading, shows the
                    // no-connection text in the dark color.
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_low_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_low_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_low_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_low_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_low_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_low_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_low_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_low_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_low_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_low_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_low_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_low_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_low_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm25_status_low_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                } else {
                    // High table, with the same band limits and images as the low one.
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_high_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_high_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_high_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_high_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_high_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_high_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_high_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_high_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_high_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_high_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_high_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_high_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_high_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm25_status_high_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                }

                break;
            // PM1 uses the PM2.5 band limits but reaches the darker images sooner: every reading
            // above 58 shows fox_9. A PM1 of 60 gives auto_10 with fox_9, where a PM2.5 of 60
            // shows fox_7.
            case CHECK_TYPE_PM1: //PM1
                paramsInt = mPM1Int;
                if (isOpen == 0) {
                    paramsInt = -1;
                } else if (mContentSDAdapter.getModel(spinner_p).equals("A") ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 5) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 5)) {
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_auto_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_auto_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_auto_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_auto_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_auto_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_auto_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_auto_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_auto_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_auto_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_auto_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_auto_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_auto_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_auto_2, R.drawable.prirotor_fox_2);
                    } else {
                        setImageProcess(R.string.content_pm1_status_auto_1, R.drawable.prirotor_fox_1);
                    }
                } else if ((mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 2)) {
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_low_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_low_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_low_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_low_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_low_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_low_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_low_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_low_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_low_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_low_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_low_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_low_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_low_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm1_status_low_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                } else {

                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_high_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_high_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_high_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_high_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_high_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_high_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_high_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_high_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_high_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_high_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_high_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_high_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_high_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm1_status_high_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                }
                break;
            // The air quality bands set the status before the power check, and readings below 0
            // leave the status as it was. A reading of 200 gives high_3 with fox_4.
            case CHECK_TYPE_IAQ: //VOC
                paramsInt = vocInt;
                if (paramsInt > 320) {
                    setImageProcess(R.string.content_voc_iaq_high_6, R.drawable.prirotor_fox_7);
                } else if (paramsInt > 250) {
                    setImageProcess(R.string.content_voc_iaq_high_5, R.drawable.prirotor_fox_6);
                } else if (paramsInt > 220) {
                    setImageProcess(R.string.content_voc_iaq_high_4, R.drawable.prirotor_fox_5);
                } else if (paramsInt > 160) {
                    setImageProcess(R.string.content_voc_iaq_high_3, R.drawable.prirotor_fox_4);
                } else if (paramsInt > 100) {
                    setImageProcess(R.string.content_voc_iaq_high_2, R.drawable.prirotor_fox_3);
                } else if (paramsInt > -1) {
                    setImageProcess(R.string.content_voc_iaq_high_1, R.drawable.prirotor_fox_2);
                }

                // For an off device, paramsInt becomes -1 only after the status has been set.
                if (isOpen == 0) {
                    paramsInt = -1;
                }
                break;
            // The CO2 bands use inclusive lower limits: 900 gives high_4 with fox_4, 550 gives
            // high_2, and anything under 550, negatives included, gives high_1.
            case CHECK_TYPE_CO2: //CO2
                paramsInt = co2Int;
                if (paramsInt >= 7000) {
                    setImageProcess(R.string.content_co2_high_10, R.drawable.prirotor_fox_9);
                } else if (paramsInt >= 5000) {
                    setImageProcess(R.string.content_co2_high_9, R.drawable.prirotor_fox_8);
                } else if (paramsInt >= 4166) {
                    setImageProcess(R.string.content_co2_high_8, R.drawable.prirotor_fox_7);
                } else if (paramsInt >= 2500) {
                    setImageProcess(R.string.content_co2_high_7, R.drawable.prirotor_fox_6);
                } else if (paramsInt >= 1500) {
                    setImageProcess(R.string.content_co2_high_6, R.drawable.prirotor_fox_5);
                } else if (paramsInt >= 1000) {
                    setImageProcess(R.string.content_co2_high_5, R.drawable.prirotor_fox_5);
                } else if (paramsInt >= 850) {
                    setImageProcess(R.string.content_co2_high_4, R.drawable.prirotor_fox_4);
                } else if (paramsInt >= 650) {
                    setImageProcess(R.string.content_co2_high_3, R.drawable.prirotor_fox_3);
                } else if (paramsInt >= 550) {
                    setImageProcess(R.string.content_co2_high_2, R.drawable.prirotor_fox_2);
                } else {
                    setImageProcess(R.string.content_co2_high_1, R.drawable.prirotor_fox_1);
                }

                if (isOpen == 0) {
                    paramsInt = -1;
                }
                break;
            case CHECK_TYPE_ATMO: // status text is left unchanged
                break;
        }
    }

    /**
     * Stops the list poll while the activity is paused; onResume starts it again at once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        setConListHandler.removeCallbacks(setConListRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConListHandler.post(setConListRunnable);
    }

    /**
     * Writes the big number for a type. It counts up from fromToCal when the update is not a
     * refresh and the device was not just disconnected; otherwise it sets the number directly.
     */
    private void doAnimatorForValue(int type, boolean isRefresh) {
        if (null == animatorForValue) {
            animatorForValue = new ValueAnimator();
        } else {
            animatorForValue.cancel();
        }
        switch (type) {
            default:
                // The PM types and any unlisted type show the less-than marker with 1 for readings
                // under 1.
                if (1 > valueToCal) {

                    pm25SmallerView.setText("<  ");
                    pm25SmallerView.setVisibility(View.VISIBLE);
                    mPM2dot5TextView.setText("1");

                } else {
                    pm25SmallerView.setVisibility(View.GONE);
                    if (!isRefresh && !isNoConnectByVal) {
                        // Counts from the previous reading over value * 1000 / 300 + 1000 ms in
                        // whole steps, so 150 counts for 150000 / 300 + 1000 = 1500 ms.
                        animatorForValue = ValueAnimator.ofInt(isRefresh ? 1 : (int) fromToCal, (int) valueToCal);
                        animatorForValue.setDuration((int) valueToCal * 1000 / 300 + 1000);
                        animatorForValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                mPM2dot5TextView.setText(animator.getAnimatedValue() + "");
                            }
                        });
                        animatorForValue.start();

                    } else {
                        // The disconnect flag is used up here, so only the first draw after it
                        // skips the count.
                        isNoConnectByVal = false;
                        mPM2dot5TextView.setText(String.valueOf((int) valueToCal));
                    }
                }
                break;
            // Air quality keeps the number empty, and a negative reading only shows the marker.
            // The counter still runs for its duration but writes an empty string on every frame.
            case 2:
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
            // CO2: a negative reading shows the marker with 1, zero shows 1 without the marker,
            // and other readings are counted up or set directly.
            case 3:
                if (0 > valueToCal) {
                    pm25SmallerView.setText("<  ");
                    pm25SmallerView.setVisibility(View.VISIBLE);
                    mPM2dot5TextView.setText("1");
                } else {
                    pm25SmallerView.setVisibility(View.GONE);

                    if (!isRefresh && !isNoConnectByVal) {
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
            // Air pressure is never counted. Zero shows 0.01, and other values show at most two
            // decimals, so 1013.25 shows 1013.25 and 1013.5 shows 1013.5; the decimal separator
            // follows the default locale.
            case 4:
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
     * Periodic redraw. An unusual device hides every segment image, m01View included, and parks
     * the needle at -42 degrees. Otherwise the needle sweeps from where it stopped and the number
     * counts from the previous reading.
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

            fromAngle = -43.0f;
            toAngle = -43.0f;
            fromToCal = 0f;
            valueToCal = 0f;
            mStingAnimation = new CustomRotateAnimation(-42f, -42f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mStingAnimation.setFillAfter(true);
            mDraw.startAnimation(mStingAnimation);
        } else {
            mPM2dot5TextView.setVisibility(View.VISIBLE);

            // The previous reading, floored at 1, becomes the counter's start, matching the 1 that
            // is shown for readings under 1.
            fromAngle = toAngle;
            float defaut;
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
                // With an unchanged angle only the number is redrawn, so a running shake stays on.
                doAnimatorForValue(type, false);
            }
        }
    }

    private void doAnimationForSting(int type, boolean isRefresh) {

        // The move starts at toAngle, a jump, when refreshing or right after a disconnect, and at
        // fromAngle otherwise.
        mStingAnimation = new CustomRotateAnimation(isRefresh || isNoConnectBySting ? toAngle : fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mStingAnimation.setFillAfter(true);
        mStingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDoingAnimate = false;
                // When the needle ends at 42 degrees or more, it trembles between 43 and 41
                // degrees every 100 ms, reversing each time, until another animation replaces it.
                if (toAngle >= 42.0f) {
                    mShakeAnimation = new CustomRotateAnimation(43.0f, 41.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mShakeAnimation.setRepeatCount(Animation.INFINITE);
                    mShakeAnimation.setRepeatMode(Animation.REVERSE);
                    mShakeAnimation.setDuration(100);
                    mDraw.setAnimation(mShakeAnimation);
                    mShakeAnimation.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The durations match the counter, so a PM reading of 90 takes 90000 / 300 + 1000 = 1300
        // ms. Air pressure and every jump take 0 ms.
        if (isRefresh || isNoConnectBySting) {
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
     * the first-time dashboard animation (UPDATE_TYPE_CHANGE) or the update animation
     * (UPDATE_TYPE_TIME). Any other typeAnim skips both.
     */
    private void updateContentValue(int position, int typeAnim) {
        // On displays of 300 or less, the detail values get a text size of 20 times the screen
        // density, rounded, which is 40 at density 2.
        if (AppPreference.getDisplay() <= 300) {
            final float scale = getResources().getDisplayMetrics().density;
            int textSize = (int) (20 * scale + 0.5f);
            tempTextView.setTextSize(textSize);
            humidityTextView.setTextSize(textSize);
            wattsTextView.setTextSize(textSize);
        }
        // An unusual device shows placeholder values and neutral icons and is treated as off, with
        // auto and sleep cleared; its readings are not parsed.
        if (getUnusual()) {
            switch (AppPreference.getTemperatureType()) {
                case 1:
                    sTmp = new SpannableString("-.-" + getString(R.string.unit_setting_text_temp_c));
                    break;
                case 2:
                    sTmp = new SpannableString("-.-" + getString(R.string.unit_setting_text_temp_f));
                    break;
            }
            // The last two characters of the temperature text are raised and drawn at half size;
            // humidity and watt do the same to their last character.
            sTmp.setSpan(new SuperscriptSpan(), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sTmp.setSpan(new RelativeSizeSpan(0.5f), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempTextView.setText(sTmp);
            sHumidity = new SpannableString("-.-" + getString(R.string.content_humidity_unit));
            sHumidity.setSpan(new SuperscriptSpan(), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sHumidity.setSpan(new RelativeSizeSpan(0.5f), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityTextView.setText(sHumidity);

            // A model W device whose two ListReference checks both return false shows 0.6 instead
            // of the placeholder.
            if (mContentSDAdapter.getModel(spinner_p).equals("W") && !ListReference.getLastSavingTime() && !ListReference.getLastMachineTime()) {
                sWatt = new SpannableString("0.6" + getString(R.string.content_watt_unit));
            } else {
                sWatt = new SpannableString("-.-" + getString(R.string.content_watt_unit));
            }

            sWatt.setSpan(new SuperscriptSpan(), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sWatt.setSpan(new RelativeSizeSpan(0.5f), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wattsTextView.setText(sWatt);

            // For the rest of this refresh, the unusual state overrides the entry's mode flags
            // with off.
            isOpen = 0;
            isAuto = 0;
            isSleep = 0;
            Change_icon(PARAM_TYPE_TEMP, 0);
            Change_icon(PARAM_TYPE_WET, 0);
            Change_icon(PARAM_TYPE_FITER, 0);
            Change_icon(PARAM_TYPE_WATT, 0);
        } else {
            // An empty or "null" temperature or humidity shows "-.-", as in the unusual state, and
            // is recorded in mDetection below.
            String temp = mContentSDAdapter.getTemp(spinner_p), wet = mContentSDAdapter.getWet(spinner_p);
            boolean noTemp = TextUtils.isEmpty(temp) || temp.equals("null");
            // Values print as floats, so "25" shows as 25.0 in Celsius. Fahrenheit is computed
            // from the float: 25 gives 25 * 9 / 5 + 32 = 77.0.
            switch (AppPreference.getTemperatureType()) {
                case 1:
                    sTmp = new SpannableString((noTemp ? "-.-" : Float.valueOf(temp)) + getString(R.string.unit_setting_text_temp_c));
                    break;
                case 2:
                    Float result = noTemp ? null : (Float.valueOf(temp) * 9 / 5) + 32;
                    sTmp = new SpannableString((noTemp ? "-.-" : result) + getString(R.string.unit_setting_text_temp_f));
                    break;
            }
            sTmp.setSpan(new SuperscriptSpan(), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sTmp.setSpan(new RelativeSizeSpan(0.5f), sTmp.length() - 2, sTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempTextView.setText(sTmp);
            sHumidity = new SpannableString((TextUtils.isEmpty(wet) || wet.equals("null") ? "-.-" : Float.valueOf(wet)) + getString(R.string.content_humidity_unit));
            sHumidity.setSpan(new SuperscriptSpan(), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sHumidity.setSpan(new RelativeSizeSpan(0.5f), sHumidity.length() - 1, sHumidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityTextView.setText(sHumidity);

            // getWatt already formats one decimal and clamps negatives to 0.
            sWatt = new SpannableString(mContentSDAdapter.getWatt(spinner_p) + getString(R.string.content_watt_unit));
            sWatt.setSpan(new SuperscriptSpan(), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sWatt.setSpan(new RelativeSizeSpan(0.5f), sWatt.length() - 1, sWatt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wattsTextView.setText(sWatt);

            //set isOpen and other part of dashboard
            isOpen = mContentSDAdapter.getEnable(position);
            isAuto = mContentSDAdapter.getAuto(position);
            isSleep = mContentSDAdapter.getSleep(position);

            // Only non-empty strings other than "null" reach Float.valueOf, and those strings must
            // parse as floats.
            if (!mContentSDAdapter.isEmpty()) {
                if (!TextUtils.isEmpty(mContentSDAdapter.getTemp(position)) && !mContentSDAdapter.getTemp(position).equals("null")) {
                    Change_icon(PARAM_TYPE_TEMP, Float.valueOf(mContentSDAdapter.getTemp(position)));
                } else {
                    mDetection.addErr(1);
                }

                if (!TextUtils.isEmpty(mContentSDAdapter.getWet(position)) && !mContentSDAdapter.getWet(position).equals("null")) {
                    Change_icon(PARAM_TYPE_WET, Float.valueOf(mContentSDAdapter.getWet(position)));
                } else {
                    mDetection.addErr(2);
                }

                Change_icon(PARAM_TYPE_FITER, getValueForFilter(position));

                if (!TextUtils.isEmpty(mContentSDAdapter.getWatt(position)) && !mContentSDAdapter.getWatt(position).equals("null")) {
                    // getWatt formats in the default locale, which may write a decimal comma such
                    // as 1,5, so the comma is swapped for a point before parsing.
                    Change_icon(PARAM_TYPE_WATT, Float.valueOf(mContentSDAdapter.getWatt(position).replace(",", ".")));
                } else {
                    mDetection.addErr(4);
                }
            } else {
                // An empty adapter is reported as one server error rather than reading by reading.
                mDetection.addErr(7);
            }
            mDetection.showAllErr();
        }

        // The power ring follows enable: only 0 hides it, so 2 shows it.
        if (mContentSDAdapter.getEnable(position) == 0) {
            effect1view.setVisibility(View.GONE);
        } else {
            effect1view.setVisibility(View.VISIBLE);
        }
        //base
        setWindProcess(position, mContentSDAdapter.getDeviceType(position));
        mDeviceId = mContentSDAdapter.getDeviceId(position);
        // Base values for the gauge. PM values default to -1 and VOC, CO2 and pressure to 0 when
        // missing. VOC and CO2 must hold whole-number strings, since Integer.parseInt throws on
        // "12.5".
        mPM2dot5Int = mContentSDAdapter.getPM25(position);
        mHCHOFloat = Float.valueOf(mContentSDAdapter.getHCHO(position));
        mPM1Int = mContentSDAdapter.getPM1(position);
        vocInt = Integer.parseInt(mContentSDAdapter.getVOC(position));
        co2Int = Integer.parseInt(mContentSDAdapter.getCO2(position));
        atmoFloat = Float.valueOf(mContentSDAdapter.getPress(position));
        // getRotateSpeed returns 1 for a missing or non-positive dac.
        mSpeedValueInt = mContentSDAdapter.getRotateSpeed(position);
        // While the speed bar is held (notUpdateBar), the level picked on it is kept for the command
        if (!notUpdateBar) tmpSpeedValue = mSpeedValueInt;

        // The sleep start and end offsets are added to today's midnight as milliseconds, so
        // 79200000 gives 22:00. An empty value becomes "24", which is 24 ms after midnight.
        mStart = setTimeToBegin(mStart);
        mStart.setTimeInMillis(mStart.getTimeInMillis() + Long.parseLong(mContentSDAdapter.getSleepStartTime(position)));
        mEnd = setTimeToBegin(mEnd);
        mEnd.setTimeInMillis(mEnd.getTimeInMillis() + Long.parseLong(mContentSDAdapter.getSleepEndTime(position)));
        mDeviceIP = mContentSDAdapter.getDeviceIP(position);

        // The mode highlights and the status run before the animation, because setEnabledAndStatus
        // sets noWifi and the disconnect flags that the counter, needle and segment code read.
        CheckBottomAnim();
        setEnabledAndStatus();

        //animation
        if (typeAnim == UPDATE_TYPE_CHANGE) {
            StartAnimationDashboardAtFirst(checkShowType);
            // Speed levels 1 to 5 put the bar at 0, 25, 50, 75 and 100, the reverse of the bar
            // listener's mapping. Any other level leaves the bar where it is.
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
        } else if (typeAnim == UPDATE_TYPE_TIME) {

            StartAnimationDashboardAfter(checkShowType);
            // The bar is not moved while the speed panel is open.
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
        // The fan icons follow the refreshed power state and speed.
        checkRotate();
    }

    /**
     * Decides when placeholders are shown: enable 2, either ListReference check true, or model C,
     * W or R. getModel defaults to W, so an entry without a model counts as unusual.
     */
    private boolean getUnusual() {
        return ((mContentSDAdapter.getEnable(spinner_p) == 2)
                || ListReference.getLastSavingTime()
                || ListReference.getLastMachineTime()
                || mContentSDAdapter.getModel(spinner_p).equals("C")
                || mContentSDAdapter.getModel(spinner_p).equals("W")
                || mContentSDAdapter.getModel(spinner_p).equals("R"));
    }

    /**
     * Sets the visible parts for the show type, then the status text, the icon, the needle
     * background and the control lock, based on the connection and the model.
     */
    private void setEnabledAndStatus(){
        //Set pic first then set status text
        if (checkShowType == CHECK_TYPE_ATMO) {
            mMonsterIcon.setVisibility(View.INVISIBLE);
            mAtomShowLayout.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.INVISIBLE);
            degreePicLayout.setVisibility(View.INVISIBLE);
            degreeAtmoLayout.setVisibility(View.VISIBLE);
        }else{
            mMonsterIcon.setVisibility(View.VISIBLE);
            mAtomShowLayout.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.VISIBLE);
            degreePicLayout.setVisibility(View.VISIBLE);
            degreeAtmoLayout.setVisibility(View.INVISIBLE);
            checkScalePic();
        }

        // No connection, meaning enable 2 or a ListReference check returning true. The device gets
        // the no-connect status and icon, a transparent needle background and locked controls. It
        // also sets the flags that make the next number and needle draw jump instead of animating.
        if (ListReference.getLastSavingTime() || mContentSDAdapter.getEnable(spinner_p) == 2 || ListReference.getLastMachineTime())
        {
            noWifi = true;
            isNoConnectByVal = true;
            isNoConnectBySting = true;
            mStatusView.setTextColor(textColorDark);
            mStatusView.setText(getString(R.string.content_gui_no_connect));
            mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_e_nowifi));
            mDraw.setBackgroundColor(Color.parseColor("#00000000"));

            ButtonEnabled(false);
        }
        else
        {
            noWifi = false;
            // Models C and R lock the controls, while W keeps them usable. All three get fixed
            // status text and a transparent needle background; only other models read the status
            // tables.
            if (mContentSDAdapter.getModel(spinner_p).equals("C")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_machine_opened));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_0));
                ButtonEnabled(false);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else if (mContentSDAdapter.getModel(spinner_p).equals("W")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_wait));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_fox_0));
                ButtonEnabled(true);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else if (mContentSDAdapter.getModel(spinner_p).equals("R")) {
                mStatusView.setTextColor(textColorDark);
                mStatusView.setText(getString(R.string.content_gui_filter_detect));
                mMonsterIcon.setImageDrawable(getResources().getDrawable(R.drawable.sauber_diagnosis_light));
                ButtonEnabled(false);
                mDraw.setBackgroundColor(Color.parseColor("#00000000"));
            }else {
                // All other models get the banded status, usable controls and a white needle
                // background.
                checkStatusShow();
                ButtonEnabled(true);
                mDraw.setBackgroundColor(Color.WHITE);
            }
        }
    }

    //################## Equation Part ##################
    private float getDashBoardToAngleByAtmo(float value){
        // Converts an air pressure reading to a needle angle. From 1000 up, each unit adds 14/11
        // degrees; between 990 and 1000 each unit adds 11.2/11, and below 990 each adds 2.8/11.
        // Readings of 1040 and above give 43.
        Log.d(TAG, "getDashBoardToAngleByAtmo: value >> "+value);
        float f_deg;
        if (value >= 1040){
            return 43f;
        }
        else if( value >= 1030){     // 1030 ~ 1040
            // 1035 gives (5 / 11) * 14 + 70 = 76.4, truncated to 76, minus 42 = 34, which is moved
            // to 35.
            f_deg = ((int)((value - 1030) / 11 * 14 + 70)) - 42;
            // the 34 mark is skipped upwards
            return f_deg == 34 ? f_deg + 1 : f_deg;
        }
        else if (value >= 1020){     // 1020 ~ 1030
            // 1025 gives 62.4, truncated to 62, so 20 degrees. In this band a result of 26 becomes
            // 27 and 34 becomes 33.
            f_deg = ((int)((value - 1020) / 11 * 14 + 56)) - 42;
            if (f_deg == 26){
                f_deg += 1;
            }
            return f_deg == 34 ? f_deg - 1 : f_deg;
        }
        else if( value >= 1010){      // 1010 ~ 1020
            // 1013 gives 3 / 11 * 14 + 42 = 45.8, which becomes 3 degrees after truncation and the
            // offset.
            f_deg = (value - 1010) / 11 * 14 + 42;
        }
        else if (value > 1000){
            // Exactly 1000 falls to the next branch: 10 / 11 * 11.2 + 16.8 = 26.98, so -16
            // degrees.
            f_deg = (value - 1000) / 11 * 14 + 28;
        }
        else if( value >= 990){       // 990 ~ 1000
            f_deg = (value - 990) / 11 * 11.2f + 16.8f;
        }
        else if( value >= 980){       // 980 ~ 990
            f_deg = (value - 980) / 11 * 2.8f + 14;
        }
        else if (value >= 970){
            f_deg = (value - 970) / 11 * 2.8f + 11.2f;
        }
        else if( value >= 960){       // 960 ~ 970
            f_deg = (value - 960) / 11 * 2.8f + 8.4f;
        }
        else if (value >= 950){
            f_deg = (value - 950) / 11 * 2.8f + 5.6f;
        }
        else if( value >= 940){       // 940 ~ 950
            f_deg = (value - 940) / 11 * 2.8f + 2.8f;
        }
        else{                       // below 940
            // Below 940 the scale continues down without a floor: 920 gives -2.8, truncated to -2,
            // so -44 degrees.
            f_deg = (value - 930) / 10 * 2.8f;
        }
        return ((int)f_deg) - 42;
    }

    //####################################################

    private void setImageProcess (int whichString, int whichImage){
        // Sets the status string and the fox image together.
        mStatusView.setText(getString(whichString));
        mMonsterIcon.setImageDrawable(getResources().getDrawable(whichImage));
    }

    private void calculateAngleByType(int checkShowType){
        // Computes toAngle for a type and, through the assignments inside the calls, sets
        // valueToCal to the same reading, which the counter then uses. Air pressure keeps its
        // fraction; the other readings are ints.
        switch (checkShowType){
            case CHECK_TYPE_PM25:         //PM2.5
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM2dot5Int));
                break;
            case CHECK_TYPE_PM1:         //PM1::
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM1Int));;

                break;
            case CHECK_TYPE_IAQ:         //VOC
                toAngle = getDashBoardToAngleByIAQ((int)(valueToCal = vocInt));
                break;
            case CHECK_TYPE_CO2:         //CO2
                toAngle = getDashBoardToAngleByCO2((int)(valueToCal = co2Int));
                break;

            case CHECK_TYPE_ATMO: //atmo
                toAngle = getDashBoardToAngleByAtmo(valueToCal = atmoFloat);
                break;

            default:
                toAngle = getDashBoardToAngle((int)(valueToCal = mPM2dot5Int));;
        }//end switch


    }

    /**
     * Sets the live unit labels for a type. Only PM2.5 and the default branch make the left block
     * visible. The first meter band is hidden for air quality and left as it is for air pressure.
     */
    private void setUnitValue(int setType){
        switch (setType){
            case 0: //PM 2.5
                mIAQLAyout_R.setVisibility(View.GONE);

                mPm25LAyout_L.setVisibility(View.VISIBLE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));

                m01View.setVisibility(View.VISIBLE);
                break;
            case 1: //PM 1
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm1_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));

                m01View.setVisibility(View.VISIBLE);
                return;
            case 2: //VOC
                mIAQLAyout_R.setVisibility(View.VISIBLE);

                mPm25text_R.setVisibility(View.GONE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_voc_left));

                m01View.setVisibility(View.GONE);
                return;

            case 3: //CO2
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L.setText(Html.fromHtml(getString(R.string.content_unit_co2_left)));
                mPm25text_L2.setVisibility(View.VISIBLE);
                mPm25text_L2.setText(getString(R.string.content_unit_co2_left2));
                mPm25text_R.setText(getString(R.string.content_unit_co2_right));

                m01View.setVisibility(View.VISIBLE);
                break;

            case 4: //ATOM
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText("");
                mPm25text_R.setText(getString(R.string.content_unit_atom_right));
                break;
            default:
                mPm25LAyout_L.setVisibility(View.VISIBLE);
                mIAQLAyout_R.setVisibility(View.GONE);
                mPm25text_R.setVisibility(View.VISIBLE);
                mPm25text_L.setVisibility(View.VISIBLE);
                mPm25text_L2.setVisibility(View.GONE);
                mPm25text_L.setText(getString(R.string.content_unit_pm25_left));
                mPm25text_R.setText(getString(R.string.content_unit_pm25_right));
                m01View.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Steps test values by mode. Mode 0 adds 5 on each call; mode 1 cycles test_filte_num through
     * 1 to 6 and then back to 0; mode 2 adds 50 and wraps to 0 above 500. Any other mode returns
     * 0.
     */
    private int testFormula (int testMode){
        switch (testMode){
            case 0: // step by 5
                test_num += 5;
                return test_num;
            case 1: // step by 1, wraps after 6
                if(test_filte_num > 5){
                    test_filte_num = 0;
                }else{
                    test_filte_num++;
                }
                return (test_filte_num);
            case 2: // step by 50, wraps above 500
                test_filte_num += 50;
                if(test_filte_num > 500){
                    test_filte_num = 0;
                }
                return (test_filte_num);
        }
        return 0;
    }

    /**
     * Fetches the device list once and pauses the three-second poll until the answer. Any answer
     * or error restarts the poll at once and posts mDeviceListRunnable for one second later, which
     * continues the burst while the counter allows.
     */
    private void getDeviceListByButton(){


        // Language code as in updateDevice, except that types other than 0 to 4 keep the initial
        // "en".
        String language = "en";
        switch (AppPreference.getLanguageType())
        {
            case 0:
                language = "";
                break;
            case 1:
                language = "cn";
                break;
            case 2:
                language = "en";
                break;
            case 3:
                language = "nl";
                break;
            case 4:
                language = "jp";
                break;
        }
        // Removing the poll here keeps it from applying a list while this fetch is in flight; the
        // answer or the error posts it again.
        setConListHandler.removeCallbacks(setConListRunnable);
        Map<String,String> data=new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("api","devices");
            jsonObject.put("formaction","devices_get");
            jsonObject.put("type",AppPreference.getLoginType());
            jsonObject.put("email",AppPreference.getMail());
            jsonObject.put("phone",AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid",AppPreference.getOpenId());
            jsonObject.put("lang",language);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The request JSON is encrypted and sent as the form field "data".
        data.put("data", CryptUtils.encrypt(jsonObject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod. POST,
                "http://203.0.113.51/api/" ,
                data,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>()
                {
                    @Override
                    public void onRequestResponse(JSONObject response)
                    {
                        if(response!=null)
                            if(response.optString("status").equals("success"))
                            {
                                // Only an accepted answer is decrypted and passed to
                                // SortJSONDataUtils.sortData. The poll posted below then reads
                                // ListReference again.
                                if(response.optString("code").equals("0000"))
                                {
                                    String temp = response.optString("data");
                                    String data = CryptUtils.decrypt(temp);
                                    SortJSONDataUtils.sortData(data);
                                }else if (response.optString("code").equals("0001")) {

                                }
                            }
                        // Both answer paths restart the poll at once and schedule the next step of
                        // the burst.
                        setConListHandler.post(setConListRunnable);
                        mDeviceListHandler.postDelayed(mDeviceListRunnable,GET_DEVICE_FROM_SERVER_PERIOD_IMMEDIATE);
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener()
                {
                    @Override
                    public void onRequestError(int errorCode, byte[] errorResponse)
                    {
                        setConListHandler.post(setConListRunnable);
                        mDeviceListHandler.postDelayed(mDeviceListRunnable,GET_DEVICE_FROM_SERVER_PERIOD_IMMEDIATE);
                    }
                });
        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * The PM types use the alternate meter images when the PM2.5 color preference is 2; every
     * other case uses the regular set. isNowNasaColor records which set is in place.
     */
    private void checkScalePic(){
        if(AppPreference.getPM2_5ThemeColorType() == 2){
            if(checkShowType==CHECK_TYPE_PM25 || checkShowType==CHECK_TYPE_PM1){
                isNowNasaColor = true;
                m01View.setImageResource(R.drawable.prirotor_meter01_nasa);
                m02View.setImageResource(R.drawable.prirotor_meter02_nasa);
                m03View.setImageResource(R.drawable.prirotor_meter03_nasa);
                m04View.setImageResource(R.drawable.prirotor_meter04_nasa);
                m05View.setImageResource(R.drawable.prirotor_meter05_nasa);
                m06View.setImageResource(R.drawable.prirotor_meter06_nasa);
                m07View.setImageResource(R.drawable.prirotor_meter07_nasa);
                m08View.setImageResource(R.drawable.prirotor_meter08_nasa);
                m09View.setImageResource(R.drawable.prirotor_meter09_nasa);
                m10View.setImageResource(R.drawable.prirotor_meter10_nasa);
                m11View.setImageResource(R.drawable.prirotor_meter11_nasa);
            }else{
                isNowNasaColor = false;
                m01View.setImageResource(R.drawable.prirotor_meter01);
                m02View.setImageResource(R.drawable.prirotor_meter02);
                m03View.setImageResource(R.drawable.prirotor_meter03);
                m04View.setImageResource(R.drawable.prirotor_meter04);
                m05View.setImageResource(R.drawable.prirotor_meter05);
                m06View.setImageResource(R.drawable.prirotor_meter06);
                m07View.setImageResource(R.drawable.prirotor_meter07);
                m08View.setImageResource(R.drawable.prirotor_meter08);
                m09View.setImageResource(R.drawable.prirotor_meter09);
                m10View.setImageResource(R.drawable.prirotor_meter10);
                m11View.setImageResource(R.drawable.prirotor_meter11);
            }
        }else{
            isNowNasaColor = false;
            m01View.setImageResource(R.drawable.prirotor_meter01);
            m02View.setImageResource(R.drawable.prirotor_meter02);
            m03View.setImageResource(R.drawable.prirotor_meter03);
            m04View.setImageResource(R.drawable.prirotor_meter04);
            m05View.setImageResource(R.drawable.prirotor_meter05);
            m06View.setImageResource(R.drawable.prirotor_meter06);
            m07View.setImageResource(R.drawable.prirotor_meter07);
            m08View.setImageResource(R.drawable.prirotor_meter08);
            m09View.setImageResource(R.drawable.prirotor_meter09);
            m10View.setImageResource(R.drawable.prirotor_meter10);
            m11View.setImageResource(R.drawable.prirotor_meter11);
        }
    }

    /**
     * Entries with permission 2 get grey icons and rings; all others get white ones.
     */
    private void changeButtonColor(){
        if(mContentSDAdapter.isNoReadable(spinner_p)){
            int color = getResources().getColor(R.color.black54);
            mSwitchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mAutoIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSleepIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mRotateImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSwitchImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mAutoImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mSleepImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
            mSpeedImageView.setImageResource(R.drawable.shape_oval_stroke_gray);
        }else{
            int color = getResources().getColor(R.color.white);

            mSwitchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mAutoIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSleepIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mRotateImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSwitchImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mAutoImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mSleepImageView.setImageResource(R.drawable.shape_oval_stroke_white);
            mSpeedImageView.setImageResource(R.drawable.shape_oval_stroke_white);
        }
    }

    // Looks up the wind amount for the device's speed code under the chosen wind speed type;
    // codes ending in "00" and unknown codes give 0.
    public int getValueForWindAmount(int position){
        // Only wind speed types 1 and 2 have tables. In each table, the code's first digit picks a
        // group, and its last two digits, 01 to 10, step the airflow down within that group. Type
        // 1 "301" gives 158 and type 2 "301" gives 93; type 0 and unknown types always give 0.
        switch(AppPreference.getWindSpeedType()){
            default:
            case 0:{
                return 0;
            }
            case 1:{
                switch(mContentSDAdapter.getCFMOrfer(position)){
                    case "101": return 66;
                    case "102": return 63;
                    case "103": return 59;
                    case "104": return 56;
                    case "105": return 53;
                    case "106": return 49;
                    case "107": return 46;
                    case "108": return 42;
                    case "109": return 39;
                    case "110": return 36;

                    case "201": return 112;
                    case "202": return 106;
                    case "203": return 101;
                    case "204": return 95;
                    case "205": return 89;
                    case "206": return 84;
                    case "207": return 78;
                    case "208": return 72;
                    case "209": return 67;
                    case "210": return 61;

                    case "301": return 158;
                    case "302": return 151;
                    case "303": return 143;
                    case "304": return 136;
                    case "305": return 129;
                    case "306": return 121;
                    case "307": return 114;
                    case "308": return 106;
                    case "309": return 99;
                    case "310": return 92;

                    case "401": return 221;
                    case "402": return 212;
                    case "403": return 203;
                    case "404": return 194;
                    case "405": return 185;
                    case "406": return 177;
                    case "407": return 168;
                    case "408": return 159;
                    case "409": return 150;
                    case "410": return 141;

                    case "501": return 292;
                    case "502": return 282;
                    case "503": return 272;
                    case "504": return 262;
                    case "505": return 252;
                    case "506": return 242;
                    case "507": return 232;
                    case "508": return 222;
                    case "509": return 212;
                    case "510": return 202;

                }
                break;
            }
            case 2:{
                switch(mContentSDAdapter.getCFMOrfer(position)){
                    case "101": return 39;
                    case "102": return 37;
                    case "103": return 35;
                    case "104": return 33;
                    case "105": return 31;
                    case "106": return 29;
                    case "107": return 27;
                    case "108": return 25;
                    case "109": return 23;
                    case "110": return 21;

                    case "201": return 66;
                    case "202": return 63;
                    case "203": return 59;
                    case "204": return 56;
                    case "205": return 53;
                    case "206": return 49;
                    case "207": return 46;
                    case "208": return 43;
                    case "209": return 39;
                    case "210": return 36;

                    case "301": return 93;
                    case "302": return 89;
                    case "303": return 84;
                    case "304": return 80;
                    case "305": return 76;
                    case "306": return 71;
                    case "307": return 67;
                    case "308": return 63;
                    case "309": return 58;
                    case "310": return 54;

                    case "401": return 130;
                    case "402": return 125;
                    case "403": return 120;
                    case "404": return 114;
                    case "405": return 109;
                    case "406": return 104;
                    case "407": return 99;
                    case "408": return 93;
                    case "409": return 88;
                    case "410": return 83;

                    case "501": return 172;
                    case "502": return 166;
                    case "503": return 160;
                    case "504": return 154;
                    case "505": return 148;
                    case "506": return 143;
                    case "507": return 137;
                    case "508": return 131;
                    case "509": return 125;
                    case "510": return 119;

                }
            }

        }
        return 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context in the saved locale before resources load. An empty saved value keeps
        // the system locale. A non-empty value must contain an underscore, such as "en_US", since
        // both parts of the split are read.
        String str = AppPreference.getLanguage();
        if (!str.equals("")) {
            String[] list = str.split("_");
            // API 26 and up use ContextWrapperUtils.wrap. Older versions also set the process
            // default locale and build a configuration context, or below API 17 update the
            // resources in place.
            if (Build.VERSION.SDK_INT >= 26) {
                super.attachBaseContext(ContextWrapperUtils.wrap(base, new Locale(list[0], list[1])));
            } else {
                Locale locale = new Locale(list[0], list[1]);
                Configuration configuration = new Configuration(base.getResources().getConfiguration());
                Locale.setDefault(locale);
                configuration.setLocale(locale);

                if (Build.VERSION.SDK_INT >= 17) {
                    base = base.createConfigurationContext(configuration);
                } else {
                    base.getResources().updateConfiguration(configuration, base.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(base);
            }
        } else {
            super.attachBaseContext(base);
        }
    }

    // Maps the device's filter code ("x00".."x10") to a filter category (0..5).
    public int getValueForFilter(final int position) {
        String str = this.mContentSDAdapter.getCFMOrfer(position);
        char c = 65535;
        // The hash switch narrows the code and equals confirms it, setting c to an intermediate
        // number; the second switch then groups those numbers. "000" and unknown codes leave c at
        // 0 or 65535, and both give 0.
        switch (str.hashCode()) {
            case 47664:
                if (str.equals("000")) {
                    c = 0;
                    break;
                }
                break;
            case 48656:
                if (str.equals("110")) {
                    c = 52;
                    break;
                }
                break;
            case 49617:
                if (str.equals("210")) {
                    c = 53;
                    break;
                }
                break;
            case 50578:
                if (str.equals("310")) {
                    c = 54;
                    break;
                }
                break;
            case 51539:
                if (str.equals("410")) {
                    c = 55;
                    break;
                }
                break;
            case 52500:
                if (str.equals("510")) {
                    c = 56;
                    break;
                }
                break;
            case 48625:
                if (str.equals("100")) {
                    c = 2;
                    break;
                }
                break;
            case 48626:
                if (str.equals("101")) {
                    c = 7;
                    break;
                }
                break;
            case 48627:
                if (str.equals("102")) {
                    c = 8;
                    break;
                }
                break;
            case 48628:
                if (str.equals("103")) {
                    c = 9;
                    break;
                }
                break;
            case 48629:
                if (str.equals("104")) {
                    c = 10;
                    break;
                }
                break;
            case 48630:
                if (str.equals("105")) {
                    c = 11;
                    break;
                }
                break;
            case 48631:
                if (str.equals("106")) {
                    c = 32;
                    break;
                }
                break;
            case 48632:
                if (str.equals("107")) {
                    c = 33;
                    break;
                }
                break;
            case 48633:
                if (str.equals("108")) {
                    c = 42;
                    break;
                }
                break;
            case 48634:
                if (str.equals("109")) {
                    c = 43;
                    break;
                }
                break;
            case 49586:
                if (str.equals("200")) {
                    c = 3;
                    break;
                }
                break;
            case 49587:
                if (str.equals("201")) {
                    c = 12;
                    break;
                }
                break;
            case 49588:
                if (str.equals("202")) {
                    c = 13;
                    break;
                }
                break;
            case 49589:
                if (str.equals("203")) {
                    c = 14;
                    break;
                }
                break;
            case 49590:
                if (str.equals("204")) {
                    c = 15;
                    break;
                }
                break;
            case 49591:
                if (str.equals("205")) {
                    c = 16;
                    break;
                }
                break;
            case 49592:
                if (str.equals("206")) {
                    c = 34;
                    break;
                }
                break;
            case 49593:
                if (str.equals("207")) {
                    c = 35;
                    break;
                }
                break;
            case 49594:
                if (str.equals("208")) {
                    c = 44;
                    break;
                }
                break;
            case 49595:
                if (str.equals("209")) {
                    c = 45;
                    break;
                }
                break;
            case 50547:
                if (str.equals("300")) {
                    c = 4;
                    break;
                }
                break;
            case 50548:
                if (str.equals("301")) {
                    c = 17;
                    break;
                }
                break;
            case 50549:
                if (str.equals("302")) {
                    c = 18;
                    break;
                }
                break;
            case 50550:
                if (str.equals("303")) {
                    c = 19;
                    break;
                }
                break;
            case 50551:
                if (str.equals("304")) {
                    c = 20;
                    break;
                }
                break;
            case 50552:
                if (str.equals("305")) {
                    c = 21;
                    break;
                }
                break;
            case 50553:
                if (str.equals("306")) {
                    c = 36;
                    break;
                }
                break;
            case 50554:
                if (str.equals("307")) {
                    c = 37;
                    break;
                }
                break;
            case 50555:
                if (str.equals("308")) {
                    c = 46;
                    break;
                }
                break;
            case 50556:
                if (str.equals("309")) {
                    c = 47;
                    break;
                }
                break;
            case 51508:
                if (str.equals("400")) {
                    c = 5;
                    break;
                }
                break;
            case 51509:
                if (str.equals("401")) {
                    c = 22;
                    break;
                }
                break;
            case 51510:
                if (str.equals("402")) {
                    c = 23;
                    break;
                }
                break;
            case 51511:
                if (str.equals("403")) {
                    c = 24;
                    break;
                }
                break;
            case 51512:
                if (str.equals("404")) {
                    c = 25;
                    break;
                }
                break;
            case 51513:
                if (str.equals("405")) {
                    c = 26;
                    break;
                }
                break;
            case 51514:
                if (str.equals("406")) {
                    c = 38;
                    break;
                }
                break;
            case 51515:
                if (str.equals("407")) {
                    c = 39;
                    break;
                }
                break;
            case 51516:
                if (str.equals("408")) {
                    c = 48;
                    break;
                }
                break;
            case 51517:
                if (str.equals("409")) {
                    c = 49;
                    break;
                }
                break;
            case 52469:
                if (str.equals("500")) {
                    c = 6;
                    break;
                }
                break;
            case 52470:
                if (str.equals("501")) {
                    c = 27;
                    break;
                }
                break;
            case 52471:
                if (str.equals("502")) {
                    c = 28;
                    break;
                }
                break;
            case 52472:
                if (str.equals("503")) {
                    c = 29;
                    break;
                }
                break;
            case 52473:
                if (str.equals("504")) {
                    c = 30;
                    break;
                }
                break;
            case 52474:
                if (str.equals("505")) {
                    c = 31;
                    break;
                }
                break;
            case 52475:
                if (str.equals("506")) {
                    c = 40;
                    break;
                }
                break;
            case 52476:
                if (str.equals("507")) {
                    c = 41;
                    break;
                }
                break;
            case 52477:
                if (str.equals("508")) {
                    c = 50;
                    break;
                }
                break;
            case 52478:
                if (str.equals("509")) {
                    c = 51;
                    break;
                }
                break;
        }
        // With x the first digit, 1 to 5: the x00 codes give 1, x01 to x05 give 2, x06 and x07
        // give 3, x08 and x09 give 4, and x10 gives 5. For example "207" sets c to 35 and returns
        // 3.
        switch (c) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return 2;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                return 3;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return 4;
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                return 5;
            default:
                return 0;
        }
    }

    // Converts a reading to the dashboard needle angle, piecewise over the gauge's segments.
    private float getDashBoardToAngle(int value) {
        // Eleven bands of 84/11 = 7.636 degrees cover -42 to 42, each with its own range of
        // readings, and above 150 the needle goes to 43. A reading of 30 lies in the band above
        // 23: (7 / 13) * 7.636 + 15.27 = 19.38, truncated to 19, so -23 degrees.
        if (value > 150) {
            return 43;
        }
        if (value > 99) {
            // 100 gives 76.5, truncated to 76, so 34 degrees, which is moved to 35.
            int angle = (int) (((value - 99) / 52.0f) * 7.6363635f + 76.36364f) - 42;
            if (angle != 34) {
                return angle;
            }
            return angle + 1;
        } else if (value > 70) {
            // 80 gives 71.3, so 29 degrees. In this band a result of 26 becomes 27 and 34 becomes
            // 33.
            int angle = (int) (((value - 70) / 30.0f) * 7.6363635f + 68.72727f) - 42;
            if (angle == 26) {
                angle++;
            }
            if (angle != 34) {
                return angle;
            }
            return angle - 1;
        } else if (value > 64) {
            return (int) (((value - 64) / 7.0f) * 7.6363635f + 61.090908f) - 42;
        } else {
            if (value > 58) {
                return (int) (((value - 58) / 7.0f) * 7.6363635f + 53.454544f) - 42;
            }
            if (value > 53) {
                return (int) (((value - 53) / 6.0f) * 7.6363635f + 45.81818f) - 42;
            }
            if (value > 47) {
                return (int) (((value - 47) / 7.0f) * 7.6363635f + 38.18182f) - 42;
            }
            if (value > 41) {
                return (int) (((value - 41) / 7.0f) * 7.6363635f + 30.545454f) - 42;
            }
            if (value > 35) {
                return (int) (((value - 35) / 7.0f) * 7.6363635f + 22.90909f) - 42;
            }
            if (value > 23) {
                return (int) (((value - 23) / 13.0f) * 7.6363635f + 15.272727f) - 42;
            }
            if (value > 10) {
                return (int) (((value - 10) / 14.0f) * 7.6363635f + 7.6363635f) - 42;
            }
            if (value > 0) {
                // Readings 1 to 10: a reading of 5 gives 3.47, so -39 degrees; 0 and below stay at
                // -42.
                return (int) ((value / 11.0f) * 7.6363635f) - 42;
            }
            return -42.0f;
        }
    }

    // Converts a CO2 reading to the dashboard needle angle.
    private float getDashBoardToAngleByCO2(int value) {
        // The same band layout for CO2, but above 8000 the needle goes to 49, past the 43 where
        // the other scales stop. A reading of 900 gives -25 degrees and 7500 gives 38.
        if (value > 8000) {
            return 49;
        }
        if (value > 7000) {
            int angle = (int) (((value - 7000) / 1001.0f) * 7.6363635f + 76.36364f) - 42;
            if (angle == 34) {
                return angle + 1;
            }
            return angle;
        } else if (value > 6000) {
            int angle = (int) (((value - 6000) / 1001.0f) * 7.6363635f + 68.72727f) - 42;
            if (angle == 34) {
                return angle + 1;
            }
            return angle;
        } else if (value > 5000) {
            return ((int) ((((value - 5000) / 1001.0f) * 7.6363635f) + 61.090908f)) - 42;
        } else if (value > 4166) {
            return ((int) ((((value - 4166) / 835.0f) * 7.6363635f) + 53.454544f)) - 42;
        } else {
            if (value > 3333) {
                return ((int) ((((value - 3333) / 834.0f) * 7.6363635f) + 45.81818f)) - 42;
            } else if (value > 2500) {
                return ((int) ((((value - 2500) / 834.0f) * 7.6363635f) + 38.18182f)) - 42;
            } else {
                if (value > 1500) {
                    return ((int) ((((value - 1500) / 1001.0f) * 7.6363635f) + 30.545454f)) - 42;
                }
                if (value > 1000) {
                    return ((int) ((((value - 1000) / 501.0f) * 7.6363635f) + 22.90909f)) - 42;
                }
                if (value > 850) {
                    return ((int) ((((value - 850) / 151.0f) * 7.6363635f) + 15.272727f)) - 42;
                }
                if (value > 650) {
                    return ((int) ((((value - 650) / 201.0f) * 7.6363635f) + 7.6363635f)) - 42;
                }
                if (value > -1) {
                    return ((int) ((value / 651.0f) * 7.6363635f)) - 42;
                }
                return -42.0f;
            }
        }
    }

    // Converts an air quality index reading to the dashboard needle angle.
    private float getDashBoardToAngleByIAQ(int value) {
        // Builds the angle from stacked bands. For readings up to 500, the highest band the
        // reading exceeds adds its partial value, and every lower band then adds a full 14. Above
        // 500, every band adds 14, giving 84 + 1 - 42 = 43. A reading of 200 gives 1 + 0.2333 * 40
        // = 10.33, plus 14 and 14, which is 38.33, so -3.67 degrees; a reading of 50 gives 0.14 *
        // 50 = 7, so -35.
        float f;
        if (value > 500) {
            f = 1.0f;
        } else {
            f = 0.0f;
        }
        if (value > 320) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += (value - 320) * 0.07777778f;
            }
        }
        if (value > 250) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + ((value - 250) * 0.2f);
            }
        }
        if (value > 220) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.46666667f * (value - 220));
            }
        }
        if (value > 160) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.23333333f * (value - 160));
            }
        }
        if (value > 100) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.23333333f * (value - 100));
            }
        }
        if (value > -1) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 0.14f * value;
            }
        }
        return f + -42.0f;
    }

    // Collects the names of readings that could not be fetched and shows them in one toast.
    class Detection {
        String DetectionErr = "";
        /**
         * There is one flag per type 1..7, at index type - 1. Only index 6 is read, in showAllErr.
         */
        boolean[] errFlags = new boolean[7];

        /**
         * Each type appends its fixed label and a newline and sets its flag. Type 7 replaces the
         * whole text with a single label, and unknown types are ignored.
         */
        private void addErr(int type) {
            switch (type) {
                case 1:
                    this.DetectionErr += "溫度\n";
                    this.errFlags[0] = true;
                    return;
                case 2:
                    this.DetectionErr += "濕度\n";
                    this.errFlags[1] = true;
                    return;
                case 3:
                    this.DetectionErr += "濾網\n";
                    this.errFlags[2] = true;
                    return;
                case 4:
                    this.DetectionErr += "電量\n";
                    this.errFlags[3] = true;
                    return;
                case 5:
                    this.DetectionErr += "狐狸狀態\n";
                    this.errFlags[4] = true;
                    return;
                case 6:
                    this.DetectionErr += "HCHO\n";
                    this.errFlags[5] = true;
                    return;
                case 7:
                    this.DetectionErr = "伺服器取得錯誤";
                    this.errFlags[6] = true;
                    return;
                default:
                    return;
            }
        }

        /**
         * With flag 7 set, the text is shown as stored; otherwise a header is put in front and the
         * last newline is removed. The state is cleared whether or not anything was shown.
         */
        private void showAllErr() {
            if (!TextUtils.isEmpty(this.DetectionErr)) {
                if (this.errFlags[6]) {
                    this.DetectionErr = this.DetectionErr;
                } else {
                    this.DetectionErr = "無法取得以下資料\n" + this.DetectionErr;
                    this.DetectionErr = this.DetectionErr.substring(0, this.DetectionErr.length() - 1);
                }
                Toast.makeText(ContentActivity.this, this.DetectionErr, Toast.LENGTH_LONG).show();
            }
            Cleared();
        }

        private void Cleared() {
            this.DetectionErr = "";
            this.errFlags = new boolean[7];
        }
    }

    /**
     * Spinner adapter over the device JSON array. Its getters read the fields of one entry, mostly
     * inside its device_air_data object, and fall back to defaults for absent fields. Every getter
     * that opens device_air_data needs that object to be present.
     */
    public class SelectDeviceAdapter extends BaseAdapter implements ListAdapter{

        private final Activity activity;
        private JSONArray mContentsJsonArray;

        public SelectDeviceAdapter(Activity activity, JSONArray data) {
            this.activity = activity;
            this.mContentsJsonArray = data;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The drop-down row is drawn in the theme text color and the closed spinner in white.
            // Both show share_device_name instead of device_name when permission is not 0.
            if(convertView==null){
                if (AppPreference.getDisplay() > 300){
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item, parent, false);
                }else{
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item_lower_300, parent, false);
                }

            }

            TextView deviceNameTextView = convertView.findViewById(R.id.text_name);
            String deviceName = "default";
            try {
                // The lookups use getJSONObject, so a bad position is caught and a recycled row
                // keeps its previous text.
                deviceName = mContentsJsonArray.getJSONObject(position).optInt("permission", 0) == 0 ? mContentsJsonArray.getJSONObject(position).optString("device_name", deviceName) : mContentsJsonArray.getJSONObject(position).optString("share_device_name", deviceName);
                deviceNameTextView.setText(deviceName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            deviceNameTextView.setTextColor(textColor);

            return convertView;
        }

        @Override
        public int getCount() {
            // A null array counts as empty.
            return mContentsJsonArray == null ? 0 : mContentsJsonArray.length();
        }


        @Override
        public JSONObject getItem(int position) {
            if (mContentsJsonArray == null) return null;
            return mContentsJsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the entry's id field, not device_id.
            return getItem(position).optLong("id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                if (AppPreference.getDisplay() > 300){
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item, parent, false);
                }else{
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item_lower_300, parent, false);
                }
            }

            TextView deviceNameTextView = convertView.findViewById(R.id.text_name);
            String deviceName = getItem(position).optInt("permission", 0) == 0 ?
                    getItem(position).optString("device_name", "default") :
                    getItem(position).optString("share_device_name", "default");
            deviceNameTextView.setText(deviceName);

            deviceNameTextView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

            return convertView;
        }

        public long getDeviceId(int position) {

            return getItem(position).optLong("device_id");
        }



        public int getPM25(int position) {
            // PM readings default to -1 when the field is missing.
            return getItem(position).optJSONObject("device_air_data").optInt("pm2_5", -1);
        }

        public int getPM1(int position) {
            return getItem(position).optJSONObject("device_air_data").optInt("pm1_0", -1);
        }

        public String getVOC(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("bosch680_vocavg", "0");
        }

        public String getCO2(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("co2", "0");
        }

        public String getPress(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("bosch680_pressavg", "0");
        }

        public String getTemp(int position) {
            // Missing temperature and humidity read as "0", so only an explicit empty or "null"
            // value counts as missing in updateContentValue.
            return getItem(position).optJSONObject("device_air_data").optString("temp", "0");
        }


        public String getWet(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("wet", "0");

        }

        public int getCFM(int position) {
            return getItem(position).optJSONObject("device_air_data").optInt("cfm", 0);
        }

        public String getWatt(int position) {
            // Negative watt readings show as 0.0, and others with one decimal in the default
            // locale: -3.2 gives 0.0 and 12.345 gives 12.3.
            float watt = Float.valueOf(getItem(position).optJSONObject("device_air_data").optString("w", "0.0"));
            return String.format("%.1f", watt < 0.0f ? 0.0f : watt);
        }

        public int getEnable(int position) {
            return getItem(position).optInt("enable");
        }

        public int getAuto(int position) {
            return getItem(position).optInt("auto");
        }

        public int getSleep(int position) {
            return getItem(position).optInt("sleep");
        }

        public int getRotateSpeed(int position) {
            JSONObject json = getItem(position);
            // A speed of 0 or below, or a missing dac, becomes 1.
            return json.optJSONObject("device_air_data").optInt("dac") > 0 ? json.optJSONObject("device_air_data").optInt("dac") : 1;
        }

        public boolean getSleepTimeOpen(int position) {
            return getItem(position).optInt("sleep_time", 0) != 0;
        }

        public String getSleepStartTime(int position) {
            // An empty start time becomes "24", which the caller adds to midnight as milliseconds.
            String time = getItem(position).optString("sleep_stime");
            if (TextUtils.isEmpty(time))
                time = "24";
            return time;
        }

        public String getSleepEndTime(int position) {
            String time = getItem(position).optString("sleep_etime");
            if (TextUtils.isEmpty(time))
                time = "24";
            return time;
        }

        public String getHCHO(int position) {
            JSONObject json = getItem(position);
            Float hcho = 0.0f;
            try {
                // A non-numeric hcho value is logged and returned as "0.0".
                hcho = Float.valueOf(json.optJSONObject("device_air_data").optString("hcho",
                        "0"));
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException on getHCHO");
            }
            return String.valueOf(hcho);
        }

        public String getDeviceIP(int position) {
            return getItem(position).optString("device_ip");
        }

        public String getDeviceType(int position) {
            return getItem(position).optString("device_type", "");
        }

        public String getModel(int position) {
            // A missing model reads as W, which getUnusual treats as unusual.
            return getItem(position).optJSONObject("device_air_data").optString("model", "W");
        }


        public String getMachineTime(int position) {
            // Returns "fail" when the position has no entry, and "1" when modifytime is missing.
            String machineTimes = "";
            if (getItem(position) != null){
                machineTimes = getItem(position).optJSONObject("device_air_data").optString("modifytime", "1");
            }else machineTimes = "fail";

            return machineTimes;
        }

        public boolean isNoReadable(int position) {
            // Permission 2 marks the entry for greyed controls in changeButtonColor.
            return getItem(position).optInt("permission") == 2;
        }

        /**
         * The passed array itself loses the filtered entries and becomes the adapter's data, so
         * the caller's reference sees the same shortened list.
         */
        public void swapJsonArray(JSONArray jsonArray) {
            mContentsJsonArray = detectJSonArray(jsonArray);
            notifyDataSetChanged();
        }

        // Drops entries that are trashed or have status 2
        private JSONArray detectJSonArray(JSONArray jsonArray){
            // After a removal the index steps back, so the entry that moved into this slot is
            // checked too. With entries A, B and C where B is trashed, C moves to index 1 and is
            // still examined.
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject device = jsonArray.optJSONObject(i);
                if(device.optInt("trash", -1) == 1 || device.optInt("status", -1) == 2){
                    jsonArray.remove(i);
                    i--;
                }

            }
            return jsonArray;
        }

        public String getCFMOrfer(int position) {
            // Defaults to "000", which gives filter category 0 and no airflow.
            return getItem(position).optJSONObject("device_air_data").optString("cfm_order", "000");
        }

        /**
         * Returns the first position whose device_id matches, or -1.
         */
        public int getDevicePos(long deviceId){
            int pos = -1;
            for (int i = 0; i < mContentsJsonArray.length(); i++) {
                if(mContentsJsonArray.optJSONObject(i).optLong("device_id") == deviceId){
                    pos = i;
                    break;
                }
            }
            return pos;
        }
    }

    /**
     * Needle rotation that also switches the gauge segment images on every frame. RotateAnimation
     * keeps its pivot fields private, so the pivot settings are stored here as well and resolved
     * in initialize.
     */
    public class CustomRotateAnimation extends RotateAnimation {

        private int mPivotXType;
        private int mPivotYType;
        private float mPivotXValue;
        private float mPivotYValue;

        private float mPivotX;
        private float mPivotY;

        private float mFromDegrees;
        private float mToDegrees;

        public CustomRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
            mPivotXType = ABSOLUTE;
            mPivotYType = ABSOLUTE;
            mPivotXValue = 0.0f;
            mPivotYValue = 0.0f;

            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mPivotXType = pivotXType;
            mPivotYType = pivotYType;
            mPivotXValue = pivotXValue;
            mPivotYValue = pivotYValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // The angle is interpolated as in RotateAnimation, so the frame code can compare the
            // drawn angle with the band limits.
            float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
            float scale = getScaleFactor();
            // A pivot resolved to (0, 0) rotates about the view's origin. The needle uses 0.5 of
            // its own size, which initialize resolves to pixels: 100 and 100 for a 200 px square
            // view.
            if (mPivotX == 0.0f && mPivotY == 0.0f) {
                t.getMatrix().setRotate(degrees);
            } else {
                t.getMatrix().setRotate(degrees, mPivotX * scale, mPivotY * scale);
            }


            // Shows the gauge segment images that match the current rotation angle
            switch (checkShowType) {
                case CHECK_TYPE_PM25:
                case CHECK_TYPE_PM1:
                    // PM and CO2 scales: while the device is disconnected or unusual, only m00View
                    // shows. Otherwise each band the drawn angle falls in shows its own image and
                    // hides the next one up. A frame-by-frame sweep upward therefore lights the
                    // bands in order, and a sweep downward turns them off as it passes.
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01View.setVisibility(View.GONE);
                    } else {
                        m00View.setVisibility(View.GONE);
                        m01View.setVisibility(View.VISIBLE);
                        if (-35.0f >= degrees) {
                            m02View.setVisibility(View.GONE);
                        } else if (-27.0f > degrees && degrees >= -35.0f) {
                            m02View.setVisibility(View.VISIBLE);
                            m03View.setVisibility(View.GONE);
                        } else if (-18.0f > degrees && degrees >= -27.0f) {
                            m03View.setVisibility(View.VISIBLE);
                            m04View.setVisibility(View.GONE);
                        } else if (-11.0f > degrees && degrees >= -18.0f) {
                            m04View.setVisibility(View.VISIBLE);
                            m05View.setVisibility(View.GONE);
                        } else if (-3.0f > degrees && degrees >= -11.0f) {
                            m05View.setVisibility(View.VISIBLE);
                            m06View.setVisibility(View.GONE);
                        } else if (4.0f > degrees && degrees >= -3.0f) {
                            m06View.setVisibility(View.VISIBLE);
                            m07View.setVisibility(View.GONE);
                        } else if (11.0f > degrees && degrees >= 4.0f) {
                            m07View.setVisibility(View.VISIBLE);
                            m08View.setVisibility(View.GONE);
                        } else if (19.0f > degrees && degrees >= 11.0f) {
                            m08View.setVisibility(View.VISIBLE);
                            m09View.setVisibility(View.GONE);
                        } else if (26.0f > degrees && degrees >= 19.0f) {
                            m09View.setVisibility(View.VISIBLE);
                            m10View.setVisibility(View.GONE);
                        } else if (34.0f > degrees && degrees >= 26.0f) {
                            m10View.setVisibility(View.VISIBLE);
                            m11View.setVisibility(View.GONE);
                        } else if (degrees >= 34.0f) {
                            m11View.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case CHECK_TYPE_IAQ:
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01IAQView.setVisibility(View.GONE);
                    } else {

                        // Air quality scale: each band shows its own image and hides the one below
                        // it, and m00View is hidden only in the lowest band.
                        if (degrees <= -28.0f) {
                            m00View.setVisibility(View.GONE);
                            m01IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > -28.0f) && (degrees <= -13.0f)) {
                            m01IAQView.setVisibility(View.GONE);
                            m02IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > -13.0f) && (degrees <= 1.0f)) {
                            m02IAQView.setVisibility(View.GONE);
                            m03IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > 1.0f) && (degrees <= 15.0f)) {
                            m03IAQView.setVisibility(View.GONE);
                            m04IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > 15.0f) && (degrees <= 29.0f)) {
                            m04IAQView.setVisibility(View.GONE);
                            m05IAQView.setVisibility(View.VISIBLE);
                        }else if(degrees > 29.0f && degrees <= 43.0f){
                            m05IAQView.setVisibility(View.GONE);
                            m06IAQView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case CHECK_TYPE_CO2:
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01View.setVisibility(View.GONE);
                    } else {
                        m00View.setVisibility(View.GONE);
                        m01View.setVisibility(View.VISIBLE);
                        if (-35.0f >= degrees) {
                            m02View.setVisibility(View.GONE);
                        } else if (-27.0f > degrees && degrees >= -35.0f) {
                            m02View.setVisibility(View.VISIBLE);
                            m03View.setVisibility(View.GONE);
                        } else if (-18.0f > degrees && degrees >= -27.0f) {
                            m03View.setVisibility(View.VISIBLE);
                            m04View.setVisibility(View.GONE);
                        } else if (-11.0f > degrees && degrees >= -18.0f) {
                            m04View.setVisibility(View.VISIBLE);
                            m05View.setVisibility(View.GONE);
                        } else if (-3.0f > degrees && degrees >= -11.0f) {
                            m05View.setVisibility(View.VISIBLE);
                            m06View.setVisibility(View.GONE);
                        } else if (4.0f > degrees && degrees >= -3.0f) {
                            m06View.setVisibility(View.VISIBLE);
                            m07View.setVisibility(View.GONE);
                        } else if (11.0f > degrees && degrees >= 4.0f) {
                            m07View.setVisibility(View.VISIBLE);
                            m08View.setVisibility(View.GONE);
                        } else if (19.0f > degrees && degrees >= 11.0f) {
                            m08View.setVisibility(View.VISIBLE);
                            m09View.setVisibility(View.GONE);
                        } else if (26.0f > degrees && degrees >= 19.0f) {
                            m09View.setVisibility(View.VISIBLE);
                            m10View.setVisibility(View.GONE);
                        } else if (34.0f > degrees && degrees >= 26.0f) {
                            m10View.setVisibility(View.VISIBLE);
                            m11View.setVisibility(View.GONE);
                        } else if (degrees >= 34.0f) {
                            m11View.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Resolves the stored pivot against the view and parent sizes, as RotateAnimation does
            // for its own fields.
            mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
            mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
        }
    }
}
