/*
 * Hosts the app's main screen: a single content container whose fragments are swapped by the
 * InteractiveActivity callbacks, plus a title bar, a loading overlay and a button that opens
 * OtherActivity. While it exists, a Handler loop posts a device-list POST every three seconds; the
 * reply is decrypted and passed to SortJSONDataUtils. A status field set through setAppRunStatus
 * decides how the back key behaves during the add-device flow. A local broadcast receiver,
 * registered only between onResume and onPause, turns "myFunction" intents into alert dialogs, and
 * attachBaseContext applies the saved language before any resources load.
 */
package com.prirotor.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.AddDeviceFragment;
import com.prirotor.app.fragment.ConfigWIFIChooseFragment;
import com.prirotor.app.fragment.ConfigWIFIConnectingFragment;
import com.prirotor.app.fragment.ConfigWIFIPasswordFragment;
import com.prirotor.app.fragment.ConfigWIFIStartFragment;
import com.prirotor.app.fragment.DetectFragment;
import com.prirotor.app.fragment.HomeFragment;
import com.prirotor.app.fragment.OtherFragment;
import com.prirotor.app.fragment.ShareFragment;
import com.prirotor.app.fragment.StepFragment;
import com.prirotor.app.utilities.ContextWrapperUtils;
import com.prirotor.app.utilities.CryptUtils;
import com.prirotor.app.utilities.SortJSONDataUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements InteractiveActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Values of activity_status; setAppRunStatus can store any int, and onBackPressed treats
     * anything other than 1 or 2 like STATUS_NORMAL.
     */
    private final static int STATUS_NORMAL = 0;
    private final static int STATUS_ADD_DEVICE = 1;
    private static final int STATUS_ADD_DEVICE_SUCCESS = 2;
    TextView mTitleNameTextView;
    Toast mToast;
    FrameLayout mOtherLayout;
    FrameLayout mContentLayout;
    LinearLayout mProgressLayout;
    RelativeLayout mTitleLayout;
    /**
     * Request code that onRequestPermissionsResult matches to open the add-device fragment once
     * location access is granted.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 3;
    private IRestfulServiceProvider mRestfulServiceProvider;
    private static final String MESSAGE_ID = "message_id";
    private int activity_status = STATUS_NORMAL;
    /**
     * Delay in milliseconds between two device-list polls.
     */
    final int GET_SERVER_DATA_PERIOD = 3000;
    /**
     * Receives "myFunction" broadcasts only while the activity is resumed. The "task" extra picks
     * the dialog: 1 shows a single-button dialog, 2 shows a two-button dialog, and any other
     * value, including a missing extra (default 0), shows nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int task = intent.getIntExtra("task", 0);
            int casecode = intent.getIntExtra("type", 0);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            if (task == 1) {
                new AlertDialog.Builder(MainActivity.this).setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();

            } else if (task == 2) {
                new AlertDialog.Builder(MainActivity.this).setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }

                        })
                        .show();
            }


        }
    };
    /**
     * Self-rescheduling poll. The repost runs even when the fetch is skipped because
     * OtherFragment.isOpen is set, so the loop keeps ticking and resumes fetching on the first
     * tick after the flag clears.
     */
    final Runnable mDeviceListRunnable = new Runnable() {
        public void run() {
            if (!OtherFragment.isOpen) {
                getDeviceList();
            }
            mDeviceListHandler.postDelayed(this, GET_SERVER_DATA_PERIOD);// 每3秒取得一次裝置列表
        }
    };
    /**
     * Created on the thread that builds the activity, which is the main thread, so the runnable
     * and its network call start from there.
     */
    final Handler mDeviceListHandler = new Handler();

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen after super.onCreate but before setContentView, so the inflated
        // layout picks up the blue or pink style from the stored preference (1 means blue,
        // anything else pink).
        setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_main2);

        mRestfulServiceProvider = Application.getRestfulService();
        mTitleNameTextView = findViewById(R.id.view_title);
        mContentLayout = findViewById(R.id.content_view);
        mProgressLayout = findViewById(R.id.progress_layout);
        mTitleLayout = findViewById(R.id.title_show_layout);
        mOtherLayout = findViewById(R.id.other);
        mOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, OtherActivity.class);
                intent.putExtra("fromMainActivity", true);
                startOtherActivity();
            }
        });
        // Only a fresh start adds HomeFragment; after recreation the fragment manager restores the
        // fragment already in content_view.
        if (savedInstanceState == null) {
            fragmentHome();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A launch intent whose message_id is above 0 and whose "task" is 0 returns before the
            // polling loop is started, so that instance never fetches the device list.
            if (intent.getExtras() != null && intent.getExtras().getInt(MESSAGE_ID, 0) > 0) {
                int task = intent.getExtras().getInt("task");
                int caseCode = intent.getExtras().getInt("case");
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                if (task == 0) {
                    return;
                }
            }
        }
        // Starts polling at once; onDestroy removes the callback so the loop does not outlive the
        // activity.
        mDeviceListHandler.post(mDeviceListRunnable);

    }

    /**
     * Only the first fragment is added without a back-stack entry and committed synchronously, so
     * it becomes the root that the back key falls back to. Later calls replace it and push an
     * entry, so each screen can be popped back. Requesting a fragment of the same class as the
     * current one does nothing, so repeated taps do not stack duplicates. A null fragment is
     * ignored.
     */
    private void setMainFragment(Fragment fragment) {
        if (fragment != null) {
            if (getSupportFragmentManager().findFragmentById(R.id.content_view) == null) {
                overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_view, fragment)
                        .commit();
                // Running the add now makes findFragmentById return the new fragment right away,
                // so an immediate second call takes the replace branch.
                getSupportFragmentManager().executePendingTransactions();
            } else {
                if (fragment.getClass().equals(getCurrentFragment().getClass())) {

                } else {
                    overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_view, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    @Override
    public void setActionbarTitle(String titleText) {
        // A null or empty title leaves the previous text in place.
        if (!TextUtils.isEmpty(titleText)) {
            mTitleNameTextView.setText(titleText);
        }
    }

    @Override
    public void fragmentHome() {
        setMainFragment(new HomeFragment());
    }

    @Override
    public void fragmentShare(int deviceId, String deviceName) {
        setMainFragment(ShareFragment.newInstance(deviceId, deviceName));
    }

    @Override
    public void fragmentShare(int deviceId, String deviceName, String sharedName, String sharedPhone, String status, String permission) {
        setMainFragment(ShareFragment.newInstance(deviceId, deviceName, sharedName, sharedPhone, status, permission));
    }

    @Override
    public void fragmentWIFIStart(String deviceName, int deviceType) {
        setMainFragment(ConfigWIFIStartFragment.newInstance(deviceName, deviceType));
    }

    @Override
    public void fragmentAddDevice() {
        setMainFragment(new AddDeviceFragment());
    }

    @Override
    public void fragmentStep(int devicePicId, int deviceType) {
        setMainFragment(StepFragment.newInstance(devicePicId, deviceType));
    }

    @Override
    public void titleHide() {
        mTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void titleShow() {
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void getLoadingShow() {
        // Hides the content and shows the progress layout; getLoadingHide reverses both so exactly
        // one of the two is visible.
        mContentLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void getLoadingHide() {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void fragmentDetect(int devicePicId, int deviceType) {
        setMainFragment(DetectFragment.newInstance(devicePicId, deviceType));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering against the application context and pairing it with the unregister in
        // onPause keeps dialogs from being raised while the activity is in the background.
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mMessageReceiver, new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * With STATUS_ADD_DEVICE the key is swallowed. With STATUS_ADD_DEVICE_SUCCESS the status
     * returns to normal and the whole back stack is cleared, landing on the root fragment.
     * Otherwise one entry is popped, and at the root the user must confirm before finish().
     */
    @Override
    public void onBackPressed() {
        switch (activity_status) {
            case STATUS_ADD_DEVICE:
                // 新增裝置流程中不處理返回鍵
                break;
            case STATUS_ADD_DEVICE_SUCCESS:
                activity_status = STATUS_NORMAL;
                FragmentManager fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count stays fixed during the loop.
                // With three entries, three pops are queued and the stack empties once they run.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                break;
            case STATUS_NORMAL:
            default:
                // Only the root fragment has no back-stack entry, so a count of 0 means the user
                // is on the first screen.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.leave_app_title))
                            .setMessage(getString(R.string.leave_app_content))
                            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * Clears the back stack the same way as the success case of onBackPressed, but without
     * touching activity_status.
     */
    @Override
    public void getBackToTop() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    @Override
    public void fragmentWIFIChoose(int deviceType, String deviceSSID) {
        setMainFragment(ConfigWIFIChooseFragment.newInstance(deviceType, deviceSSID));
    }

    @Override
    public void fragmentWIFIPWD(String chosenWifi, int deviceType, String deviceSSID) {
        setMainFragment(ConfigWIFIPasswordFragment.newInstance(chosenWifi, deviceType, deviceSSID));
    }

    @Override
    public void fragmentWIFIConnecting(String chosenWifi, String password, int deviceType, String deviceSSID) {
        setMainFragment(ConfigWIFIConnectingFragment.newInstance(chosenWifi, password, deviceType, deviceSSID));
    }

    @Override
    public void setAppRunStatus(int status) {
        // Stores the value as given; it is read only by onBackPressed.
        activity_status = status;
    }

    public void startOtherActivity(){
        startActivity(new Intent(this,OtherActivity.class));
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Stops the polling loop before teardown so the Handler stops re-posting and no more
        // requests are sent from this activity.
        mDeviceListHandler.removeCallbacks(mDeviceListRunnable);
        super.onDestroy();
    }
    /**
     * 取得裝置列表資料
     * 以 "POST" 送出
     */
    private void getDeviceList() {

        // Maps the stored language type to the API code. 0 gives an empty string, 1 to 4 give
        // fixed codes, and any other value keeps the "en" default. For example, type 3 sends "nl".
        String lang = "en";
        int lang_type = AppPreference.getLanguageType();
        if (lang_type == 0) {
            lang = "";
        } else if (lang_type == 1) {
            lang = "cn";
        } else if (lang_type == 2) {
            lang = "en";
        } else if (lang_type == 3) {
            lang = "nl";
        } else if (lang_type == 4) {
            lang = "jp";
        }

        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        // A JSONException here only prints a stack trace, so the request is still sent with
        // whatever fields were put before the failure.
        try {
            jsonObject.put("api", "devices");
            jsonObject.put("formaction", "devices_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            jsonObject.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON body is encrypted and sent as the single form field "data"; the server
        // reply's "data" is decrypted with the same utility.
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        final FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST,
                                        "http://203.0.113.1/api/",
                params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject response) {
                        // A null response is ignored. "status" equal to "success" with code "0000"
                        // hands the decrypted payload to SortJSONDataUtils. Code "0001" shows the
                        // server message. Any other code is ignored. A non-success status shows
                        // the message, or "error" when it is missing.
                        if (response != null) {
                            if (response.optString("status").equals("success")) {
                                if (response.optString("code").equals("0000")) {
                                    SortJSONDataUtils.sortData(CryptUtils.decrypt(response.optString("data")));
                                } else if (response.optString("code").equals("0001")) {
                                    // Uses the application context so the toast does not depend on
                                    // this activity still being alive when the reply arrives.
                                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int httpStatusCode, byte[] data) {
                    }
                }
        );

        // Passes this activity along with the request to the service provider returned by
        // Application.getRestfulService().
        mRestfulServiceProvider.execute(request, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Only the first result is checked, and an empty array, as when the request is
                // cancelled, opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragmentAddDevice();
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the locale chosen here governs every string and layout the
        // activity loads. An empty preference keeps the system locale. Otherwise the value must
        // contain an underscore, for example "zh_TW", which becomes language "zh" and country
        // "TW"; a value without one leaves lang[1] out of range.
        final String language = AppPreference.getLanguage();
        if (!language.equals("")) {
            final String[] lang = language.split("_");
            // From API 26 the locale is applied through ContextWrapperUtils.wrap. Older releases
            // build a copied Configuration, also set the JVM default locale, and then use
            // createConfigurationContext on API 17 and up, or update the resources in place below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Context languageContext = ContextWrapperUtils.wrap(base, new Locale(lang[0], lang[1]));
                super.attachBaseContext((languageContext));
            } else {
                final Locale locale = new Locale(lang[0], lang[1]);
                final Configuration configuration = new Configuration(base.getResources().getConfiguration());
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
}
