package com.prirotor.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirotor.app.Application;
import com.prirotor.app.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen as the app opens it, and the taps a user makes on it.
 */
public class SettingsScreen {

    /** OtherActivity as the device screen opens it with its device's id, or as the main screen does (0). */
    public static OtherActivity open(long deviceId) {
        Intent intent = new Intent(Application.getInstance(), OtherActivity.class);
        if (deviceId != 0) {
            intent.putExtra("device_id", deviceId);
        }
        return Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
    }

    /** Taps the views with these ids in turn, letting the screen settle after each. */
    public static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen showing in the settings screen's content view. */
    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** Picks a time in the time dialog that a tap on this view opens. */
    public static void pickTime(OtherActivity activity, int id, int hour, int minute) {
        tap(activity, id);
        DialogFragment dialog = (DialogFragment) current(activity).getChildFragmentManager()
                .findFragmentByTag("DialogYesNoFragment");
        TimePicker picker = dialog.getDialog().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getDialog().findViewById(R.id.Button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks these days (0 Monday to 6 Sunday) on or off in the days dialog. */
    public static void toggleDays(OtherActivity activity, int... days) {
        tap(activity, R.id.work_day);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int day : days) {
            shadowOf(dialog).clickOnItem(day);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
