package com.prirotor.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirotor.app.datamodel.Snippet;

/**
 * The device list last fetched from the server, the pinned devices, and how fresh both are.
 */
public class ListReference {

    private static final String PREFERENCE_NAME = "prirotor_list";

    private static final String KEY_LIST_DATA = "list_data";
    private static final String KEY_LAST_SAVING_TIME = "last_saving_time";
    private static final String KEY_LAST_MACHINE_TIME = "last_machine_time";
    private static final String KEY_PIN = "pin";

    private static SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /* JSON array text of the user's devices, null before the first fetch */
    public static String getListData() {
        return getPreferences().getString(KEY_LIST_DATA, null);
    }

    public static void setListData(String listData) {
        getPreferences().edit()
                .putString(KEY_LIST_DATA, listData)
                .putLong(KEY_LAST_SAVING_TIME, System.currentTimeMillis())
                .apply();
    }

    /* JSON array text of the pinned device ids, "" when none was ever pinned */
    public static String getPin() {
        return getPreferences().getString(KEY_PIN, "");
    }

    public static void setPin(String pin) {
        getPreferences().edit().putString(KEY_PIN, pin).apply();
    }

    /* true when the list was not refreshed within the time limit */
    public static boolean getLastSavingTime() {
        return isOlderThanLimit(getPreferences().getLong(KEY_LAST_SAVING_TIME, 0));
    }

    /* the report time (epoch ms) of the device on screen */
    public static void setLastMachineTime(long machineTime) {
        getPreferences().edit().putLong(KEY_LAST_MACHINE_TIME, machineTime).apply();
    }

    /* true when the device on screen has not reported within the time limit */
    public static boolean getLastMachineTime() {
        return isOlderThanLimit(getPreferences().getLong(KEY_LAST_MACHINE_TIME, 0));
    }

    private static boolean isOlderThanLimit(long time) {
        return System.currentTimeMillis() - time > Snippet.LIMIT_DEVICE_GET_TIME_OUT;
    }
}
