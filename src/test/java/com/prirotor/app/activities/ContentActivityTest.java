/*
 * Exercises ContentActivity against a cloud server holding one signed-in account with two devices,
 * Bedroom added first and Office with a PM2.5 reading of 42. A test reaches the screen through
 * open, which lets MainActivity fetch the device list before show builds the screen with the
 * device's id, or through show alone. Time moves only through advance, which steps the paused
 * frame clock and the looper together in 16 ms frames, and runUntil, which repeats advance while
 * the app's requests go out and come back in real time. Server state is edited through change
 * while the screen is open, and tearDown waits out the app's requests before stopping the server.
 */
package com.prirotor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.CloudState;

/**
 * The device screen, opened from the device list on one of the account's purifiers, against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    private CloudServer mCloud;
    private CloudState.Device mBedroom;
    private CloudState.Device mOffice;
    /**
     * The device screen most recently built by show; each show replaces it, so the helpers below
     * read the latest one.
     */
    private ContentActivity mScreen;

    @Before
    public void setUp() throws IOException {
        // Frames come as the clock is advanced, like every other timed task of the looper
        ShadowChoreographer.setPaused(true);
        mCloud = AppRun.startCloud();
        CloudState.Account account = AppRun.signIn(mCloud);
        // Bedroom is added before Office, and the picker test expects it at position 0.
        mBedroom = mCloud.state.addDevice(account, "Bedroom");
        mOffice = mCloud.state.addDevice(account, "Office");
        mOffice.setReading("pm2_5", 42);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /** The device list fetches the devices and the user opens one of them. */
    private void open(CloudState.Device device) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The clock keeps running until ListReference holds list data, that is, until the device
        // list has come back.
        runUntil(() -> ListReference.getListData() != null);
        // MainActivity is paused and stopped, as when another screen covers it, before the device
        // screen is built.
        main.pause().stop();
        show(device);
    }

    /** The device screen started as HomeFragment starts it. */
    private void show(CloudState.Device device) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.prirotor.app", ContentActivity.class.getName())
                .putExtra("device_id", device.deviceId);
        // setup runs the activity through create, start and resume; the 2000 ms after it let the
        // first answers and animations play out, so the first assertions find readings already
        // shown.
        mScreen = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        advance(2000);
    }

    /** Lets the app's clock run frame by frame. */
    private static void advance(long millis) {
        // The loop rounds up to whole 16 ms frames: 2000 ms is exactly 125 frames, while 500 ms
        // runs 32 frames, 512 ms, and 100 ms runs 7 frames, 112 ms.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets the app's clock run while the stand-in answers, until condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // Each turn gives 512 ms of looper time; Await then idles the looper, checks, and sleeps
        // 10 ms of real time, failing after ten real seconds, so network answers arriving on other
        // threads have real time to come in.
        Await.until(() -> {
            advance(500);
            return condition.getAsBoolean();
        });
    }

    /** Changes the stand-in's state between two of its answers. */
    private void change(Runnable change) {
        synchronized (mCloud.state) {
            change.run();
        }
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private String deviceName() {
        return ((TextView) ((Spinner) mScreen.findViewById(R.id.toolbar_spinner)).getSelectedView()
                .findViewById(R.id.text_name)).getText().toString();
    }

    private boolean visible(int id) {
        return mScreen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** True when the button's effect keeps pulsing, as it does for the mode that runs. */
    private boolean pulses(int id) {
        Animation animation = mScreen.findViewById(id).getAnimation();
        // An animation merely set but not started, or one with a finite repeat count, counts as
        // not pulsing.
        return animation != null && animation.hasStarted() && animation.getRepeatCount() == Animation.INFINITE;
    }

    private int windMask() {
        // The mask's width in pixels; the speed test expects it to shrink once a higher speed is
        // shown.
        return mScreen.findViewById(R.id.wind_mask).getLayoutParams().width;
    }

    /** A finger slides on the view and holds a while, over one of the screen's refreshes, then lifts. */
    private void drag(int id, float dx) {
        View view = mScreen.findViewById(id);
        // The move lands dx pixels right of the down point within 50 ms; obtain's first two
        // arguments are the down time and the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        // The 3000 ms hold is advanced frame by frame, so the screen's timed refresh runs while
        // the finger is still down; the lift's event time, 3100, comes after that hold.
        advance(3000);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 3100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    @Test
    public void opensOnTheDeviceAndThePickerShowsAnother() {
        open(mOffice);
        assertEquals("Office", deviceName());
        assertEquals("42", text(R.id.pm25text));
        assertEquals(mScreen.getString(R.string.content_pm25_status_auto_7), text(R.id.content_status_text));

        ((Spinner) mScreen.findViewById(R.id.toolbar_spinner)).setSelection(0);
        // Bedroom's pm2_5 is never set in this test, so the 8 expected below is the reading it was
        // created with.
        advance(2000);
        assertEquals("Bedroom", deviceName());
        assertEquals("8", text(R.id.pm25text));
        assertEquals(mScreen.getString(R.string.content_pm25_status_auto_2), text(R.id.content_status_text));
    }

    @Test
    public void readingsStayLiveAndAStoppedDeviceShowsNotConnected() {
        open(mBedroom);
        // The change goes in while the screen is open, and runUntil waits for a later answer to
        // show 30 rather than expecting it at once.
        change(() -> mBedroom.setReading("pm2_5", 30));
        runUntil(() -> "30".equals(text(R.id.pm25text)));
        assertEquals(mScreen.getString(R.string.content_pm25_status_auto_5), text(R.id.content_status_text));

        change(() -> {
            mBedroom.online = false;
            mBedroom.setReading("modifytime", System.currentTimeMillis() - 60000);
        });
        runUntil(() -> mScreen.getString(R.string.content_gui_no_connect).equals(text(R.id.content_status_text)));
        assertFalse(mScreen.findViewById(R.id.content_switch).isEnabled());
        assertFalse(mScreen.findViewById(R.id.content_speed).isEnabled());

        // a device that runs at a low manual speed but reports no reading, in the colour of the others
        change(() -> {
            mBedroom.online = true;
            mBedroom.setReading("modifytime", System.currentTimeMillis());
            mBedroom.setReading("model", "M");
            mBedroom.setReading("pm2_5", -1);
        });
        // The status text reads the same before and after this change, so the re-enabled switch is
        // what shows the new answer has arrived.
        runUntil(() -> mScreen.findViewById(R.id.content_switch).isEnabled());
        assertEquals(mScreen.getString(R.string.content_gui_no_connect), text(R.id.content_status_text));
        assertEquals(mScreen.getColor(R.color.colorPrimaryDark), ((TextView) mScreen.findViewById(R.id.content_status_text)).getCurrentTextColor());
    }

    @Test
    public void aRemovedDeviceClosesTheScreen() {
        open(mBedroom);
        // Removing the device from the server's list, rather than marking it offline, is what
        // brings up the removal dialog.
        change(() -> mCloud.state.devices.remove(mBedroom));
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mScreen.getString(R.string.content_detect_remove_device_context),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 112 ms of frames let the screen act on the click before isFinishing is checked.
        advance(100);
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void theReadingsSwitchBySwipeAndByTheTabDots() {
        open(mBedroom);
        View picture = mScreen.findViewById(R.id.monster_show_layout);
        // a swipe to the left brings the next reading, PM1
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        // Down at x 400 and up at x 250 within 100 ms is a 150-pixel leftward swipe with no move
        // event between.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 250, 100, 0));
        advance(2000);
        assertEquals("PM1.0", text(R.id.pm25text_l));
        assertEquals("5", text(R.id.pm25text));
        assertEquals(mScreen.getString(R.string.content_pm1_status_auto_1), text(R.id.content_status_text));
        // PM1 is dot position 1, so VOC, reached by the next swipe, is position 2, and the tabs
        // selected below, 3 and 4, bring CO2 and pressure.
        assertEquals(1, ((TabLayout) mScreen.findViewById(R.id.tabDots)).getSelectedTabPosition());

        // the next swipe takes PM1's panel out with its own unit
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 250, 100, 0));
        // Checked before any frame runs: right after the swipe the outgoing panel still carries
        // PM1's label.
        assertEquals("PM1.0", text(R.id.pm25text_l_back));
        advance(2000);
        assertEquals("VOC", text(R.id.pm25text_l));
        assertTrue(visible(R.id.iaq_layout_r));
        assertTrue(visible(R.id.dashview_01_iaq));
        assertEquals(mScreen.getString(R.string.content_voc_iaq_high_1), text(R.id.content_status_text));

        TabLayout dots = mScreen.findViewById(R.id.tabDots);
        dots.getTabAt(3).select();
        advance(2000);
        assertEquals("CO2", text(R.id.pm25text_l));
        assertEquals("eq.", text(R.id.pm25text_l2));
        assertEquals("ppm", text(R.id.pm25text_r));
        assertEquals("600", text(R.id.pm25text));
        assertEquals(mScreen.getString(R.string.content_co2_high_2), text(R.id.content_status_text));

        dots.getTabAt(4).select();
        advance(2000);
        assertEquals("hPa", text(R.id.pm25text_r));
        assertEquals("1013", text(R.id.pm25text));
        assertTrue(visible(R.id.view_degree_atmo));
        assertFalse(visible(R.id.content_status_text));
    }

    @Test
    public void powerAutoSleepAndSpeedAreSentKeptAndShown() {
        List<MediaPlayer> beeps = new ArrayList<>();
        // Every MediaPlayer the app creates from here on is collected, so the beeps can be counted
        // and their final state checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
        open(mBedroom);

        mScreen.findViewById(R.id.content_sleep).performClick();
        runUntil(() -> visible(R.id.sleep_show) && pulses(R.id.effect_2));
        // lastRequest reads what the app sent; entering sleep also sends speed 2, and airData and
        // row are the server's device state after the command.
        assertEquals("1", mCloud.lastRequest("devices_update").optString("sleep"));
        assertEquals("2", mCloud.lastRequest("devices_update").optString("dac"));
        assertEquals("O", mBedroom.airData.optString("model"));
        assertEquals(1, mBedroom.row.optInt("sleep"));

        mScreen.findViewById(R.id.content_auto).performClick();
        runUntil(() -> !visible(R.id.sleep_show) && pulses(R.id.effect_1));
        assertEquals("A", mBedroom.airData.optString("model"));
        assertEquals(1, mBedroom.row.optInt("auto"));

        // Taken before the drag so the wait below can require the mask to have narrowed at speed
        // 5.
        int maskBefore = windMask();
        drag(R.id.content_speed, 1000);
        // the fan icon turns once in 600 ms at speed 5; under Robolectric an endless animator
        // repeats once, so the one of the earlier speed may end and the next refresh start another
        runUntil(() -> mBedroom.airData.optInt("dac") == 5 && windMask() < maskBefore && pulses(R.id.effect_3)
                && mScreen.fan_animator.isStarted() && mScreen.fan_animator.getDuration() == 600);
        assertEquals("5", mCloud.lastRequest("devices_update").optString("dac"));
        // Choosing a speed by hand sends auto 0 and turns the mode to M, so the auto effect stops
        // pulsing.
        assertEquals("0", mCloud.lastRequest("devices_update").optString("auto"));
        assertEquals("M", mBedroom.airData.optString("model"));
        assertFalse(pulses(R.id.effect_1));

        mScreen.findViewById(R.id.content_switch).performClick();
        runUntil(() -> mBedroom.row.optInt("enable") == 0 && !visible(R.id.effect_0));
        assertFalse(mScreen.fan_animator.isStarted());
        // each beep's player is released once it has played
        advance(1000);
        // Four players, matching the four controls pressed: sleep, auto, speed and power; END is
        // the state a player reaches once released.
        assertEquals(4, beeps.size());
        for (MediaPlayer beep : beeps) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        }
    }

    @Test
    public void aCommandTheDeviceCannotTakeIsRefused() {
        open(mBedroom);
        change(() -> mBedroom.online = false);
        mScreen.findViewById(R.id.content_auto).performClick();
        runUntil(() -> mScreen.getString(R.string.content_error_no_permission).equals(ShadowToast.getTextOfLatestToast()));
        // The mode stays A on the server and the auto button stays enabled, so a refused command
        // leaves the screen usable.
        assertEquals("A", mBedroom.airData.optString("model"));
        assertTrue(mScreen.findViewById(R.id.content_auto).isEnabled());
    }

    @Test
    public void theDetailPanelShowsTemperatureInTheChosenUnitHumidityWattsAndFilter() {
        // Temperature type 2 gives Fahrenheit: the 20 set below shows as 20 × 9 / 5 + 32 = 68.0°F.
        AppPreference.setTemperatureType(2);
        mBedroom.setReading("temp", 20);
        // 12.34 W is shown with one decimal as 12.3W; humidity is never set, so the 50.0% is
        // Bedroom's reading as created.
        mBedroom.setReading("w", 12.34);
        mBedroom.setReading("cfm_order", "207");
        open(mBedroom);
        assertEquals("68.0°F", text(R.id.temp_value));
        assertEquals("50.0%", text(R.id.humidity_value));
        assertEquals("12.3W", text(R.id.watts_value));
        assertEquals(R.drawable.filter_02_o,
                shadowOf(((ImageView) mScreen.findViewById(R.id.filter_icon)).getDrawable()).getCreatedFromResId());

        // a device that reports no temperature or humidity
        mOffice.setReading("temp", "");
        // An empty string for temperature and a JSON null for humidity both show as -.- in place
        // of a number.
        mOffice.setReading("wet", JSONObject.NULL);
        show(mOffice);
        runUntil(() -> text(R.id.temp_value).startsWith("-.-"));
        assertEquals("-.-°F", text(R.id.temp_value));
        assertEquals("-.-%", text(R.id.humidity_value));
    }

    @Test
    public void theLeafMenuOpensThisDevicesSettingsAndBackCloses() {
        open(mOffice);
        mScreen.findViewById(R.id.leaf_menu).performClick();
        Intent settings = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), settings.getComponent().getClassName());
        // getLongExtra's default of 0 would fail this check if the id were missing from the
        // intent.
        assertEquals(mOffice.deviceId, settings.getLongExtra("device_id", 0));

        mScreen.findViewById(R.id.back).performClick();
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void theLayoutsForDenserScreensShowTheSame() {
        open(mOffice);
        for (int display : new int[]{420, 480}) {
            // The display value is set before show builds a new screen, so that screen is created
            // with it, and the same name and reading must appear for each value.
            AppPreference.setDisplay(display);
            show(mOffice);
            assertEquals("Office", deviceName());
            assertEquals("42", text(R.id.pm25text));
        }
    }
}
