/*
 * Robolectric tests that drive the main screen's device list against a local CloudServer, whose
 * CloudState holds accounts, devices and shares. Each test builds rows in that state, opens
 * MainScreen and acts on a row by long press, swipe, menu item or update badge. It then checks the
 * UI together with the fields the cloud stored or the requests it recorded. The helpers
 * shareFromAnn, confirm, rename and openFirmwareDialog bundle repeated steps; firmwareChecks
 * counts recorded checks and settle lets timed checks come round. The cloud is started and signed
 * into before each test and stopped after it.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.app.AppRun;
import com.prirotor.app.Application;
import com.prirotor.app.Await;
import com.prirotor.app.ListReference;
import com.prirotor.app.R;
import com.prirotor.app.activities.MainActivity;
import com.prirotor.app.activities.MainScreen;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.CloudState;

/** The device list's long-press menu, its swipe actions and the firmware update, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Started anew for every test; its state is edited directly to set up rows, and its recorded
     * requests are read back in assertions.
     */
    private CloudServer cloud;
    /**
     * The signed-in account: devices added for it are owned, so their menus offer the owner's
     * actions.
     */
    private CloudState.Account me;
    /**
     * A second account whose devices are shared to my phone, giving the invited and member rows.
     */
    private CloudState.Account ann;

    @Before
    public void setUp() throws IOException {
        // The cloud must be running before signIn, which is given it as an argument.
        cloud = AppRun.startCloud();
        me = AppRun.signIn(cloud);
        ann = cloud.state.addAccount(CloudState.TYPE_PHONE, "955555555");
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(cloud);
    }

    /**
     * Adds a device owned by ann and a share of it to AppRun.PHONE with my country code, then
     * forces the share's status string. For example, ("Office", "1", "0") in the long-press test
     * yields a row whose menu offers agree, while ("Hall", "2", "1") yields one without it.
     */
    private CloudState.Share shareFromAnn(String name, String permission, String status) {
        CloudState.Share share = cloud.state.addShare(cloud.state.addDevice(ann, name), AppRun.PHONE, me.countryCode, permission);
        share.status = status;
        return share;
    }

    /**
     * Looks only at the view's own visibility flag, so a VISIBLE view inside a hidden parent still
     * counts, unlike isShown.
     */
    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Deleting asks first, so this waits for the alert dialog to appear and then presses its
     * positive button.
     */
    private static void confirm() {
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The caller must already have opened the rename dialog from the row's menu; this types the
     * name and accepts it.
     */
    private static void rename(MainScreen screen, String name) {
        Dialog dialog = screen.dialog("dialogFragmentDeviceName").getDialog();
        ((EditText) dialog.findViewById(R.id.editview)).setText(name);
        dialog.findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void longPressMenuOffersWhatThePermissionAndStateAllow() {
        cloud.state.addDevice(me, "Bedroom");
        // Status "0" is an invitation not yet accepted, the same kind the member test below says
        // can't be renamed.
        shareFromAnn("Office", "1", "0");
        shareFromAnn("Hall", "2", "1");
        MainScreen screen = new MainScreen();

        screen.row("Bedroom").findViewById(R.id.bottom_wrapper).performLongClick();
        Dialog own = screen.dialog("dialogFragmentLongClick").getDialog();
        assertTrue(shown(own, R.id.dl_swipe_share) && shown(own, R.id.dl_swipe_rename) && shown(own, R.id.swipe_delete));
        assertFalse(shown(own, R.id.swipe_agree));
        // Closed before the next long press, so only one menu dialog carries the tag when
        // screen.dialog looks it up again.
        own.dismiss();

        screen.row("Office").findViewById(R.id.bottom_wrapper).performLongClick();
        Dialog invited = screen.dialog("dialogFragmentLongClick").getDialog();
        assertTrue(shown(invited, R.id.swipe_agree) && shown(invited, R.id.dl_swipe_timeshow));
        assertFalse(shown(invited, R.id.dl_swipe_share));
        invited.dismiss();

        screen.row("Hall").findViewById(R.id.bottom_wrapper).performLongClick();
        Dialog member = screen.dialog("dialogFragmentLongClick").getDialog();
        assertFalse(shown(member, R.id.swipe_agree) || shown(member, R.id.dl_swipe_share));
        assertTrue(shown(member, R.id.dl_swipe_rename));
    }

    @Test
    public void renameClosedAtOnceLeavesTheAppRunning() throws InterruptedException {
        cloud.state.addDevice(me, "Bedroom");
        MainScreen screen = new MainScreen();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread lands in crash instead of surfacing elsewhere; the
        // finally block puts the previous handler back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            screen.menu(screen.row("Bedroom"), R.id.dl_swipe_rename);
            screen.dialog("dialogFragmentDeviceName").getDialog().findViewById(R.id.button_cancel).performClick();
            // The cancel removes the dialog fragment asynchronously, so the wait lasts until the
            // tag is gone from the child fragment manager.
            Await.until(() -> screen.current().getChildFragmentManager().findFragmentByTag("dialogFragmentDeviceName") == null);
            // past the moment the dialog asks for the keyboard
            Thread.sleep(400);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Null means nothing threw from the cancel through the following pause.
        assertNull(crash.get());
    }

    @Test
    public void ownerRenamesAndDeletesTheirDevice() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        MainScreen screen = new MainScreen();

        screen.menu(screen.row("Bedroom"), R.id.dl_swipe_rename);
        rename(screen, "Nursery");
        View row = screen.row("Nursery");
        // For an owner, the rename reaches the device's own row in the cloud.
        assertEquals("Nursery", bedroom.row.optString("device_name"));
        // The update request for an owned device carries permission "0".
        assertEquals("0", cloud.lastRequest("devices_update").optString("permission"));

        // a drag to the left uncovers share, rename and delete
        screen.swipe(row, -300);
        // The swipe must uncover the function strip before its delete button can be clicked.
        assertTrue(row.findViewById(R.id.dl_functions).isShown());
        row.findViewById(R.id.swipe_delete).performClick();
        confirm();
        // Deletion finishes after the confirm returns, so the row's disappearance is awaited.
        Await.until(() -> screen.findRow("Nursery") == null);
        // An owner's delete marks the device as trash "1" instead of removing it from the cloud's
        // state.
        assertEquals("1", bedroom.row.optString("trash"));
        assertEquals("success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberRenamesTheirCopyAndLeavesASharedDevice() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        // Office is an accepted share (status "1"); Hall below is a pending invitation (status
        // "0").
        CloudState.Share office = shareFromAnn("Office", "1", "1");
        shareFromAnn("Hall", "2", "0");
        MainScreen screen = new MainScreen();

        // an invitation not yet accepted can't be renamed
        screen.menu(screen.row("Hall"), R.id.dl_swipe_rename);
        assertEquals(Application.getInstance().getString(R.string.home_can_not_change_name), ShadowToast.getTextOfLatestToast());

        screen.menu(screen.row("Office"), R.id.dl_swipe_rename);
        rename(screen, "Ann's office");
        screen.row("Ann's office");
        // A member's rename changes only the name on their share, while the owner's device row
        // keeps "Office".
        assertEquals("Ann's office", office.deviceName);
        assertEquals("Office", office.device.row.optString("device_name"));

        screen.menu(screen.row("Ann's office"), R.id.swipe_delete);
        confirm();
        Await.until(() -> screen.findRow("Ann's office") == null);
        // Leaving a shared device sets the share's status to "2", sends no devices_delete and
        // leaves the owner's device out of the trash.
        assertEquals("2", office.status);
        assertNull(cloud.lastRequest("devices_delete"));
        assertEquals("0", office.device.row.optString("trash"));
        // The owned device is looked up again, so leaving a share must not drop other rows from
        // the list.
        screen.row("Bedroom");
    }

    @Test
    public void lastReportTimeShowsWhenTheDeviceLastReported() {
        // a device deleted earlier stays in the cloud's list, ahead of the others
        cloud.state.addDevice(me, "Old").setField("trash", "1");
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        bedroom.online = false;
        // One hour before now: a report at 10:00:00 would show as 09:00:00 on the same day.
        long reported = System.currentTimeMillis() - 3600000;
        bedroom.setReading("modifytime", reported);
        MainScreen screen = new MainScreen();

        screen.menu(screen.row("Bedroom"), R.id.dl_swipe_timeshow);
        Dialog dialog = screen.dialog("dialogFragmentDeviceTime").getDialog();
        TextView time = dialog.findViewById(R.id.device_time_content);
        // The expected text is built from the same instant, using the year, month, day, hour,
        // minute and second pattern in the default time zone.
        String shown = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分ss秒").format(new Date(reported));
        assertEquals(shown, time.getText().toString());

        // once closed, the dialog follows the device's reports no more
        dialog.findViewById(R.id.button_accept).performClick();
        // Locked on the state object because the cloud's server thread reads it while answering.
        synchronized (cloud.state) {
            bedroom.setReading("modifytime", reported + 60000);
        }
        // Refreshes until the stored list data holds the new time, proving the list itself saw the
        // change.
        MainScreen.refreshUntil(() -> ListReference.getListData().contains(String.valueOf(reported + 60000)));
        // 3.5 s is longer than one 3-second refresh period, so a dialog still following reports
        // would have updated by now.
        MainScreen.wait(3500);
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void theListRefreshesEveryThreeSecondsOnceAndOnlyWhileShown() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        // the cloud answers the home list's requests (not the main screen's own) when the test lets it
        Semaphore answers = new Semaphore(0);
        // Every devices_get gets bedroom's owner row as its answer. Requests whose URL contains
        // that host first wait up to 10 s for a permit, and tryAcquire returning false on timeout
        // still lets the answer through.
        cloud.register("devices_get", request -> {
            try {
                if (request.url.contains("203.0.113.10")) {
                    answers.tryAcquire(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return CloudServer.Reply.success(new JSONArray().put(cloud.state.ownerRow(bedroom)));
        });
        // setup() carries the activity through create, start and resume, so the first held request
        // is already waiting.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ListView list = controller.get().findViewById(R.id.devicelist);
        // A one-element array lets the anonymous observer change the count.
        int[] refreshes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // the answer comes while the screen is covered
        controller.pause();
        // One permit frees exactly one held answer.
        answers.release();
        Await.until(AppRun::answered);
        // 9 s spans three refresh periods; no change while paused shows that nothing is refreshed
        // off screen.
        MainScreen.wait(9000);
        assertEquals(0, refreshes[0]);

        // shown again, and again at once: two answers, yet one refresh every three seconds
        controller.resume().pause().resume();
        // Two permits for the two held answers of the double resume.
        answers.release(2);
        Await.until(AppRun::answered);
        // Runs the main looper's pending work so changes from those answers land before the count
        // is reset.
        shadowOf(Looper.getMainLooper()).idle();
        refreshes[0] = 0;
        MainScreen.wait(9500);
        // Over 9.5 s at one refresh per 3 s there are three, at about 3, 6 and 9 s; a second timer
        // left running by the repeated resume would double that.
        assertEquals(3, refreshes[0]);
        // a reused row keeps the one swipe listener it was made with
        List<?> listeners = ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.dl_swipe_lay), "mSwipeListeners");
        assertEquals(1, listeners.size());
    }

    /**
     * The caller must have set last_ver so that the badge shows. The dialog must name version
     * 1.0.1; the first accept starts the update and the dialog stays open to report progress.
     */
    private Dialog openFirmwareDialog(MainScreen screen) {
        View badge = screen.row("Bedroom").findViewById(R.id.dl_need_update_frame);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        Dialog dialog = screen.dialog("dialogFragmentUpdateFirmware").getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.update_check_content)).getText().toString().contains("1.0.1"));
        dialog.findViewById(R.id.button_accept).performClick();
        return dialog;
    }

    @Test
    public void firmwareUpdateFollowsTheDeviceUntilItReportsTheNewVersion() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        bedroom.setField("last_ver", "1.0.1");
        MainScreen screen = new MainScreen();

        Dialog dialog = openFirmwareDialog(screen);
        TextView respond = dialog.findViewById(R.id.updating_respond);
        Await.until(() -> respond.isShown());
        assertEquals(screen.activity.getString(R.string.update_respond_success), respond.getText().toString());
        // The cloud installed the update on the device's row.
        assertEquals("1.0.1", bedroom.row.optString("now_ver"));
        // The follow-up check names the device by its id.
        assertEquals(String.valueOf(bedroom.deviceId), cloud.lastRequest("devices_get").optString("device_id"));
        // followed once, from when the cloud took the update
        Await.until(AppRun::answered);
        // firmwareChecks counts devices_get requests with a device_id, so exactly one check
        // followed the update.
        assertEquals(1, firmwareChecks());

        dialog.findViewById(R.id.button_accept).performClick();
        Await.until(() -> !dialog.isShowing());
        // The badge hides only once a list refresh brings the new now_ver.
        MainScreen.refreshUntil(() -> screen.row("Bedroom").findViewById(R.id.dl_need_update_frame).getVisibility() != View.VISIBLE);
    }

    @Test
    public void dialogsRestoredAfterARotationStillClose() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        bedroom.setField("last_ver", "1.0.1");
        MainScreen screen = new MainScreen();

        screen.row("Bedroom").findViewById(R.id.bottom_wrapper).performLongClick();
        screen.dialog("dialogFragmentLongClick");
        // Recreating the activity as a rotation would, so the menu must come back from the
        // fragment manager and still respond.
        screen.recreate();
        Dialog menu = screen.dialog("dialogFragmentLongClick").getDialog();
        menu.findViewById(R.id.dl_swipe_rename).performClick();
        // The rename item must close the restored menu, not a stale instance.
        Await.until(() -> !menu.isShowing());

        screen.row("Bedroom").findViewById(R.id.dl_need_update_frame).performClick();
        screen.dialog("dialogFragmentUpdateFirmware");
        screen.recreate();
        Dialog firmware = screen.dialog("dialogFragmentUpdateFirmware").getDialog();
        firmware.findViewById(R.id.button_accept).performClick();
        // After the first accept the restored dialog still reaches its result, and its second
        // accept closes it.
        Await.until(() -> firmware.findViewById(R.id.updating_respond).isShown());
        firmware.findViewById(R.id.button_accept).performClick();
        Await.until(() -> !firmware.isShowing());
    }

    private int firmwareChecks() {
        int checks = 0;
        for (CloudServer.Request request : cloud.requests()) {
            // Counts devices_get requests that carry device_id, the form the firmware check is
            // shown to send in the success test.
            checks += request.formaction().equals("devices_get") && request.data.has("device_id") ? 1 : 0;
        }
        return checks;
    }

    /** Lets a few of the firmware dialog's 3-second checks come round, each answered. */
    private static void settle() {
        // Three rounds of 3.5 s each, about 10.5 s in all, with every answer awaited so no check
        // is still in flight when counting.
        for (int i = 0; i < 3; i++) {
            MainScreen.wait(3500);
            Await.until(AppRun::answered);
        }
    }

    @Test
    public void aClosedFirmwareDialogChecksNoMore() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        bedroom.setField("last_ver", "1.0.1");
        cloud.shares.firmwareInstallMillis = -1;
        MainScreen screen = new MainScreen();

        // closed by back at once after the tap on update
        openFirmwareDialog(screen).onBackPressed();
        Await.until(AppRun::answered);
        // Counted after the last answer, so a request already sent at the close is included before
        // the comparison.
        int closedAtOnce = firmwareChecks();
        settle();
        // Unchanged over three more periods means the back press stopped the checks.
        assertEquals(closedAtOnce, firmwareChecks());

        // closed while checking, then opened again and left: nothing is being updated
        Dialog dialog = openFirmwareDialog(screen);
        // At least two checks past the earlier count, so the dialog is closed mid-checking.
        MainScreen.refreshUntil(() -> firmwareChecks() >= closedAtOnce + 2);
        dialog.onBackPressed();
        Await.until(() -> !dialog.isShowing());
        Await.until(AppRun::answered);
        int closedWhileChecking = firmwareChecks();
        // Reopened without pressing update, so it must not start checking again.
        screen.row("Bedroom").findViewById(R.id.dl_need_update_frame).performClick();
        screen.dialog("dialogFragmentUpdateFirmware");
        settle();
        assertEquals(closedWhileChecking, firmwareChecks());
    }

    @Test
    public void firmwareTheDeviceNeverReportsOffersToCheckAgain() {
        CloudState.Device bedroom = cloud.state.addDevice(me, "Bedroom");
        bedroom.setField("last_ver", "1.0.1");
        cloud.shares.firmwareInstallMillis = -1;
        MainScreen screen = new MainScreen();

        Dialog dialog = openFirmwareDialog(screen);
        TextView respond = dialog.findViewById(R.id.updating_respond);
        TextView again = dialog.findViewById(R.id.button_accept);
        // The fail text appears only after checks that never see the new version, so refreshes
        // continue until it shows.
        MainScreen.refreshUntil(() -> respond.isShown());
        assertEquals(screen.activity.getString(R.string.update_respond_fail), respond.getText().toString());
        // The accept button is relabelled to offer another check.
        assertEquals(screen.activity.getString(R.string.update_respond_yes), again.getText().toString());

        // checked again, after the device has finally installed it
        again.performClick();
        // Locked because the cloud's thread reads the state concurrently.
        synchronized (cloud.state) {
            bedroom.setField("now_ver", "1.0.1");
        }
        MainScreen.refreshUntil(() -> screen.activity.getString(R.string.update_respond_success).equals(respond.getText().toString()));
    }
}
