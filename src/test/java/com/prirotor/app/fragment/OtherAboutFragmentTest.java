/*
 * Robolectric tests for the about screen reached from OtherActivity: the shown version, the update
 * check against a StoreServer, and the device id list. The store's version field decides its
 * answer and can be changed mid-test; setting it to null leaves the version out of the listing.
 * setUp starts the cloud and the store and signs in, and tearDown stops the store and then the
 * cloud. checkUpdate waits for a dialog newer than the one showing before the tap, so repeated
 * checks in one test each read their own answer.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.activities.SettingsScreen;
import com.prirotor.app.asynctask.GetStoreVersion;
import com.prirotor.app.utilities.SortJSONDataUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import standin.CloudServer;
import standin.CloudState;
import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class OtherAboutFragmentTest {

    private CloudServer mCloud;
    /**
     * Serves a version of 1.0.0 until a test changes it.
     */
    private StoreServer mStore;
    private CloudState.Account mAccount;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        mStore = StoreServer.start("1.0.0");
        mAccount = AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() throws Exception {
        mStore.stop();
        AppRun.stopCloud(mCloud);
    }

    private static String text(OtherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "check update" and waits for the dialog the store's answer brings. */
    private static AlertDialog checkUpdate(OtherActivity activity) {
        // Remembered so a dialog from an earlier check isn't taken for this check's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        SettingsScreen.tap(activity, R.id.about_check_update);
        Await.until(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkUpdateTellsOfANewerVersionAndOpensTheStore() {
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.version);
        assertEquals("1.0.0", text(activity, R.id.about_version));

        mStore.version = "1.0.1";
        AlertDialog dialog = checkUpdate(activity);
        TextView message = dialog.findViewById(android.R.id.message);
        // 1.0.1 against the installed 1.0.0 is newer, so the offer names it.
        assertEquals("Version 1.0.1 is available. Update now?", message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.prirotor.app", store.getDataString());
        assertEquals("GET /store/apps/details?id=com.prirotor.prirotorApp HTTP/1.1", mStore.requests().get(0));

        // An equal version gives the up-to-date message instead of an offer.
        mStore.version = "1.0.0";
        dialog = checkUpdate(activity);
        message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.other_about_update_check_message3), message.getText().toString());

        // versions are compared part by part
        mStore.version = "1.1";
        message = checkUpdate(activity).findViewById(android.R.id.message);
        assertEquals("Version 1.1 is available. Update now?", message.getText().toString());
        mStore.version = "0.99.0";
        message = checkUpdate(activity).findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.other_about_update_check_message3), message.getText().toString());
    }

    @Test
    public void checkUpdateWithoutTheStoreShowsNothing() throws Exception {
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.version);
        // Stopped before the tap, so the check gets no answer.
        mStore.stop();
        Dialog before = ShadowDialog.getLatestDialog();
        SettingsScreen.tap(activity, R.id.about_check_update);
        // the check runs on AsyncTask's serial executor: once this has run, its answer is posted
        CountDownLatch checked = new CountDownLatch(1);
        // Queued behind the check on the same serial executor, so it runs only after the check
        // finishes; the latch is awaited because that happens off the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        Await.until(() -> checked.getCount() == 0);
        // Delivers whatever the check posted back before comparing dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object means nothing new was shown.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aListingWithoutTheVersionGivesNone() throws Exception {
        mStore.version = null;
        // execute().get() blocks until the task ends and returns its result.
        assertNull(new GetStoreVersion().execute().get());
    }

    @Test
    public void theDeviceIdListShowsEachStoredDevice() throws Exception {
        CloudState.Device first = mCloud.state.addDevice(mAccount, "Living room");
        CloudState.Device second = mCloud.state.addDevice(mAccount, "Bedroom");
        // Only the second device gets its own version; the first shows 1.0.0 in the expected rows
        // below.
        second.setField("now_ver", "1.2.0");
        // the main screen stores the device list it fetched
        SortJSONDataUtils.sortData(new JSONArray().put(mCloud.state.ownerRow(first))
                .put(mCloud.state.ownerRow(second)).toString());

        OtherActivity activity = SettingsScreen.open(0);
        // Taps the version row and then the id row, in that order.
        SettingsScreen.tap(activity, R.id.version, R.id.about_id);
        ListView list = activity.findViewById(R.id.listview_devices_id);
        assertEquals(2, list.getAdapter().getCount());
        // Each row shows name, device id and the version after the prefix "ver：FLAT".
        String[][] rows = {{"Living room", first.devicesId, "ver：FLAT1.0.0"}, {"Bedroom", second.devicesId, "ver：FLAT1.2.0"}};
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.di_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.di_id)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.di_version)).getText().toString());
        }
    }
}
