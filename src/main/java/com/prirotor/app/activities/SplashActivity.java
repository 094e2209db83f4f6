/*
 * Shows a splash screen and leaves it only when two independent waits are both done: a fixed delay
 * started with the logo animation, and a percentage counter ticked by a Timer. Each wait sets its
 * own flag and calls checkIsFinish, so whichever ends second opens MainActivity when logged in,
 * otherwise SelectLanguageActivity, then finishes. onPause sets isCancel, which stops the
 * navigation but still lets the screen finish, and onResume clears it again. It also stores the
 * screen size in AppPreference and applies the saved language in attachBaseContext.
 */
package com.prirotor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.utilities.ContextWrapperUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private TextView mProgressTextView;
    private TextView mCopyRiteTextView;
    private ImageView mLogoImageView;
    /**
     * PROGRESS_VALUE is the shown percentage from 0 to 100, PROGRESS_ITEM_VALUE counts ticks, and
     * PROGRESS_ITEM_SIZE is the number of ticks that make 100%.
     */
    int PROGRESS_VALUE = 0;
    int PROGRESS_ITEM_VALUE = 0;
    int PROGRESS_ITEM_SIZE = 100;

    DisplayMetrics mMetrics = new DisplayMetrics();
    private static final String TAG = "SplashActivity";

    boolean isAnimationFinish = false;
    boolean isProgressFinish = false;
    /**
     * One Timer for the activity's lifetime; a cancelled java.util.Timer throws if asked to
     * schedule again, which is why onResume returns once the counter has finished.
     */
    Timer timer = new Timer();
    boolean isCancel = false;

    /**
     * Fade resources and the delay in milliseconds for one splash style.
     */
    private class LOGO_ANIM {
        public static final int LOGO_FADE_IN = R.anim.logo_fade_in;
        public static final int LOGO_FADE_OUT = R.anim.logo_fade_out;
        public static final int SPLASH_TIME_OUT = 5000;
    }

    private class DEMO_LOGO_ANIM {
        public static final int LOGO_FADE_IN = R.anim.demo_logo_fade_in;
        public static final int LOGO_FADE_OUT = R.anim.demo_logo_fade_out;
        public static final int SPLASH_TIME_OUT = 2000;
    }

    /**
     * Chooses the set in use: the DEMO_LOGO_ANIM values, so the delay is 2000 ms.
     */
    private class USING_ANIM extends DEMO_LOGO_ANIM {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(AppPreference.getAppThemeColorType() == 1? R.style.AppThemeBlue: R.style.AppThemePink);
        setContentView(R.layout.activity_splash);

        // Pixel width and height of the default display, stored for other screens to read.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        AppPreference.setScreenWidth(mMetrics.widthPixels);
        AppPreference.setScreenHeight(mMetrics.heightPixels);

        mCopyRiteTextView = findViewById(R.id.copyright);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String strCurrentYear = sdf.format(Calendar.getInstance().getTimeInMillis());
        String copyrightText = "Copyright \u00a9 2016-" + strCurrentYear + " Acme Devices LTD. All rights reserved.";
        mCopyRiteTextView.setText(copyrightText);

        mLogoImageView = findViewById(R.id.logo);
        mProgressTextView = findViewById(R.id.splash_progress);
        mProgressTextView.setText(String.valueOf(0));
        final Animation demoLogoFadeIn = AnimationUtils.loadAnimation(this, USING_ANIM.LOGO_FADE_IN);
        mLogoImageView.startAnimation(demoLogoFadeIn);
        // fade the logo out once the fade-in has finished
        demoLogoFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation demoLogoFadeOut = AnimationUtils.loadAnimation(getBaseContext(), USING_ANIM.LOGO_FADE_OUT);
                mLogoImageView.startAnimation(demoLogoFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The delay counts from onCreate, not from the end of the fade-out, so the two run side by
        // side.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimationFinish = true;
                checkIsFinish();
            }
        }, USING_ANIM.SPLASH_TIME_OUT);

        // Requests the Firebase instance ID token; the returned value is not used here.
        FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a pause before the timeout: the next screen opens again. A counter that has
        // run out has cancelled its timer and is not started again.
        isCancel = false;
        if (isProgressFinish) {
            return;
        }
        // Starts at once and runs every 10 ms on the timer thread; runOnUiThread moves each tick
        // onto the main thread, where the Handler callback also runs, so the flags and the view
        // are touched from one thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tick 1 gives 1 / 100 * 100 = 1%, and tick 100 gives 100%. The next tick
                        // takes the else branch, so about 101 ticks, roughly one second, pass
                        // before the flag is set.
                        if (PROGRESS_VALUE < 100) {
                            PROGRESS_ITEM_VALUE++;
                            // Dividing as double keeps fractions when PROGRESS_ITEM_SIZE is not
                            // 100; integer division would give 0 until the last tick.
                            PROGRESS_VALUE = (int) ((double) PROGRESS_ITEM_VALUE / PROGRESS_ITEM_SIZE * 100);
                            if (PROGRESS_VALUE >= 100) {
                                PROGRESS_VALUE = 100;
                            }

                            mProgressTextView.setText(String.valueOf(PROGRESS_VALUE) + "%");

                        } else {
                            // Stops further ticks; after this the timer can no longer be used.
                            timer.cancel();
                            isProgressFinish = true;
                            checkIsFinish();
                        }
                    }
                });

            }
        }, 0, 10);//0秒鐘後開始執行TimerTask中的run()，每隔10毫秒再次呼叫run()

    }

    private void checkIsFinish() {
        // Both flags must be set; the first caller returns without doing anything.
        if (isAnimationFinish && isProgressFinish) {
            if (!isCancel) {
                if (AppPreference.getIsLogin()) {
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
                } else {
                    startActivity(new Intent(this, SelectLanguageActivity.class));
                    overridePendingTransition(R.anim.screen_fade_in, R.anim.screen_fade_out);
                }
            }
            // Finishes even when paused, so the splash never stays behind the next screen.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops checkIsFinish from opening the next screen while the splash is not in the
        // foreground.
        isCancel = true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale handling as the other activities: a stored "language_COUNTRY" value such as
        // "ja_JP" becomes the context's locale.
        String languageString = AppPreference.getLanguage();
        //determine language string
        if (!languageString.equals("")) {
            String[] languageList = languageString.split("_");
            //version specified code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = ContextWrapperUtils.wrap(newBase, new Locale(languageList[0], languageList[1]));
                super.attachBaseContext(context);
            } else {
                Context context = newBase;
                Locale locale = new Locale(languageList[0], languageList[1]);
                Configuration config = new Configuration(context.getResources().getConfiguration());
                Locale.setDefault(locale);
                config.setLocale(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context = context.createConfigurationContext(config);
                } else {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
                super.attachBaseContext(context);
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }

}
