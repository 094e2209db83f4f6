/*
 * Tests the main screen's device list against a local cloud server that is started and signed into
 * before each test and stopped after it. Each test puts devices, accounts or shares into
 * cloud.state, opens a MainScreen, and checks what the rows show and what taps, swipes, pulls,
 * dialogs and local broadcasts lead to. The list's refreshes are proven by the server's own
 * request log: listRequests counts device-list requests, so a higher count after pullDown means
 * the pull reached the cloud.
 */
package com.prirotor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Application;
import com.prirotor.app.Await;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.fragment.AddDeviceFragment;
import com.prirotor.app.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced in every setUp, so no devices or requests carry over from one test to the next.
     */
    private CloudServer cloud;
    /**
     * The signed-in account: devices added for it show in its list, and shares are made out to its
     * phone and country code.
     */
    private CloudState.Account me;

    @Before
    public void setUp() throws IOException {
        // The server must be up before signIn, which signs in against it.
        cloud = AppRun.startCloud();
        me = AppRun.signIn(cloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(cloud);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts device-list requests in the server's log so far; callers take a count, act, and wait
     * for it to grow.
     */
    private int listRequests() {
        int count = 0;
        for (CloudServer.Request request : cloud.requests()) {
            // A request counts only if both its formaction and its URL match.
            count += request.formaction().equals("devices_get") && request.url.contains("203.0.113.10") ? 1 : 0;
        }
        return count;
    }

    /** Pulls the list down past the refresh distance, as a thumb does. */
    private static void pullDown(MainScreen screen) {
        // The drag runs from y 10 to y 410 in ten 40-pixel steps over 110 ms, so the list moves
        // 400 pixels before the finger lifts.
        SwipeRefreshLayout refresh = screen.activity.findViewById(R.id.refresh_layout);
        long start = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 40, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 100, 410, 0));
        // Checked before the spinner's listener is called, since a refresh that never started
        // would make the listener call prove nothing.
        assertTrue(refresh.isRefreshing());
        // Nothing draws under Robolectric, so the spinner's settle animation never ends by itself:
        // end it as the last frame would, which tells the list's listener.
        ReflectionHelpers.<Animation.AnimationListener>getField(refresh, "mRefreshListener").onAnimationEnd(null);
    }

    @Test
    public void listShowsDevicesAndFollowsTheCloud() {
        CloudState.Device living = cloud.state.addDevice(me, "Living room");
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        // Only Bedroom gets a reading (45) and a model ("M"); the assertions below show that this
        // yields value "45" and status "Manual", while Living room, with neither, shows "Auto".
        bedroom.setReading("pm2_5", 45);
        bedroom.setReading("model", "M");
        MainScreen screen = new MainScreen();

        View row = screen.row("Bedroom");
        assertEquals("45", text(row, R.id.dl_value));
        assertEquals("Manual", text(row, R.id.dl_status));
        // the bar's white overlays uncover it up to the reading: 45 is past 41, not past 47
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dl_progress_bar_effect_white05).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dl_progress_bar_effect_white06).getVisibility());
        assertEquals("Auto", text(screen.row("Living room"), R.id.dl_status));

        // the living room's purifier stops reporting: the list shows it offline by itself
        synchronized (cloud.state) {
            living.online = false;
            // The last report is moved a minute into the past.
            living.setReading("modifytime", System.currentTimeMillis() - 60000);
        }
        // Moves the clock on 500 ms per check, so the list's timed refresh runs until the row
        // turns to Offline.
        MainScreen.refreshUntil(() -> text(screen.row("Living room"), R.id.dl_status).equals("Offline"));
        assertEquals("-", text(screen.row("Living room"), R.id.dl_value));

        // Taken before the pull, so the wait below passes only on a request made after it.
        int asked = listRequests();
        pullDown(screen);
        Await.until(() -> listRequests() > asked);
    }

    @Test
    public void emptyAccountShowsNoneAndAServerErrorItsToast() {
        MainScreen screen = new MainScreen();
        // With no devices, the empty-list view shows and the list itself stays hidden.
        Await.until(() -> screen.activity.findViewById(R.id.search_none).isShown());
        assertFalse(screen.list().isShown());

        // the cloud no longer knows this phone's account
        AppPreference.setPhone("900000000");
        pullDown(screen);
        // The toast shows the server's error text as it is.
        Await.until(() -> "member not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapOpensTheDeviceAndAPendingInvitationIsRefused() {
        cloud.state.addDevice(me, "Living room");
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        CloudState.Account ann = cloud.state.addAccount(CloudState.TYPE_PHONE, "955555555");
        // Office belongs to another account and is shared with this account's phone and country
        // code, so it shows in this list without being opened.
        cloud.state.addShare(cloud.state.addDevice(ann, "Office"), AppRun.PHONE, me.countryCode, "1");
        MainScreen screen = new MainScreen();

        screen.row("Bedroom").findViewById(R.id.bottom_wrapper).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check further down
        // sees only starts made after this one.
        Intent opened = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bedroom.deviceId, opened.getLongExtra("device_id", 0));

        screen.row("Office").findViewById(R.id.bottom_wrapper).performClick();
        // A tap on the shared Office row shows a toast and opens nothing.
        assertEquals(Application.getInstance().getString(R.string.home_can_not_look), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void pinsDevicesAndSetsTheOneThatOpensAtStart() {
        CloudState.Device living = cloud.state.addDevice(me, "Living room");
        cloud.state.addDevice(me, "Bedroom");
        MainScreen screen = new MainScreen();

        // a drag to the right uncovers pin and open-at-start
        View row = screen.row("Bedroom");
        // A 300-pixel drag to the right opens the row's pin and open-at-start buttons.
        screen.swipe(row, 300);
        assertTrue(row.findViewById(R.id.dl_pin_functions).isShown());
        row.findViewById(R.id.dl_swipe_pin).performClick();
        // Pinning moves Bedroom to the top and underlines its name.
        Await.until(() -> screen.findRow("Bedroom") == screen.list().getChildAt(0));
        TextView name = screen.row("Bedroom").findViewById(R.id.dl_name);
        assertTrue((name.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Looked up again after the reorder, since the list may now show Bedroom in another row
        // view.
        row = screen.row("Bedroom");
        screen.swipe(row, 300);
        assertTrue(row.findViewById(R.id.dl_swipe_pin_cancel).isShown());
        row.findViewById(R.id.dl_swipe_pin_cancel).performClick();
        Await.until(() -> screen.findRow("Living room") == screen.list().getChildAt(0));
        // Unpinning empties the stored pin list and Living room is first again.
        assertEquals("[]", ListReference.getPin());

        row = screen.row("Living room");
        screen.swipe(row, 300);
        row.findViewById(R.id.dl_swipe_enter).performClick();
        // The open-at-start button stores this device's id in the preferences.
        assertEquals(living.deviceId, AppPreference.getDeviceEnter());
        // the next start opens that device by itself
        MainScreen again = new MainScreen();
        assertEquals(living.deviceId, shadowOf(again.activity).getNextStartedActivity().getLongExtra("device_id", 0));
        row = again.row("Living room");
        again.swipe(row, 300);
        assertTrue(row.findViewById(R.id.dl_swipe_enter_cancel).isShown());
        row.findViewById(R.id.dl_swipe_enter_cancel).performClick();
        // Cancelling sets the stored id back to 0.
        assertEquals(0, AppPreference.getDeviceEnter());
    }

    @Test
    public void addDeviceAsksForLocationOtherOpensSettingsBackPopsAndAsksBeforeLeaving() {
        MainScreen screen = new MainScreen();
        screen.activity.findViewById(R.id.add_device).performClick();
        // This prompt is an AppCompat dialog, so it is found through ShadowDialog; the leave
        // prompt further down is a framework AlertDialog and is found through ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(screen.activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        shadowOf(screen.activity.getApplication()).grantPermissions(asked);
        // Under Robolectric a permission request gets no answer by itself, so the result is handed
        // to the activity here, as granted.
        screen.activity.onRequestPermissionsResult(MainActivity.LOCATION_PERMISSION_REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, the add-device screen replaces the home screen in the content view.
        Await.until(() -> screen.current() instanceof AddDeviceFragment);

        screen.activity.findViewById(R.id.back).performClick();
        Await.until(() -> screen.current() instanceof HomeFragment);

        screen.activity.findViewById(R.id.other).performClick();
        assertEquals(OtherActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        screen.activity.findViewById(R.id.back).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.activity.getString(R.string.leave_app_content), shadowOf(leave).getMessage().toString());
        // The leave prompt alone does not finish the activity; only its positive button does.
        assertFalse(screen.activity.isFinishing());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(screen.activity::isFinishing);
    }

    @Test
    public void messageBroadcastShowsItsDialogWhileTheMainScreenIsUp() {
        MainScreen screen = new MainScreen();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen.activity.getApplication());
        // A local broadcast with task 1 shows its title and text in a dialog with no negative
        // button.
        broadcasts.sendBroadcast(new Intent("myFunction").putExtra("task", 1)
                .putExtra("title", "Filter").putExtra("content", "Time to change the filter"));
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filter", shadowOf(notice).getTitle().toString());
        assertEquals("Time to change the filter", shadowOf(notice).getMessage().toString());
        assertFalse(notice.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        broadcasts.sendBroadcast(new Intent("myFunction").putExtra("task", 2)
                .putExtra("title", "Offer").putExtra("content", "A new filter is out"));
        // Waits for a new dialog object, since the first one stays the latest until then.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new filter is out", shadowOf(offer).getMessage().toString());
        // With task 2 the dialog has a negative button as well.
        assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }
}
