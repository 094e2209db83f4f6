/*
 * Robolectric tests of the off-time screen, reached from the settings set-up menu and run against
 * the CloudServer that AppRun starts and signs into. setUp gives the account one device with
 * "hibernate" set to "1". Each test opens the screen through openOffTime, which waits for the
 * fragment's mDeviceId before any view is read. The tests then check what the screen shows, what
 * lands in the device's row or in the last "devices_update" request, and which fragment is current
 * afterwards. tearDown stops the cloud after each test.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.activities.SettingsScreen;
import com.prirotor.app.fragment.dialog.DialogFragmentYes;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class OtherOffTimeFragmentTest {

    private CloudServer mCloud;
    /**
     * The device each test edits, in the account that signIn returns.
     */
    private CloudState.Device mDevice;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        mDevice = mCloud.state.addDevice(AppRun.signIn(mCloud), "Bedroom");
        // With "hibernate" on and no times set, the screen opens with its switch on and a 09:00 to
        // 18:00 period on days 1 to 5, as the first test reads.
        mDevice.setField("hibernate", "1");
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /** Opens the off time from the settings menu and waits for the device's schedule. */
    private static OtherActivity openOffTime(OtherActivity activity) {
        SettingsScreen.tap(activity, R.id.setup_off_time);
        OtherOffTimeFragment screen = (OtherOffTimeFragment) SettingsScreen.current(activity);
        // Until mDeviceId is set, the views still hold their defaults, so an assertion made
        // earlier would read the wrong schedule.
        Await.until(() -> screen.mDeviceId != null);
        return activity;
    }

    private static OtherActivity openOffTime() {
        // Device id 0 starts the device spinner on the first device added.
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up);
        return openOffTime(activity);
    }

    private static String text(OtherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(OtherActivity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void theScheduleIsEditedSavedAndShownAgain() {
        OtherActivity activity = openOffTime();
        assertTrue(checked(activity, R.id.select_on_off));
        // The times are drawn with a full-width colon, so the expected strings must keep that
        // character.
        assertEquals("Off from 09：00", text(activity, R.id.off_time_starts));
        assertEquals("Off until 18：00", text(activity, R.id.off_time_end));
        assertEquals("Days: 1,2,3,4,5", text(activity, R.id.work_day));

        // 08:00 is later sent as 8 × 3600000 = 28800000 ms.
        SettingsScreen.pickTime(activity, R.id.off_time_starts, 8, 0);
        SettingsScreen.pickTime(activity, R.id.off_time_end, 17, 30);
        assertEquals("Off until 17：30", text(activity, R.id.off_time_end));
        // toggleDays takes zero-based indexes: index 5 adds day 6, giving "1,2,3,4,5,6".
        SettingsScreen.toggleDays(activity, 5);
        assertEquals("Days: 1,2,3,4,5,6", text(activity, R.id.work_day));
        // Both switches are turned on before confirming, which is why "standby_place" and "sun"
        // come back as "1" below.
        SettingsScreen.tap(activity, R.id.select_place_on_off, R.id.select_saving_on_off, R.id.confirm_before);

        // A save returns to the set-up fragment, so waiting for that fragment also waits for the
        // update.
        Await.until(() -> SettingsScreen.current(activity) instanceof OtherSetUpFragment);
        assertEquals("1", mDevice.row.optString("hibernate"));
        assertEquals(String.valueOf(8 * 3600000), mDevice.row.optString("hibernate_stime"));
        // 17:30 is 17 × 3600000 + 30 × 60000 = 63000000 ms.
        assertEquals(String.valueOf(17 * 3600000 + 30 * 60000), mDevice.row.optString("hibernate_etime"));
        assertEquals("1,2,3,4,5,6", mDevice.row.optString("standby_day"));
        assertEquals("1", mDevice.row.optString("standby_place"));
        assertEquals("1", mDevice.row.optString("sun"));

        // Reopening reads the schedule back from the cloud, so the views below show the saved
        // values.
        openOffTime(activity);
        assertEquals("Off from 08：00", text(activity, R.id.off_time_starts));
        assertEquals("Off until 17：30", text(activity, R.id.off_time_end));
        assertEquals("Days: 1,2,3,4,5,6", text(activity, R.id.work_day));
        assertTrue(checked(activity, R.id.select_place_on_off));
        assertTrue(checked(activity, R.id.select_saving_on_off));
    }

    @Test
    public void choosingAnotherDeviceShowsAndSavesItsSchedule() {
        // A second device of the same owner with both switches on, so switching visibly changes
        // the views.
        CloudState.Device office = mCloud.state.addDevice(mDevice.owner, "Office");
        office.setField("hibernate", "1");
        office.setField("standby_place", "1");
        office.setField("sun", "1");
        OtherActivity activity = openOffTime();
        // The spinner starts on mDevice, whose place switch is off.
        assertFalse(checked(activity, R.id.select_place_on_off));
        // a day ticked on the first device and not saved
        SettingsScreen.toggleDays(activity, 5);

        ((Spinner) activity.findViewById(R.id.select_the_machine)).setSelection(1);
        // Draining the main looper lets the selection listener run and fill the views from the
        // office's row.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(activity, R.id.select_place_on_off));
        assertTrue(checked(activity, R.id.select_saving_on_off));
        SettingsScreen.tap(activity, R.id.confirm_before);
        Await.until(() -> mCloud.lastRequest("devices_update") != null);
        // The update must name the newly chosen device.
        assertEquals(String.valueOf(office.deviceId), mCloud.lastRequest("devices_update").optString("device_id"));
        assertEquals("1", office.row.optString("standby_place"));
        assertEquals("1", office.row.optString("sun"));
        // Only days 1 to 5 are sent: the unsaved tick made on the first device is dropped when the
        // device changes.
        assertEquals("1,2,3,4,5", mCloud.lastRequest("devices_update").optString("standby_day"));
    }

    @Test
    public void aPeriodOverlappingTheSleepTimeIsRefused() {
        // With sleep on, the device has a 22:00 to 07:00 sleep period, which an off period ending
        // at 23:00 overlaps.
        mDevice.setField("sleep_time", "1");
        OtherActivity activity = openOffTime();
        SettingsScreen.pickTime(activity, R.id.off_time_end, 23, 0);
        SettingsScreen.tap(activity, R.id.confirm_before);
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        // Each time in the message arguments carries a leading space.
        assertEquals(activity.getString(R.string.time_conflict_show_sleep_time, " 22：00", " 07：00"),
                shadowOf(conflict).getMessage().toString());
        // A refused period sends nothing to the cloud.
        assertNull(mCloud.lastRequest("devices_update"));
    }

    @Test
    public void withoutTheDeviceListTheDialogTakesTheUserBack() {
        // Making "devices_get" throw leaves the screen with no device list.
        mCloud.register("devices_get", request -> {
            throw new JSONException("the cloud is down");
        });
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.setup_off_time);
        // The error dialog is found under the tag "dialog" in the activity's fragment manager.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((DialogFragmentYes) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(activity.getString(R.string.other_offtime_get_list_error_message),
                ((TextView) dialog.findViewById(R.id.dialog_yes_message)).getText().toString());
        dialog.findViewById(R.id.dialog_yes_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's button takes the user back to the set-up fragment.
        assertSame(OtherSetUpFragment.class, SettingsScreen.current(activity).getClass());
    }
}
