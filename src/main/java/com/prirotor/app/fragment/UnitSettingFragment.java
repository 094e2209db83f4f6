/*
 * Lets the user pick display settings and stores each choice in AppPreference: airflow unit,
 * temperature scale, HCHO unit, PM2.5 colour scheme, app colour theme and language. Each
 * two-button pair is driven by one setter, which repaints both buttons, highlights the chosen one
 * and writes the value back. onCreateView calls these setters with the stored values to restore
 * the screen, and a shared click listener calls them on taps. Language comes from a spinner and
 * goes through setAppLangType, which also stores a locale string. Theme and language changes open
 * a dialog that relaunches the app so they take full effect.
 */
package com.prirotor.app.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.activities.SplashActivity;

import java.util.Locale;

public class UnitSettingFragment extends BaseFragmentForOther {

    private String TAG = "UnitSettingFragment";

    TextView mCMH, mCFM, mC, mF, mGeneral, mEspecially, mAppThemeBlue, mAppThemePink, mHCHO_mg, mHCHO_ppm;
    Spinner DeviceSpinner, mLanguage;
    private String languageName;
    /**
     * Read once from the application resources when the fragment is constructed. It is the same
     * array the spinner adapter uses, so a selected position indexes straight into it.
     */
    private String[] mLanguageNames = Application.getInstance().getResources()
            .getStringArray(R.array.languages);

    private int textColor, textColorDark;

    /**
     * setAppLangType matches these constants against spinner positions, so they must follow the
     * order of the languages array.
     */
    final int LOCALE_TRADITIONAL_CHINESE = 0;
    final int LOCALE_SIMPLIFIED_CHINESE = 1;
    final int LOCALE_ENGLISH = 2;
    final int LOCALE_NL = 3;
    final int LOCALE_JP = 4;

    /**
     * This and the drawable and colour fields below are fixed at construction from the theme
     * stored at that moment. Value 1 picks the first set and any other value picks the _s set, so
     * choosing a theme on this screen does not restyle it until the fragment is created again.
     */
    private final int drawable_unit_setting_lang = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.shape_rect_st_theme_bg_white :
            R.drawable.shape_rect_st_theme_bg_white_s;

    /**
     * The _l and _r drawables frame the left and right button of a pair when unselected. The _l_c
     * and _r_c drawables mark the selected button.
     */
    private final int drawable_unit_setting_l = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_l :
            R.drawable.drawable_unit_setting_l_s;
    private final int drawable_unit_setting_r = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_r :
            R.drawable.drawable_unit_setting_r_s;
    private final int drawable_unit_setting_c = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_c :
            R.drawable.drawable_unit_setting_c_s;

    private final int drawable_unit_setting_l_c = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_l_c :
            R.drawable.drawable_unit_setting_l_c_s;
    private final int drawable_unit_setting_r_c = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_r_c :
            R.drawable.drawable_unit_setting_r_c_s;
    private final int drawable_unit_setting_c_c = AppPreference.getAppThemeColorType() ==
            1 ? R.drawable.drawable_unit_setting_c_c :
            R.drawable.drawable_unit_setting_c_c_s;

    /**
     * Text colour of an unselected button; the setters draw a selected button's text in white.
     */
    private final int text_choose_color = AppPreference.getAppThemeColorType() ==
            1 ? R.color.colorPrimary : R.color.colorPinkPrimary;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_unit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_setting, null, false);

        mCMH = view.findViewById(R.id.CMH);
        mCFM = view.findViewById(R.id.CFM);
        mC = view.findViewById(R.id.c);
        mF = view.findViewById(R.id.f);
        mGeneral = view.findViewById(R.id.general);
        mEspecially = view.findViewById(R.id.especially);
        mAppThemeBlue = view.findViewById(R.id.app_theme_blue);
        mAppThemePink = view.findViewById(R.id.app_theme_pink);
        mHCHO_mg = view.findViewById(R.id.hcho_mg);
        mHCHO_ppm = view.findViewById(R.id.hcho_ppm);
        mLanguage = view.findViewById(R.id.language_list);
        // multi-lang
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.languages, R.layout.spinner_device_item_2);
        mLanguage.setAdapter(adapter);
        // The spinner can report its current selection once laid out. Because that position equals
        // the stored language type, setAppLangType then finds no change and opens no restart
        // dialog.
        mLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // languageName records the chosen entry, but the locale is derived from the
                // position alone.
                languageName = mLanguageNames[position];
                setAppLangType(position, true);
            }
        });
        // Opens the spinner on the stored language index.
        mLanguage.setSelection(AppPreference.getLanguageType());

        mCMH.setOnClickListener(mMyListener);
        mCFM.setOnClickListener(mMyListener);
        mC.setOnClickListener(mMyListener);
        mF.setOnClickListener(mMyListener);
        mGeneral.setOnClickListener(mMyListener);
        mEspecially.setOnClickListener(mMyListener);
        mAppThemeBlue.setOnClickListener(mMyListener);
        mAppThemePink.setOnClickListener(mMyListener);
        mHCHO_mg.setOnClickListener(mMyListener);
        mHCHO_ppm.setOnClickListener(mMyListener);

        // Only stored values 1 and 2 repaint a pair; any other value leaves the buttons as laid
        // out and is not written back. Each setter also saves its argument, so restoring here
        // re-saves the same value.
        switch (AppPreference.getWindSpeedType()) {
            case 1:
                setWind(1);
                break;
            case 2:
                setWind(2);
                break;
        }

        switch (AppPreference.getTemperatureType()) {
            case 1:
                setTemperature(1);
                break;
            case 2:
                setTemperature(2);
                break;
        }

        switch (AppPreference.getPM2_5ThemeColorType()) {
            case 1:
                setPM2_5ThemeColorType(1);
                break;
            case 2:
                setPM2_5ThemeColorType(2);
                break;
        }

        // Restoring the theme pair calls the setter directly; only the click listener opens the
        // restart dialog.
        switch (AppPreference.getAppThemeColorType()) {
            case 1:
                setAppThemeColorType(1);
                break;
            case 2:
                setAppThemeColorType(2);
                break;
        }

        switch (AppPreference.getHCHO_UnitType()) {
            case 1:
                setHCHO_Type(1);
                break;
            case 2:
                setHCHO_Type(2);
                break;
        }

        // Passes the already stored type with false, so this call only styles the spinner
        // background: nothing is saved and no restart is offered.
        setAppLangType(AppPreference.getLanguageType(), false);

        return view;
    }

    /**
     * Repaints the airflow pair. First both buttons get their unselected background and theme text
     * colour; then wind 1 (left, CMH) or 2 (right, CFM) gets the selected background and white
     * text. Any other value leaves both unselected but is still saved.
     */
    public void setWind(int wind) {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable; both
        // branches paint the same result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mCMH.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
            mCMH.setTextColor(getResources().getColor(text_choose_color));
            mCFM.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
            mCFM.setTextColor(getResources().getColor(text_choose_color));
            switch (wind) {
                case 1:
                    mCMH.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                    mCMH.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mCFM.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                    mCFM.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } else {
            mCMH.setBackground(getResources().getDrawable(drawable_unit_setting_l));
            mCMH.setTextColor(getResources().getColor(text_choose_color));
            mCFM.setBackground(getResources().getDrawable(drawable_unit_setting_r));
            mCFM.setTextColor(getResources().getColor(text_choose_color));
            switch (wind) {
                case 1:
                    mCMH.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                    mCMH.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mCFM.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                    mCFM.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

        // Saved after repainting, so a call from onCreateView rewrites the value it just read,
        // unchanged.
        AppPreference.setWindSpeedType(wind);
    }

    /**
     * Same reset-then-highlight scheme as setWind for the temperature pair: 1 highlights the left
     * button (c) and 2 the right one (f).
     */
    public void setTemperature(int temperature) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mC.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
            mC.setTextColor(getResources().getColor(text_choose_color));
            mF.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
            mF.setTextColor(getResources().getColor(text_choose_color));
            switch (temperature) {
                case 1:
                    mC.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                    mC.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mF.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                    mF.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } else {
            mC.setBackground(getResources().getDrawable(drawable_unit_setting_l));
            mC.setTextColor(getResources().getColor(text_choose_color));
            mF.setBackground(getResources().getDrawable(drawable_unit_setting_r));
            mF.setTextColor(getResources().getColor(text_choose_color));
            switch (temperature) {
                case 1:
                    mC.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                    mC.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mF.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                    mF.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

        AppPreference.setTemperatureType(temperature);
    }

    /**
     * Same scheme for the HCHO unit pair: 1 highlights hcho_mg on the left and 2 highlights
     * hcho_ppm on the right.
     */
    public void setHCHO_Type(int hcho) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mHCHO_mg.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
            mHCHO_mg.setTextColor(getResources().getColor(text_choose_color));
            mHCHO_ppm.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
            mHCHO_ppm.setTextColor(getResources().getColor(text_choose_color));
            switch (hcho) {
                case 1:
                    mHCHO_mg.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                    mHCHO_mg.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mHCHO_ppm.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                    mHCHO_ppm.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } else {
            mHCHO_mg.setBackground(getResources().getDrawable(drawable_unit_setting_l));
            mHCHO_mg.setTextColor(getResources().getColor(text_choose_color));
            mHCHO_ppm.setBackground(getResources().getDrawable(drawable_unit_setting_r));
            mHCHO_ppm.setTextColor(getResources().getColor(text_choose_color));
            switch (hcho) {
                case 1:
                    mHCHO_mg.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                    mHCHO_mg.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mHCHO_ppm.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                    mHCHO_ppm.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

        AppPreference.setHCHO_UnitType(hcho);
    }

    /**
     * Same scheme for the PM2.5 colour pair: 1 highlights general on the left and 2 highlights
     * especially on the right.
     */
    public void setPM2_5ThemeColorType(int PM2_5_ColorType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mGeneral.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l));
            mGeneral.setTextColor(getResources().getColor(text_choose_color));
            mEspecially.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r));
            mEspecially.setTextColor(getResources().getColor(text_choose_color));
            switch (PM2_5_ColorType) {
                case 1:
                    mGeneral.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_l_c));
                    mGeneral.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mEspecially.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_r_c));
                    mEspecially.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } else {
            mGeneral.setBackground(getResources().getDrawable(drawable_unit_setting_l));
            mGeneral.setTextColor(getResources().getColor(text_choose_color));
            mEspecially.setBackground(getResources().getDrawable(drawable_unit_setting_r));
            mEspecially.setTextColor(getResources().getColor(text_choose_color));
            switch (PM2_5_ColorType) {
                case 1:
                    mGeneral.setBackground(getResources().getDrawable(drawable_unit_setting_l_c));
                    mGeneral.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mEspecially.setBackground(getResources().getDrawable(drawable_unit_setting_r_c));
                    mEspecially.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

        AppPreference.setPM2_5ThemeColorType(PM2_5_ColorType);
    }

    /**
     * Same scheme for the theme pair, but drawables load through ContextCompat with
     * requireContext, so this must run while the fragment is attached. The drawables are those of
     * the theme stored at construction, not the one just chosen.
     */
    public void setAppThemeColorType(int appThemeColorType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mAppThemeBlue.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_l));
            mAppThemeBlue.setTextColor(getResources().getColor(text_choose_color));
            mAppThemePink.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_r));
            mAppThemePink.setTextColor(getResources().getColor(text_choose_color));
            switch (appThemeColorType) {
                case 1:
                    mAppThemeBlue.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_l_c));
                    mAppThemeBlue.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mAppThemePink.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_r_c));
                    mAppThemePink.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } else {
            mAppThemeBlue.setBackground(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_l));
            mAppThemeBlue.setTextColor(getResources().getColor(text_choose_color));
            mAppThemePink.setBackground(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_r));
            mAppThemePink.setTextColor(getResources().getColor(text_choose_color));
            switch (appThemeColorType) {
                case 1:
                    mAppThemeBlue.setBackground(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_l_c));
                    mAppThemeBlue.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mAppThemePink.setBackground(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_r_c));
                    mAppThemePink.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

        // Only the stored value changes here; this fragment's drawable and colour fields keep the
        // old theme until it is created again.
        AppPreference.setAppThemeColorType(appThemeColorType);
    }

    /**
     * Styles the spinner background. Only when langType differs from the stored type does it save
     * the new type, map it to a locale and save that locale as language_COUNTRY; a restart is
     * offered only if isRestartApp is true. For example, type 4 gives Locale.JAPAN and the string
     * ja_JP, and type 2 gives Locale.US and en_US.
     */
    public void setAppLangType(int langType, boolean isRestartApp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mLanguage.setBackgroundDrawable(getResources().getDrawable(drawable_unit_setting_lang));
        } else {
            mLanguage.setBackground(ContextCompat.getDrawable(requireContext(), drawable_unit_setting_lang));
        }

        // This equality check stops the restore call and repeated spinner events from saving again
        // or opening the dialog.
        if (AppPreference.getLanguageType() != langType) {
            // The raw index is saved before mapping. An index with no case is therefore stored as
            // it is, while its locale falls back to traditional Chinese.
            AppPreference.setLanguageType(langType);
            Locale locale;
            switch (langType) {
                case LOCALE_TRADITIONAL_CHINESE:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case LOCALE_SIMPLIFIED_CHINESE:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case LOCALE_ENGLISH:
                    locale = Locale.US;
                    break;
                case LOCALE_NL:
                    locale = new Locale("nl", "NL");
                    break;
                case LOCALE_JP:
                    locale = Locale.JAPAN;
                    break;
                default:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
            }
            // For example, Locale.TRADITIONAL_CHINESE yields zh_TW and new Locale("nl", "NL")
            // yields nl_NL.
            AppPreference.setLanguage(locale.getLanguage() + "_" + locale.getCountry());
            if (isRestartApp)
                effectAfterRestartApp();
        }
    }

    /**
     * Shared handler for all ten pair buttons, dispatching on the view id. Unit and PM2.5 choices
     * apply at once and play a beep. Theme choices are saved first and then open the restart
     * dialog, with no beep.
     */
    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.CMH:
                    setWind(1);
                    beepSound();
                    break;
                case R.id.CFM:
                    setWind(2);
                    beepSound();
                    break;
                case R.id.c:
                    setTemperature(1);
                    beepSound();
                    break;
                case R.id.f:
                    setTemperature(2);
                    beepSound();
                    break;
                case R.id.hcho_mg:
                    setHCHO_Type(1);
                    beepSound();
                    break;
                case R.id.hcho_ppm:
                    setHCHO_Type(2);
                    beepSound();
                    break;
                case R.id.general:
                    setPM2_5ThemeColorType(1);
                    beepSound();
                    break;
                case R.id.especially:
                    setPM2_5ThemeColorType(2);
                    beepSound();
                    break;
                // The theme value is saved before the dialog appears, and the dialog cannot be
                // dismissed without confirming.
                case R.id.app_theme_blue:
                    setAppThemeColorType(1);
                    effectAfterRestartApp();
                    break;
                case R.id.app_theme_pink:
                    setAppThemeColorType(2);
                    effectAfterRestartApp();
                    break;
            }
        }
    };

    /**
     * Creates a new player for each tap from the application context rather than this fragment.
     * The completion listener releases each player once its clip has played, so players do not
     * pile up across taps.
     */
    private void beepSound() {
        MediaPlayer mp = MediaPlayer.create(FacebookSdk.getApplicationContext(), R.raw.beep_06);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    /**
     * Shows a dialog that closes only by confirming. Confirming schedules SplashActivity and then
     * finishes every activity in this task, so the app starts over with the saved theme or
     * language.
     */
    private void effectAfterRestartApp() {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.restart_app_title))
                .setMessage(getString(R.string.restart_app_content))
                .setCancelable(false)
                .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                    // relaunch the app shortly after finishing all activities
                    Intent mStartActivity = new Intent(requireContext(), SplashActivity.class);
                    // Fixed request code for the pending intent. With FLAG_CANCEL_CURRENT, a
                    // pending intent left under this code by an earlier confirm is cancelled and
                    // replaced.
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(requireContext(), mPendingIntentId,
                            mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) requireContext().getSystemService(Context
                            .ALARM_SERVICE);
                    // The alarm fires 500 ms of wall-clock time later, after finishAffinity below
                    // has closed the activities. Without it, confirming would only close the app.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
                    requireActivity().finishAffinity();
                }).show();
    }

}
