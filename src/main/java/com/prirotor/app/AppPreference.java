/*
 * Reads and writes the app's settings and signed-in profile as key/value pairs in one private
 * SharedPreferences file, which it looks up through the Application instance on every call, so it
 * works only after Application.onCreate has run. Each getter falls back to a default when its key
 * was never written: 1 for the colour and unit types, 2 for the language index, "" for text, false
 * for sign-in, 0 for the entry device, and the live display metrics for density and screen height.
 * Each setter writes through apply(), so later getters in the same process see the value at once
 * while the disk write finishes in the background.
 */
package com.prirotor.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and sign-in profile.
 */
public class AppPreference {

    /**
     * This is the name of the file every value lives in, and settings already stored under a name
     * stay only in that file.
     */
    private static final String PREFERENCE_NAME = "prirotor_preference";

    /**
     * These are the keys inside that file, and a stored value can be read back only under the same
     * key string, so changing one makes its getter return the default.
     */
    private static final String KEY_APP_THEME_COLOR_TYPE = "app_theme_color_type";
    private static final String KEY_PM2_5_THEME_COLOR_TYPE = "pm2_5_theme_color_type";
    private static final String KEY_TEMPERATURE_TYPE = "temperature_type";
    private static final String KEY_WIND_SPEED_TYPE = "wind_speed_type";
    private static final String KEY_HCHO_UNIT_TYPE = "hcho_unit_type";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LANGUAGE_TYPE = "language_type";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_MAIL = "mail";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_DEVICE_ENTER = "device_enter";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_DISPLAY_HEIGHT = "display_height";
    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";

    /**
     * Context keeps one SharedPreferences object per name, so looking it up on every call reuses
     * that object instead of reopening the file.
     */
    private static SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    private static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * A key that was never written reads as "", and so does a key written with null, because
     * putString with null removes the key; callers therefore get "" rather than null.
     */
    private static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    private static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /* 1 blue, 2 pink */
    public static int getAppThemeColorType() {
        // With no stored value the app starts in theme 1, blue by the comment above.
        return getInt(KEY_APP_THEME_COLOR_TYPE, 1);
    }

    public static void setAppThemeColorType(int type) {
        setInt(KEY_APP_THEME_COLOR_TYPE, type);
    }

    public static int getPM2_5ThemeColorType() {
        return getInt(KEY_PM2_5_THEME_COLOR_TYPE, 1);
    }

    public static void setPM2_5ThemeColorType(int type) {
        setInt(KEY_PM2_5_THEME_COLOR_TYPE, type);
    }

    /* 1 °C, 2 °F */
    public static int getTemperatureType() {
        return getInt(KEY_TEMPERATURE_TYPE, 1);
    }

    public static void setTemperatureType(int type) {
        setInt(KEY_TEMPERATURE_TYPE, type);
    }

    /* 1 CMH, 2 CFM */
    public static int getWindSpeedType() {
        return getInt(KEY_WIND_SPEED_TYPE, 1);
    }

    public static void setWindSpeedType(int type) {
        setInt(KEY_WIND_SPEED_TYPE, type);
    }

    public static int getHCHO_UnitType() {
        return getInt(KEY_HCHO_UNIT_TYPE, 1);
    }

    public static void setHCHO_UnitType(int type) {
        setInt(KEY_HCHO_UNIT_TYPE, type);
    }

    /* "ll_CC", or "" for the phone's own language */
    public static String getLanguage() {
        return getString(KEY_LANGUAGE);
    }

    public static void setLanguage(String language) {
        setString(KEY_LANGUAGE, language);
    }

    /* index into R.array.languages: 0 zh_TW, 1 zh_CN, 2 en_US, 3 nl_NL, 4 ja_JP */
    public static int getLanguageType() {
        // The default is 2, en_US in the index list above. This index and the locale string from
        // getLanguage are separate keys, so setting one leaves the other unchanged.
        return getInt(KEY_LANGUAGE_TYPE, 2);
    }

    public static void setLanguageType(int type) {
        setInt(KEY_LANGUAGE_TYPE, type);
    }

    public static boolean getIsLogin() {
        // A fresh install reads as signed out until setIsLogin(true) is called.
        return getPreferences().getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setIsLogin(boolean isLogin) {
        getPreferences().edit().putBoolean(KEY_IS_LOGIN, isLogin).apply();
    }

    public static String getLoginType() {
        return getString(KEY_LOGIN_TYPE);
    }

    public static void setLoginType(String loginType) {
        setString(KEY_LOGIN_TYPE, loginType);
    }

    public static String getMemberId() {
        return getString(KEY_MEMBER_ID);
    }

    public static void setMemberId(String memberId) {
        setString(KEY_MEMBER_ID, memberId);
    }

    public static String getName() {
        return getString(KEY_NAME);
    }

    public static void setName(String name) {
        setString(KEY_NAME, name);
    }

    public static String getMail() {
        return getString(KEY_MAIL);
    }

    public static void setMail(String mail) {
        setString(KEY_MAIL, mail);
    }

    public static String getPhone() {
        return getString(KEY_PHONE);
    }

    public static void setPhone(String phone) {
        setString(KEY_PHONE, phone);
    }

    public static String getCountryCode() {
        return getString(KEY_COUNTRY_CODE);
    }

    public static void setCountryCode(String countryCode) {
        setString(KEY_COUNTRY_CODE, countryCode);
    }

    public static String getOpenId() {
        return getString(KEY_OPEN_ID);
    }

    public static void setOpenId(String openId) {
        setString(KEY_OPEN_ID, openId);
    }

    /* device_id of the device that opens by itself at start, 0 for none */
    public static long getDeviceEnter() {
        // The value is stored as a long, so it must be read back with getLong; getInt on this key
        // would fail.
        return getPreferences().getLong(KEY_DEVICE_ENTER, 0);
    }

    public static void setDeviceEnter(long deviceId) {
        getPreferences().edit().putLong(KEY_DEVICE_ENTER, deviceId).apply();
    }

    public static String getSSID() {
        return getString(KEY_SSID);
    }

    public static void setSSID(String ssid) {
        setString(KEY_SSID, ssid);
    }

    /* the screen's densityDpi */
    public static int getDisplay() {
        // When no density has been saved, this returns the current screen's densityDpi rather than
        // a fixed number.
        return getInt(KEY_DISPLAY, Application.getInstance().getResources().getDisplayMetrics().densityDpi);
    }

    public static void setDisplay(int densityDpi) {
        setInt(KEY_DISPLAY, densityDpi);
    }

    public static void setDisplayHeight(int height) {
        setInt(KEY_DISPLAY_HEIGHT, height);
    }

    public static void setScreenWidth(int width) {
        setInt(KEY_SCREEN_WIDTH, width);
    }

    public static int getScreenHeight() {
        // When no height has been saved, this returns the live heightPixels, so the result follows
        // the current display until setScreenHeight is called.
        return getInt(KEY_SCREEN_HEIGHT, Application.getInstance().getResources().getDisplayMetrics().heightPixels);
    }

    public static void setScreenHeight(int height) {
        setInt(KEY_SCREEN_HEIGHT, height);
    }
}
