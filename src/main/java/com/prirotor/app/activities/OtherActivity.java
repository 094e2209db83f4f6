/*
 * Hosts one content container that shows a single fragment at a time, and gives its fragments the
 * InteractiveActivityForOther callbacks to switch screens, set the title, toggle a loading view,
 * hide or show the title bar and read or change a shared device id. Every screen change goes
 * through setMainFragment: the first fragment is added directly, and later ones replace it and are
 * pushed on the back stack, so back returns to the previous screen. onActivityResult turns a
 * scanned code containing "FLAT" into a warranty web page and stores an image-chooser result in a
 * static Uri. attachBaseContext applies the saved app language before any resources are loaded.
 */
package com.prirotor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.fragment.AccountFragment;
import com.prirotor.app.fragment.CustomerServiceFragment;
import com.prirotor.app.fragment.CustomerServiceFragment2;
import com.prirotor.app.fragment.DeviceRecordFragment;
import com.prirotor.app.fragment.LawFragment;
import com.prirotor.app.fragment.OtherAboutFragment;
import com.prirotor.app.fragment.OtherCustomerChatList;
import com.prirotor.app.fragment.OtherEnvironmentFragment;
import com.prirotor.app.fragment.OtherFragment;
import com.prirotor.app.fragment.OtherIdFragment;
import com.prirotor.app.fragment.OtherKnowledge1Fragment;
import com.prirotor.app.fragment.OtherKnowledge2Fragment;
import com.prirotor.app.fragment.OtherKnowledge3Fragment;
import com.prirotor.app.fragment.OtherKnowledge4Fragment;
import com.prirotor.app.fragment.OtherKnowledge5Fragment;
import com.prirotor.app.fragment.OtherKnowledge6Fragment;
import com.prirotor.app.fragment.OtherKnowledge7Fragment;
import com.prirotor.app.fragment.OtherKnowlegeFragment;
import com.prirotor.app.fragment.OtherOffTimeFragment;
import com.prirotor.app.fragment.OtherRecordFragment;
import com.prirotor.app.fragment.OtherServiceChatFragment;
import com.prirotor.app.fragment.OtherServiceGuideFragment;
import com.prirotor.app.fragment.OtherServiceQuestFragment;
import com.prirotor.app.fragment.OtherSetUpFragment;
import com.prirotor.app.fragment.OtherSleepTimeFragment;
import com.prirotor.app.fragment.OtherStoreFragment;
import com.prirotor.app.fragment.OtherUltraFragment;
import com.prirotor.app.fragment.OtherWarrantyFragment;
import com.prirotor.app.fragment.OtherWarrantyWebFragment;
import com.prirotor.app.fragment.UnitSettingFragment;
import com.prirotor.app.utilities.ContextWrapperUtils;
import com.prirotor.app.utilities.SortJSONDataUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherActivity extends AppCompatActivity implements InteractiveActivityForOther {

    private static final String TAG = OtherActivity.class.getSimpleName();

    FrameLayout mContentLayout;
    LinearLayout mProgressLayout;
    TextView mTitleNameTextView;
    RelativeLayout mTitleLayout;
    FrameLayout mLeaf_menu;
    /**
     * Starts from the launching intent's "device_id" extra and is shared with fragments through
     * getDeviceID and setDeviceID.
     */
    long mOther_DeviceId;
    /**
     * Request code for the image chooser; its result is stored in mPhotoUri in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CHOOSE = 11;
    /**
     * Static, so a value picked here outlives this activity instance and can be read without a
     * reference to it.
     */
    public static Uri mPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme type 1 selects the blue theme and any other value the pink one; it is set before
        // setContentView so the inflated views use its attributes.
        this.setTheme(AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue : R.style.AppThemePink);
        setContentView(R.layout.activity_setting);

        mTitleNameTextView = findViewById(R.id.view_title);
        mContentLayout = findViewById(R.id.content_view);
        mProgressLayout = findViewById(R.id.progress_layout);
        mTitleLayout = findViewById(R.id.title_show_layout);
        mLeaf_menu = findViewById(R.id.other);
        mLeaf_menu.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras or no "device_id" key the id stays 0.
            mOther_DeviceId = bundle.getLong("device_id", 0);
        }

        // After recreation the fragment manager has already restored the previous fragment into
        // content_view.
        if (savedInstanceState == null) {
            // show the first fragment when the activity is first created
            fragmentOther();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back arrow behaves like the system back key: it pops the fragment
                // back stack, or finishes the activity once only the first fragment is left.
                onBackPressed();
            }
        });
    }

    /**
     * Apply the fragment changes
     *
     * @param fragment the fragment that will be replaced into the main content view
     */
    private void setMainFragment(Fragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) {

            // The first fragment is added without a back-stack entry, so pressing back on it
            // leaves the activity. executePendingTransactions attaches it at once, so the next
            // call's getCurrentFragment already finds it.
            if (getSupportFragmentManager().findFragmentById(R.id.content_view) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content_view, fragment).commit();
                getSupportFragmentManager().executePendingTransactions();
                return;
            }

            // Only the class is compared, so asking again for the screen already shown is dropped,
            // and so are its new arguments; for example, a second OtherWarrantyWebFragment with
            // another barcode would not be shown.
            if (fragment.getClass().equals(getCurrentFragment().getClass())) {
                return;
            }

            // commitAllowingStateLoss lets this run after the state has been saved, such as from
            // onActivityResult, without an IllegalStateException; such a change can be lost if the
            // activity is later restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fragment).addToBackStack(null).commitAllowingStateLoss();
        }

    }

    /**
     * Get the fragment currently attached to the content view
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_view);
    }


    /**
     * 設置標題文字
     *  @param titleName Action Bar 左上角要顯示的文字
     */
    @Override
    public void setActionbarTitle(String titleName) {
        // A null or empty title keeps the text already shown.
        if (!TextUtils.isEmpty(titleName)) {
            mTitleNameTextView.setText(titleName);
        }
    }

    @Override
    public void getLoadingShow() {
        // Content and progress swap visibility; the calls are not counted, so one getLoadingHide
        // undoes any number of getLoadingShow calls.
        mContentLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void getLoadingHide() {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 進入我的頁面
     */
    @Override
    public void fragmentOther() {
        setMainFragment(new OtherFragment());
    }

    /**
     * 進入居家環境
     */
    @Override
    public void fragmentEnvironment() {
        setMainFragment(new OtherEnvironmentFragment());
    }

    /**
     * 進入空氣保健館
     */
    @Override
    public void fragmentKnowledge() {
        setMainFragment(new OtherKnowlegeFragment());
    }

    /**
     * 進入客戶服務
     */
    @Override
    public void fragmentService() {
        setMainFragment(new CustomerServiceFragment());
    }

    /**
     * 進入客戶服務2
     */
    @Override
    public void fragmentService2() {
        setMainFragment(new CustomerServiceFragment2());
    }

    @Override
    public void titleHide() {
        // Hides the whole title bar, back arrow included, until titleShow is called.
        mTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void fragmentLaw() {
        setMainFragment(new LawFragment());
    }

    /**
     * 進入個人頁面
     */
    @Override
    public void fragmentAccount() {
        setMainFragment(new AccountFragment());
    }

    @Override
    public void fragmentUnitSetting() {
        setMainFragment(new UnitSettingFragment());
    }

    @Override
    public void fragmentSleepingTime() {
        setMainFragment(new OtherSleepTimeFragment());
    }

    @Override
    public void fragmentOffTime() {
        setMainFragment(new OtherOffTimeFragment());
    }

    @Override
    public void fragmentKnowledge1() {
        setMainFragment(new OtherKnowledge1Fragment());
    }

    @Override
    public void fragmentKnowledge2() {
        setMainFragment(new OtherKnowledge2Fragment());
    }

    @Override
    public void fragmentKnowledge3() {
        setMainFragment(new OtherKnowledge3Fragment());
    }

    @Override
    public void fragmentKnowledge4() {
        setMainFragment(new OtherKnowledge4Fragment());
    }

    @Override
    public void fragmentKnowledge5() {
        setMainFragment(new OtherKnowledge5Fragment());
    }

    @Override
    public void fragmentKnowledge6() {
        setMainFragment(new OtherKnowledge6Fragment());
    }

    @Override
    public void fragmentKnowledge7() {
        setMainFragment(new OtherKnowledge7Fragment());
    }

    @Override
    public void fragmentCustomerChatList() {
        setMainFragment(new OtherCustomerChatList());
    }

    /**
     * 進入保固
     */
    @Override
    public void fragmentWarranty() {
        setMainFragment(new OtherWarrantyFragment());
    }

    /**
     * 進入客服即時聊
     */
    @Override
    public void fragmentServiceChat() {
        setMainFragment(new OtherServiceChatFragment());
    }

    /**
     * 進入使用導覽
     */
    @Override
    public void fragmentServiceGuide() {
        setMainFragment(new OtherServiceGuideFragment());
    }

    /**
     * 進入問題集
     */
    @Override
    public void fragmentServiceQuset() {
        setMainFragment(new OtherServiceQuestFragment());
    }

    /**
     * 進入客服保固商店地圖
     */
    @Override
    public void fragmentStore() {
        setMainFragment(new OtherStoreFragment());
    }

    /**
     * 進入超淨客服辦理
     */
    @Override
    public void fragmentUltraClear() {
        setMainFragment(new OtherUltraFragment());
    }

    /**
     * 進入常用設定
     */
    @Override
    public void fragmentSetUp() {
        setMainFragment(new OtherSetUpFragment());
    }

    /**
     * 進入關於我們
     */
    @Override
    public void fragmentAbout() {
        setMainFragment(new OtherAboutFragment());
    }

    /**
     * 進入裝置Id
     */
    @Override
    public void fragmentId() {
        setMainFragment(new OtherIdFragment());
    }

    @Override
    public JSONArray checkDetectedJSONArray(JSONArray json) {
        // Ordering is whatever SortJSONDataUtils.sortDataArrat defines; this only delegates.
        return SortJSONDataUtils.sortDataArrat(json);
    }

    @Override
    public long getDeviceID() {
        return mOther_DeviceId;
    }

    @Override
    public long setDeviceID(long deviceId) {
        // Returns the value just assigned, so the caller gets the new id back.
        return mOther_DeviceId = deviceId;
    }

    @Override
    public void titleShow() {
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (null == view) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 進入裝置紀錄
     */
    @Override
    public void fragmentDeviceRecord() {
        setMainFragment(new DeviceRecordFragment());
    }

    /**
     * 進入記錄
     */
    @Override
    public void fragmentRecord() {
        setMainFragment(new OtherRecordFragment());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing returns null here unless the request code is its own scan code, which sends every
        // other result to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanResult != null) {
            // Null contents means the scan was cancelled or returned no code.
            if (scanResult.getContents() != null) {
                String barcode = scanResult.getContents();
                // Only codes containing "FLAT" are accepted; any other code shows the scanner
                // error toast.
                if (barcode.contains("FLAT")) {
                    int qrCodeLength = barcode.length();
                    JSONObject barcodeData = new JSONObject();

                    try {
                        barcodeData.put("device_id", barcode.substring(Math.max(qrCodeLength - 8, 0), qrCodeLength));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Bundle bundle = new Bundle();
                    // The whole scanned string is passed on under the "barcode" key.
                    bundle.putString("barcode", barcode);

                    OtherWarrantyWebFragment otherWarrantyWebFragment = new OtherWarrantyWebFragment();
                    otherWarrantyWebFragment.setArguments(bundle);

                    setMainFragment(otherWarrantyWebFragment);
                } else {
                    Toast.makeText(this, getString(R.string.other_scanner_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Log.d(TAG, "onActivityResult: barcode >> null");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Checked after the scanner branch whatever its outcome, so the image-chooser result is
        // handled separately from any scan.
        if (requestCode == REQUEST_IMAGE_CHOOSE) {
            if (resultCode == RESULT_OK) {
                // Keeps the Uri of the chosen image for later reads of the static field.
                mPhotoUri = data.getData();
            } else {
                // A cancelled or failed pick still overwrites the field, so an earlier choice is
                // not carried over.
                mPhotoUri = Uri.parse("");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Expected in "language_COUNTRY" form, as SelectLanguageActivity saves it, for example
        // "zh_TW".
        String languageString = AppPreference.getLanguage();
        //determine language string
        if (!languageString.equals("")) {
            // For example "nl_NL" splits into "nl" and "NL", which become the Locale's language
            // and country.
            String[] languageList = languageString.split("_");
            //version specified code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the locale is applied by ContextWrapperUtils.wrap.
                Context context = ContextWrapperUtils.wrap(newBase, new Locale(languageList[0], languageList[1]));
                super.attachBaseContext(context);
            } else {
                Context context = newBase;
                Locale locale = new Locale(languageList[0], languageList[1]);
                Configuration config = new Configuration(context.getResources().getConfiguration());
                // Also changes the JVM default locale, which affects formatting across the whole
                // process and not only this context.
                Locale.setDefault(locale);
                config.setLocale(locale);
                // From API 17 a new configured context is created; older versions update the
                // shared Resources in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context = context.createConfigurationContext(config);
                } else {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(context);
            }
        } else {
            // With no language stored, the system locale is used unchanged.
            super.attachBaseContext(newBase);
        }
    }

}
