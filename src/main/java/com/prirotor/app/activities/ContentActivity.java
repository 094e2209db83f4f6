package com.prirotor.app.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.view.RangeSeekBar;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentActivity extends AppCompatActivity{
    private static final int RC_SETTING = 100;
    private static final int DEVICE_TYPE_ENABLE = 0;
    private static final int DEVICE_TYPE_AUTO =1;
    private static final int DEVICE_TYPE_SLEEP = 2;
    private static final int DEVICE_TYPE_MANUAL = 3;
    public static final String DEVICE_ID = "device_id";

    static int test_filte_num;
    static int test_num;

    private String TAG = "ContentActivity";
    Detection mDetection = new Detection();

    long mDeviceId;
    SelectDeviceAdapter mContentSDAdapter;
    View mDraw;
    View mWindMask;
    CustomRotateAnimation mStingAnimation;
    CustomRotateAnimation animation2;
    ValueAnimator animatorForValue;
    private final int CHECK_TYPE_PM25 =0;
    private final int CHECK_TYPE_PM1 =1;
    private final int CHECK_TYPE_IAQ =2;
    private final int CHECK_TYPE_CO2 =3;
    private final int CHECK_TYPE_ATMO =4;
    int checkShowType =CHECK_TYPE_PM25;
    int spinner_p= 0;
    ObjectAnimator fan_animator,fan_animatorin;  // 風扇動畫
    CountDownTimer cdt=null;
    View spaceForStingView;
    View SleepShowView;
    Spinner DeviceSpinner;
    ImageView mSwitchIcon,mSleepIcon,mMonsterIcon,mAutoIcon,mTempIcon,mHumidityIcon,mWattsIcon,mFilterIcon,mLeafMenu;
    ImageView mIconTop;
    TextView mAutoText,mSwitchText,mSleepText,mStatusView,mPm25text_L,mPm25text_L2,mPm25text_R,mIAQtext_R1,mIAQtext_R2, mCFM,mRotateText,mFilterError;

    private final int GET_DEVICE_FROM_SERVER_PERIOD_IMMEDIATE = 1000;
    private final int GET_DEVICE_FROM_SERVER_PERIOD = 3000;   //3s
    ImageView mSwitchImageView,mSleepImageView,mAutoImageView,mSpeedImageView,mWindValue,mDetailSpeed,mImage,mRotateImageView,effect1view,effect2view,effect3view,effect4view;
    private ImageView m00View,m01View,m02View,m03View,m04View,m05View,m06View,m07View,m08View,m09View,m10View,m11View,m01IAQView,m02IAQView,m03IAQView,m04IAQView,m05IAQView,m06IAQView;
    LinearLayout mSpeedLVLayout,mIAQLAyout_R,mPm25LAyout_L;
    FrameLayout mAutoLayout, mSwitchLayout,mSleepLayout, mSpeedLayout,degreePicLayout,degreeAtmoLayout;
    private FrameLayout mMonster, mDashboardLayout;
    TextView cfmTextView,tempTextView,humidityTextView,filterTextView,wattsTextView;
    RelativeLayout mStingLayout,mDetailBottomLayout,mDetailTopLayout,mMonsterLayout,valueCenterLayout;
    private ImageView mMonsterIconBack;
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
    private int textColor,textColorDark;

    public final int FAT_CFM_MAX=500;
    /**
     * Each CMH cap is its CFM cap converted at about 1.7 m³/h per CFM: 500 CFM gives 850, and 176
     * CFM gives about 299, rounded to 300.
     */
    public final int FAT_CMH_MAX = 850;
    public final int FLAT_CFM_MAX=176;
    public final int FLAT_CMH_MAX = 300;
    long slide = 0;

    TextView mPM2dot5TextView;

    float valueToCal,fromToCal;
    float fromAngle;
    float toAngle = 0.0F;

    Calendar mStart,mEnd;

    int mimage_width;
    LinearLayout mAtomShowLayout;
    TextView pm25SmallerView;

    SpannableString sHumidity, sTmp, sWatt;
    int tmpSpeedValue;

    int mSpeedValueInt = 1;
    int mPM2dot5Int = 1;
    float mHCHOFloat = 1.5F;
    int mPM1Int = 0;
    int vocInt = 0;
    int co2Int = 0;
    float atmoFloat = 0.0F;
    int isOpen = 0;
    int isAuto = 0;
    int isSleep = 0;

    boolean isUpdateAnimate = false;
    boolean isDoingAnimate = false;
    boolean isUpdateGet = true;
    boolean isDoingProcess = false;
    private String mDeviceIP = "";

    private final int UPDATE_TYPE_TIME = 1;
    private final int UPDATE_TYPE_CHANGE = 2;

    private boolean isOffTime;
    private boolean noWifi;

    boolean isNowNasaColor = false;

    private final int PARAM_TYPE_TEMP=1;
    private final int PARAM_TYPE_WET=2;
    private final int PARAM_TYPE_FITER=3;
    private final int PARAM_TYPE_WATT=4;
    private final int PARAM_TYPE_HCHO=6;

    int paramsInt;


    final Handler getDLFromS_Handler = new Handler();

    private IRestfulServiceProvider mRestfulServiceProvider;

    final Handler setConListHandler = new Handler();

    /**
     * The counter starts at the maximum, which leaves getDLFromS_Runnable idle until it is
     * lowered.
     */
    int mClickChangeCount = 5;
    private final int CLICK_COUNT_MAX = 5;

    List<Integer> rotate_speed_list = Arrays.asList(3000, 1500, 1000, 750, 600, 500, 428);

    // A horizontal swipe switches the shown measurement type
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float original_x;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    slide = System.currentTimeMillis();
                    original_x = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, slide changes from the press timestamp to the press duration in
                    // ms.
                    slide = System.currentTimeMillis() - slide;
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    // Swipe distance in pixels along x. For example, down at 400 and up at 250
                    // gives toLeft = 150, which is over 100, so it is a left swipe and calls
                    // doChangeShowType(true). Moves of 100 or less in either direction change
                    // nothing.
                    float toLeft = original_x - event.getX();
                    float toRight = event.getX() - original_x;
                    if (toLeft > 100.0F) {
                        doChangeShowType(true);
                    } else if (toRight > 100.0F) {
                        doChangeShowType(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the finger has drifted more than 50 px sideways, the ScrollView is
                    // stopped from taking the gesture as a vertical scroll. ACTION_UP hands
                    // control back to it.
                    if (Math.abs(original_x - event.getX()) > 50.0F) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, including ones the switch ignores, so the
            // touched view never passes touches on to its own click handling.
            return true;
        }
    };

    int showStatusPos = 0;
    private DisplayMetrics mContentMetrics = new DisplayMetrics();

    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.detail_top_layout) {
                // Tapping the top detail area scrolls the page to its bottom.
                scrollView.fullScroll(View.FOCUS_DOWN);
            } else if (id == R.id.icon_top) {
                finish();
            } else if (id == R.id.leaf_menu) {
                startOtherActivity();
            }
        }
    };

    View.OnClickListener mTabListener = view -> {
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
                // The white effect is the one tab that also calls checkRotate after the UI update.
                updateContentUIBefore(CONTENT_WHITE);
                checkRotate();
                break;
            default:
                break;
        }
    };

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
                default:
                    break;
            }
        }

        @Override
        public void onTakeOutChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser, boolean isTakeOut) {
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.content_button_click);
            boolean isModelM = mContentSDAdapter.getModel(spinner_p).equals("M");
            // For model "M", a command is sent only when the picked level differs from the current
            // speed. Other models send one on every take-out, even when the level is unchanged.
            if (isModelM ? tmpSpeedValue != mSpeedValueInt && isTakeOut : isTakeOut) {
                // Buttons are disabled before the manual-speed command is sent.
                ButtonEnabled(false);
                effect4view.startAnimation(animation);
                updateDevice(DEVICE_TYPE_MANUAL, tmpSpeedValue);
                MediaPlayer.create(getApplicationContext(), R.raw.beep_06).start();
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

    final Runnable setConListRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes before every check, so polling every 3 s continues even when the
            // list is missing or a process is running; only the removed-device branch stops it.
            setConListHandler.postDelayed(this, GET_DEVICE_FROM_SERVER_PERIOD);
            if (ListReference.getListData() != null) {
                if(isDoingProcess)
                    return;
                JSONArray devLists = null;
                try {
                    devLists = new JSONArray(ListReference.getListData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mContentSDAdapter.swapJsonArray(devLists);
                // spinner_p is the device's index in the adapter's current list. It is looked up
                // again after every swap, because the list order can change between polls.
                spinner_p = mContentSDAdapter.getDevicePos(mDeviceId);
                // A position of -1 means the list no longer holds mDeviceId. Polling is stopped
                // before the dialog is shown, so it appears once, and since it cannot be cancelled
                // the only way out is finishing the activity.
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
                    // The machine time must be a decimal long, or Long.parseLong throws
                    // NumberFormatException here.
                    ListReference.setLastMachineTime(Long.parseLong(mContentSDAdapter.getMachineTime(spinner_p)));
                    updateContentValue(spinner_p, UPDATE_TYPE_TIME);
                }
            }
        }
    };

    boolean notUpdateBar = false;
    private boolean isPause;
    public static final int CONTENT_WHITE = -1;
    /**
     * CONTENT_SWITCH through CONTENT_MANUAL use the same values, 0 to 3, as DEVICE_TYPE_ENABLE
     * through DEVICE_TYPE_MANUAL. CONTENT_WHITE is -1 and has no matching device type.
     */
    public static final int CONTENT_SWITCH = 0;
    public static final int CONTENT_AUTO = 1;
    public static final int CONTENT_SLEEP = 2;
    public static final int CONTENT_MANUAL = 3;
    private final boolean DASHBOARD_FIRST = true;
    private final boolean DASHBOARD_AFTER = false;

    final Runnable getDLFromS_Runnable = new Runnable() {
        @Override
        public void run() {
            // The counter starts at CLICK_COUNT_MAX, so this does nothing until other code lowers
            // it. Each run raises it by one and does not repost itself.
            if (mClickChangeCount < CLICK_COUNT_MAX) {
                mClickChangeCount++;
                getDeviceListByButton();
            }
        }
    };

    boolean isNoConnectByVal = false;
    boolean isNoConnectBySting = false;
    private final int TEST_PM25_STING = 0;
    private final int TEST_FILITER = 1;
    private final int TEST_IAQ_STING = 2;
}
