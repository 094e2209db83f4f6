/*
 * Robolectric tests of the sleep-time screen, opened from the set-up menu and run against the
 * CloudServer that AppRun starts, with one signed-in account per test. Each test adds its own
 * devices and opens the screen through openSleepTime, which waits for the fragment's mDeviceId. It
 * then checks the views, the device's row in the cloud state, or the last "devices_update"
 * request. The end-song spinner plays a preview, so the first test collects every
 * ShadowMediaPlayer created and checks that each is released. Other tests cover switching devices,
 * a rotation with a time dialog open, an empty device list, a clash with the off time and a failed
 * list request.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prirotor.app.AppRun;
import com.prirotor.app.Application;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class OtherSleepTimeFragmentTest {

    private CloudServer mCloud;
    /**
     * The account that every added device belongs to, signed in before each test so the screen can
     * fetch its devices.
     */
    private CloudState.Account mAccount;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        mAccount = AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /** Opens the sleep time from the settings menu and waits for the chosen device's schedule. */
    private static void openSleepTime(OtherActivity activity) {
        SettingsScreen.tap(activity, R.id.sleeping_time);
        OtherSleepTimeFragment screen = (OtherSleepTimeFragment) SettingsScreen.current(activity);
        // Until mDeviceId is set, the views still show their defaults.
        Await.until(() -> screen.mDeviceId != null);
    }

    private static String text(OtherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an end song with a finger, as the preview plays only then, and returns its player. */
    private static ShadowMediaPlayer preview(Spinner song, int position, List<ShadowMediaPlayer> players) {
        long now = SystemClock.uptimeMillis();
        // A DOWN followed by CANCEL gives the spinner a touch without a click, so the screen sees
        // a touch before the selection changes.
        song.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        song.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        song.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest player is the preview that this selection just started.
        return players.get(players.size() - 1);
    }

    @Test
    public void theScheduleIsEditedSavedAndShownAgain() {
        // Added first, the living room takes spinner position 0 and the bedroom position 1.
        mCloud.state.addDevice(mAccount, "Living room");
        CloudState.Device bedroom = mCloud.state.addDevice(mAccount, "Bedroom");
        bedroom.setField("sleep_time", "1");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from here on is collected, including the previews and any sound
        // played on confirm, for the release check at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // opened from the bedroom purifier's screen
        OtherActivity activity = SettingsScreen.open(bedroom.deviceId);
        SettingsScreen.tap(activity, R.id.set_up);
        openSleepTime(activity);
        Spinner devices = activity.findViewById(R.id.select_the_machine);
        // Opening with the bedroom's id selects it, at position 1, rather than the first device.
        assertEquals(1, devices.getSelectedItemPosition());
        assertTrue(((Switch) activity.findViewById(R.id.select_on_off)).isChecked());
        // With "sleep_time" on and no times set, the screen shows 22:00 to 07:00 on all seven
        // days.
        assertEquals("Sleep starts at 22：00", text(activity, R.id.sleep_time_starts));
        assertEquals("Sleep ends at 07：00", text(activity, R.id.sleep_time_end));
        assertEquals("Days: 1,2,3,4,5,6,7", text(activity, R.id.work_day));

        // 23:30 is saved as (23 × 60 + 30) × 60000 = 84600000 ms.
        SettingsScreen.pickTime(activity, R.id.sleep_time_starts, 23, 30);
        assertEquals("Sleep starts at 23：30", text(activity, R.id.sleep_time_starts));
        SettingsScreen.pickTime(activity, R.id.sleep_time_end, 6, 15);
        // Indexes 5 and 6 untick days 6 and 7, leaving days 1 to 5.
        SettingsScreen.toggleDays(activity, 5, 6);
        assertEquals("Days: 1,2,3,4,5", text(activity, R.id.work_day));
        Spinner song = activity.findViewById(R.id.end_song_spinner);
        // The preview at position 5 must end once another song is previewed.
        ShadowMediaPlayer first = preview(song, 5, players);
        ShadowMediaPlayer preview = preview(song, 3, players);
        // Position 3 plays this raw resource, addressed by package name and resource id.
        assertEquals(DataSource.toDataSource("android.resource://com.prirotor.app/" + R.raw.every_eye_will_see_him),
                preview.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        // the song heard before is let go
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        ((Spinner) activity.findViewById(R.id.max_wind_speed)).setSelection(4);
        // select_saving_on_off turns on "sun", which is checked below.
        SettingsScreen.tap(activity, R.id.select_saving_on_off, R.id.confirm_before);

        // Reaching the set-up fragment means the save has completed.
        Await.until(() -> SettingsScreen.current(activity) instanceof OtherSetUpFragment);
        assertEquals(String.valueOf(bedroom.deviceId), mCloud.lastRequest("devices_update").optString("device_id"));
        assertEquals("1", bedroom.row.optString("sleep_time"));
        assertEquals(String.valueOf((23 * 60 + 30) * 60000), bedroom.row.optString("sleep_stime"));
        // 06:15 is (6 × 60 + 15) × 60000 = 22500000 ms.
        assertEquals(String.valueOf((6 * 60 + 15) * 60000), bedroom.row.optString("sleep_etime"));
        assertEquals("1,2,3,4,5", bedroom.row.optString("sleep_day"));
        // "p" holds the song's spinner position, 3.
        assertEquals("3", bedroom.row.optString("p"));
        // "max_dac" is the wind-speed position plus one: position 4 saves "5".
        assertEquals("5", bedroom.row.optString("max_dac"));
        assertEquals("1", bedroom.row.optString("sun"));
        // the preview and the confirm's beep are let go once the screen is left and the beep played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // Reopening shows the saved values, including the song and wind-speed positions.
        openSleepTime(activity);
        assertEquals("Sleep starts at 23：30", text(activity, R.id.sleep_time_starts));
        assertEquals("Sleep ends at 06：15", text(activity, R.id.sleep_time_end));
        assertEquals("Days: 1,2,3,4,5", text(activity, R.id.work_day));
        assertEquals(3, song.getSelectedItemPosition());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.max_wind_speed)).getSelectedItemPosition());
        assertTrue(((Switch) activity.findViewById(R.id.select_saving_on_off)).isChecked());
    }

    @Test
    public void choosingAnotherDeviceShowsAndSavesItsSchedule() {
        // Both devices have sleep on, so switching changes only the values checked below.
        mCloud.state.addDevice(mAccount, "Living room").setField("sleep_time", "1");
        CloudState.Device bedroom = mCloud.state.addDevice(mAccount, "Bedroom");
        bedroom.setField("sleep_time", "1");
        // 21 × 3600000 = 75600000 ms, shown as 21:00.
        bedroom.setField("sleep_stime", String.valueOf(21 * 3600000));
        bedroom.setField("sun", "1");
        bedroom.setField("max_dac", "4");
        // Id 0 starts the spinner on the living room.
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up);
        openSleepTime(activity);
        // a day unticked on the first device and not saved
        SettingsScreen.toggleDays(activity, 6);

        ((Spinner) activity.findViewById(R.id.select_the_machine)).setSelection(1);
        // Running the main looper lets the selection listener load the bedroom's schedule.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sleep starts at 21：00", text(activity, R.id.sleep_time_starts));
        // All seven days show again: the day 7 unticked on the living room does not carry over.
        assertEquals("Days: 1,2,3,4,5,6,7", text(activity, R.id.work_day));
        assertTrue(((Switch) activity.findViewById(R.id.select_saving_on_off)).isChecked());
        // "max_dac" 4 maps back to position 3.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.max_wind_speed)).getSelectedItemPosition());
        SettingsScreen.tap(activity, R.id.confirm_before);
        Await.until(() -> mCloud.lastRequest("devices_update") != null);
        assertEquals(String.valueOf(bedroom.deviceId), mCloud.lastRequest("devices_update").optString("device_id"));
        assertEquals("1", bedroom.row.optString("sun"));
        assertEquals("4", bedroom.row.optString("max_dac"));
        // The unsaved change is absent from the request as well.
        assertEquals("1,2,3,4,5,6,7", mCloud.lastRequest("devices_update").optString("sleep_day"));
    }

    @Test
    public void aTimeDialogRestoredAfterARotationClosesOnOk() {
        mCloud.state.addDevice(mAccount, "Bedroom");
        // Built directly from a plain intent so that the controller can recreate the activity, as
        // a rotation does.
        ActivityController<OtherActivity> phone = Robolectric.buildActivity(OtherActivity.class,
                new Intent(Application.getInstance(), OtherActivity.class)).setup();
        SettingsScreen.tap(phone.get(), R.id.set_up);
        openSleepTime(phone.get());
        // Tapping the start time opens its dialog, which must survive the recreate.
        SettingsScreen.tap(phone.get(), R.id.sleep_time_starts);

        phone.recreate();
        // The restored dialog sits in the current fragment's child manager under
        // "DialogYesNoFragment", so it is looked up there after the recreate.
        FragmentManager dialogs = SettingsScreen.current(phone.get()).getChildFragmentManager();
        ((DialogFragment) dialogs.findFragmentByTag("DialogYesNoFragment")).getDialog().findViewById(R.id.Button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must dismiss the dialog that was restored, not only the one shown before the
        // rotation.
        assertNull(dialogs.findFragmentByTag("DialogYesNoFragment"));
    }

    @Test
    public void withoutDevicesConfirmAsksTheCloudAndStays() {
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.sleeping_time);
        // AppRun.answered is part of the wait, so the empty list has been handled and not merely
        // requested.
        Await.until(() -> mCloud.lastRequest("devices_get") != null && AppRun.answered());
        // No devices were added, so the spinner is empty.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.select_the_machine)).getCount());

        SettingsScreen.tap(activity, R.id.confirm_before);
        // With no device, confirm still sends an update, and the screen does not leave.
        Await.until(() -> mCloud.lastRequest("devices_update") != null && AppRun.answered());
        assertSame(OtherSleepTimeFragment.class, SettingsScreen.current(activity).getClass());
    }

    @Test
    public void aPeriodOverlappingTheOffTimeIsRefused() {
        CloudState.Device device = mCloud.state.addDevice(mAccount, "Bedroom");
        // With both periods on, the off time is the 09:00 to 18:00 period named in the message
        // below.
        device.setField("sleep_time", "1");
        device.setField("hibernate", "1");
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up);
        openSleepTime(activity);

        // A sleep period from 17:00 to the shown end of 07:00 covers the off period.
        SettingsScreen.pickTime(activity, R.id.sleep_time_starts, 17, 0);
        SettingsScreen.tap(activity, R.id.confirm_before);
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.time_conflict_show_off_time, " 09：00", " 18：00"),
                shadowOf(conflict).getMessage().toString());
        // Nothing is sent and the screen stays open.
        assertNull(mCloud.lastRequest("devices_update"));
        assertSame(OtherSleepTimeFragment.class, SettingsScreen.current(activity).getClass());
    }

    @Test
    public void withoutTheDeviceListTheDialogTakesTheUserBack() {
        // A throwing "devices_get" leaves the screen with no device list.
        mCloud.register("devices_get", request -> {
            throw new JSONException("the cloud is down");
        });
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.sleeping_time);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragmentYes dialog = (DialogFragmentYes) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The error dialog's button returns to the set-up fragment.
        dialog.getDialog().findViewById(R.id.dialog_yes_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(OtherSetUpFragment.class, SettingsScreen.current(activity).getClass());
    }
}
