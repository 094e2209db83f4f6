package com.prirotor.app.activities;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;

public class ContentActivity extends AppCompatActivity {
    // Non-UI
    long mDeviceId;
    int spinner_p;
    private IRestfulServiceProvider mRestfulServiceProvider;
    private double scrollWidth;
    private int textColor;
    private int textColorDark;
    int mimage_width;
    SelectDeviceAdapter mContentSDAdapter;

    // UI
    ScrollView scrollView;
    RelativeLayout mStingLayout, mMonsterLayout, mDetailTopLayout, mDetailBottomLayout,
            valueCenterLayout;
    TextView humidityTextView, tempTextView, mPM2dot5TextView;
    TextView wattsTextView, mPm25text_L, mPm25text_L2, mPm25text_R, mIAQtext_R1, mIAQtext_R2;
    private TextView mPm25text_rBack, mPm25text_lBack, mPM2dot5TextViewBack, mPm25text_l2Back;
    private TextView mIAQtext_r1Back, mIAQtext_r2Back;
    FrameLayout degreePicLayout;
    ImageView mImage;
    TabLayout tabLayout;
    private TabLayout tabLayoutBack;
    private FrameLayout mDegreePicLayoutBack;
    View spaceForStingView;
    View mDraw;
    private View mDrawBack;
    private RelativeLayout mStingLayoutBack;
    Spinner DeviceSpinner;
    private RelativeLayout valueCenterLayoutBack;
    private View spaceForStingViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        textColor = AppPreference.getAppThemeColorType() == 1 ?
                getResources().getColor(R.color.colorPrimary) :
                getResources().getColor(R.color.colorPinkPrimary);
        textColorDark = AppPreference.getAppThemeColorType() == 1 ?
                getResources().getColor(R.color.colorPrimaryDark) :
                getResources().getColor(R.color.colorPinkPrimaryDark);

        int style = AppPreference.getAppThemeColorType() == 1 ? R.style.AppThemeBlue :
                R.style.AppThemePink;

        // The theme has to be applied before setContentView so the inflated views pick up its
        // attributes; a theme type of 1 selects blue, and any other value selects pink.
        setTheme(style);

        // Only a display value above 420 gets the full layout, exactly 420 gets its own layout,
        // and everything below falls back to the smallest one.
        if (AppPreference.getDisplay() > 420) {
            setContentView(R.layout.activity_content);
        } else if (AppPreference.getDisplay() == 420) {
            setContentView(R.layout.activity_content_420);
        } else {
            setContentView(R.layout.activity_content_lower_300);
        }

        mRestfulServiceProvider = Application.getRestfulService();


        // Views exist only after setContentView, and everything below dereferences them, so this
        // call must stay between the two.
        findViews();
        // Padding is dropped only for large-display layouts on screens shorter than 1920.
        if (AppPreference.getScreenHeight() < 1920 && AppPreference.getDisplay() > 420) {
            degreePicLayout.setPadding(0, 0, 0, 0);
            mDegreePicLayoutBack.setPadding(0, 0, 0, 0);
        }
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
        // Without extras mDeviceId keeps its default of 0, and getLong also yields 0 when the key
        // is absent.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mDeviceId = extras.getLong("device_id");
        }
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
        setListener();
        mContentSDAdapter = new SelectDeviceAdapter(ContentActivity.this,
                null);
        DeviceSpinner.setAdapter(mContentSDAdapter);
        setInitialContentValues();

        // Size the layouts relative to the scroll view once it has been laid out
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once, because each
                // setLayoutParams below requests another layout pass.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double scrollHeight = scrollView.getHeight();
                double scrollViewWidth = scrollView.getWidth();
                scrollWidth = scrollViewWidth;

                ViewGroup.LayoutParams params = mMonsterLayout.getLayoutParams();

                // Heights are fifths of the scroll view, e.g. with a height of 1000 this gives 400
                // here, 400 for the sting layout, 200 for the top details and 400 for the bottom
                // details. That totals 7/5 of the visible height, so the content scrolls.
                params.height = (int) (2 * scrollHeight / 5);
                mMonsterLayout.setLayoutParams(params);

                params = mStingLayout.getLayoutParams();
                params.height = (int) (2 * scrollHeight / 5);
                mStingLayout.setLayoutParams(params);
                // The front and back sting layouts are given the same params object, so they get
                // identical sizes.
                mStingLayoutBack.setLayoutParams(params);

                if (AppPreference.getDisplay() >= 300) {
                    params = degreePicLayout.getLayoutParams();
                } else {
                    params = degreePicLayout.getLayoutParams();
                    // These are tenths of the sting height, e.g. 1000 gives 160 here, 80 for the
                    // spacer and 960 for mDraw.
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

                params = valueCenterLayout.getLayoutParams();
                // The value block is 3/7 of the scroll width, e.g. 700 gives 300.
                params.width = (int) (3 * scrollViewWidth / 7);
                valueCenterLayout.setLayoutParams(params);
                valueCenterLayoutBack.setLayoutParams(params);
            }
        });

        // mimage_width stays 0 until the image's first layout pass completes.
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mimage_width = mImage.getWidth();

            }
        });
    }


    /**
     * The narrowing cast keeps only the low 32 bits, and the stored int is what gets returned.
     */
    public long setDeviceID(long id){
        return spinner_p = (int) id;
    }


}
