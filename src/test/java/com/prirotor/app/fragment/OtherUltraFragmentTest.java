/*
 * Robolectric tests of the ultra-clean screen, reached from the set-up menu and run against the
 * CloudServer that AppRun starts. openUltra waits until the two turbo options are drawn in
 * different colours, the sign that the device's settings have loaded. chosen reads the same
 * colour, white, to tell which option is picked. The first test checks how "room_area" maps to the
 * three radio buttons and "turbo" to the two options, both on saving and on reading back. The
 * second checks the error dialog shown when the device list cannot be fetched.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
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

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class OtherUltraFragmentTest {

    private CloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /** Opens the ultra-clean mode from the settings menu and waits for the device's settings. */
    private static void openUltra(OtherActivity activity) {
        SettingsScreen.tap(activity, R.id.setup_ultra_mode);
        View turbo = activity.findViewById(R.id.turbo_1);
        // Both options start in the same colour, so a difference means one has been marked from
        // the device's "turbo".
        Await.until(() -> ((TextView) turbo).getCurrentTextColor() != ((TextView) activity.findViewById(R.id.turbo_0)).getCurrentTextColor());
    }

    /** A finger's tap, as the screen sees it: down and up on the view. */
    private static void touch(View view) {
        // DOWN and UP 50 ms apart, then a looper drain so that anything the touch posted runs
        // before the test asserts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean chosen(OtherActivity activity, int id) {
        // The chosen turbo option is the one whose text is white.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor() == activity.getColor(R.color.white);
    }

    @Test
    public void roomSizeAndTurboLoadChangeAndSave() {
        CloudState.Device device = mCloud.state.addDevice(AppRun.signIn(mCloud), "Living room");
        // "room_area" 2 shows as ultra_mode3: the buttons are numbered one above the stored value.
        device.setField("room_area", "2");
        device.setField("turbo", "1");
        OtherActivity activity = SettingsScreen.open(device.deviceId);
        SettingsScreen.tap(activity, R.id.set_up);
        openUltra(activity);
        assertTrue(((RadioButton) activity.findViewById(R.id.ultra_mode3)).isChecked());
        assertTrue(chosen(activity, R.id.turbo_1));

        // Choosing ultra_mode1 saves "room_area" as "0".
        touch(activity.findViewById(R.id.ultra_mode1));
        assertTrue(((RadioButton) activity.findViewById(R.id.ultra_mode1)).isChecked());
        SettingsScreen.tap(activity, R.id.turbo_0);
        assertTrue(chosen(activity, R.id.turbo_0));
        SettingsScreen.tap(activity, R.id.confirm_before);
        Await.until(() -> mCloud.lastRequest("devices_update") != null);
        assertEquals("0", device.row.optString("room_area"));
        assertEquals("0", device.row.optString("turbo"));
        // Saving keeps the ultra screen open.
        assertSame(OtherUltraFragment.class, SettingsScreen.current(activity).getClass());

        // Going back and reopening reads the saved values back from the cloud.
        SettingsScreen.tap(activity, R.id.back);
        openUltra(activity);
        assertTrue(((RadioButton) activity.findViewById(R.id.ultra_mode1)).isChecked());
        assertTrue(chosen(activity, R.id.turbo_0));

        // only the turbo changed: the room size shown is saved with it
        device.setField("room_area", "");
        SettingsScreen.tap(activity, R.id.back);
        openUltra(activity);
        // An empty "room_area" shows as ultra_mode2.
        assertTrue(((RadioButton) activity.findViewById(R.id.ultra_mode2)).isChecked());
        SettingsScreen.tap(activity, R.id.turbo_1, R.id.confirm_before);
        // answered is awaited too, so the whole save has been handled before the row is read.
        Await.until(() -> "1".equals(device.row.optString("turbo")) && AppRun.answered());
        // Only the turbo changed, yet the room size on screen, the second button, is saved with it
        // as "1".
        assertEquals("1", device.row.optString("room_area"));
    }

    @Test
    public void withoutTheDeviceListTheDialogTakesTheUserBack() {
        // A throwing "devices_get" leaves the screen without a device list.
        mCloud.register("devices_get", request -> {
            throw new JSONException("the cloud is down");
        });
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.setup_ultra_mode);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragmentYes dialog = (DialogFragmentYes) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.dialog_yes_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's button returns to the set-up fragment.
        assertSame(OtherSetUpFragment.class, SettingsScreen.current(activity).getClass());
    }
}
