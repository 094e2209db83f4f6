/*
 * Tests the date and time dialog fragments, each built from a time in milliseconds and shown on a
 * bare FragmentActivity. The date dialog opens on the given day and returns the picked day with
 * the time of day unchanged. The time dialog opens on the given hour and minute and returns the
 * picked ones with the day unchanged. Both hand the result back through a listener when the accept
 * button is clicked.
 */
package com.prirotor.app.fragment.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.prirotor.app.Await;
import com.prirotor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The date and time pickers a caller opens on a device's time. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataDialogsTest {

    @Test
    public void pickersShowTheGivenTimeAndHandOnThePickedOne() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar given = Calendar.getInstance();
        // A fixed day at 9:30:00 in the default time zone; the milliseconds keep the current
        // instant's value, which no check reads.
        given.set(2026, Calendar.MARCH, 14, 9, 30, 0);
        // A one-element array lets both listener lambdas write the result where the test can read
        // it.
        long[] picked = new long[1];

        DialogFragmentDeviceDataDate date = DialogFragmentDeviceDataDate.newInstance(given.getTimeInMillis());
        date.setListener(time -> picked[0] = time);
        date.show(host.getSupportFragmentManager(), "date");
        Await.until(() -> date.getDialog() != null && date.getDialog().isShowing());
        DatePicker datePicker = date.getDialog().findViewById(R.id.datepicker);
        assertEquals(14, datePicker.getDayOfMonth());
        // Only the date changes, so the accepted result still has hour 9 from the given time.
        datePicker.updateDate(2026, Calendar.APRIL, 2);
        date.getDialog().findViewById(R.id.button_accept).performClick();
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(picked[0]);
        assertEquals(Calendar.APRIL, result.get(Calendar.MONTH));
        assertEquals(2, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, result.get(Calendar.HOUR_OF_DAY));

        // The time dialog starts from the original given time, not from the date just picked, so
        // day 14 is expected below.
        DialogFragmentDeviceDataTime time = DialogFragmentDeviceDataTime.newInstance(given.getTimeInMillis());
        time.setListener(value -> picked[0] = value);
        time.show(host.getSupportFragmentManager(), "time");
        Await.until(() -> time.getDialog() != null && time.getDialog().isShowing());
        Dialog dialog = time.getDialog();
        TimePicker timePicker = dialog.findViewById(R.id.time_picker);
        assertEquals(9, (int) timePicker.getHour());
        assertEquals(30, (int) timePicker.getMinute());
        timePicker.setHour(21);
        timePicker.setMinute(5);
        dialog.findViewById(R.id.button_accept).performClick();
        result.setTimeInMillis(picked[0]);
        assertEquals(21, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, result.get(Calendar.MINUTE));
        // The day stays 14, so picking a time leaves the date part untouched.
        assertEquals(14, result.get(Calendar.DAY_OF_MONTH));
    }
}
