/*
 * Drives MainActivity through adding a device as a user would, with every tap, text and wait going
 * through small helpers that read the fragment currently in content_view. setUp fixes the shared
 * world before the activity exists: a cloud with a signed-in account, a device server that knows
 * the home network's password, granted location permissions, WiFi on, two scan results and a saved
 * configuration for the device's open hotspot. The phone's own part is played by join, which sets
 * the connection info and broadcasts a completed supplicant state, and by
 * phoneJoinsEnabledNetwork, which answers the network the app enabled. Timed work runs only when
 * idle advances the main looper, so each retry or cloud check is reached through an explicit
 * idleFor.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Application;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AddDeviceActions;
import standin.CloudServer;
import standin.CloudState;
import standin.DeviceServer;

/**
 * Adding a device over WiFi, from the device list, as a user goes: the model, the intro step,
 * detection, the device's hotspot, the home network's password, and the device's way to the cloud.
 * The test plays the phone's WiFi (ShadowWifiManager) and the outside world (the stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // devices are added before one never comes online
public class AddDeviceFlowTest {

    /**
     * The hotspot's SSID, which the scan results pair with the device's MAC as BSSID.
     */
    private static final String HOTSPOT = "SB-FLAT_1234";
    private static final String MAC = "a4:cf:12:34:56:78";
    /**
     * The id the cloud stores for the device: the MAC in upper case without colons, so
     * a4:cf:12:34:56:78 becomes A4CF12345678.
     */
    private static final String DEVICES_ID = "A4CF12345678";
    private static final String HOME = "Home";
    /**
     * The password the device server holds for HOME, and the one phoneJoinsEnabledNetwork treats
     * as correct.
     */
    private static final String PASSWORD = "secret";

    private CloudServer mCloud;
    private CloudState.Account mAccount;
    private DeviceServer mDevice;
    private WifiManager mWifi;
    private ShadowWifiManager mPhone;
    /**
     * Configuration id of the hotspot, saved in setUp; after a successful registration the phone
     * no longer holds it.
     */
    private int mHotspotId;
    /**
     * Set only by toRegistrationChecks, so it stays 0 in tests that never call it.
     */
    private int mHomeId;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        mAccount = AppRun.signIn(mCloud);
        // The device server is started with the cloud and the MAC; the HOME entry in its networks
        // is what lets the device come online, as the test that clears it shows.
        mDevice = DeviceServer.start(mCloud, MAC);
        mDevice.networks.put(HOME, PASSWORD);
        Application app = Application.getInstance();
        // Location permissions are granted before the activity is built, since the platform ties
        // scan results to them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mWifi = app.getSystemService(WifiManager.class);
        mPhone = shadowOf(mWifi);
        mWifi.setWifiEnabled(true);
        // Both results get frequency 2412 from scan; the hotspot is open, with [ESS] only, while
        // HOME advertises WPA2-PSK.
        mPhone.setScanResults(Arrays.asList(scan(HOTSPOT, MAC, "[ESS]"), scan(HOME, "10:20:30:40:50:60", "[WPA2-PSK-CCMP][ESS]")));
        // The hotspot configuration has no key, because network(ssid, null) leaves preSharedKey
        // null.
        mHotspotId = mWifi.addNetwork(network(HOTSPOT, null));
        // The activity is built last so it starts from the WiFi state above; tests begin once the
        // home fragment is current.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> screen() instanceof HomeFragment);
    }

    @After
    public void tearDown() throws Exception {
        mDevice.stop();
        AppRun.stopCloud(mCloud);
    }

    @Test
    public void theModelLeadsThroughTheIntroToDetectionWhichStoresTheHotspot() {
        // add_button2 is one of the two model buttons; the intro hides the title bar and detection
        // shows it again.
        mActivity.findViewById(R.id.add_device).performClick();
        Await.until(() -> screen() instanceof AddDeviceFragment);
        tap(R.id.add_button2);
        assertEquals(View.GONE, mActivity.findViewById(R.id.title_show_layout).getVisibility());
        tap(R.id.step_next);
        assertTrue(screen() instanceof DetectFragment);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.title_show_layout).getVisibility());

        // With WiFi off the detect step shows a toast and stays on detection.
        mWifi.setWifiEnabled(false);
        tap(R.id.detect_next);
        assertEquals(mActivity.getString(R.string.config_wifi_detect_wifi_disable), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof DetectFragment);

        mWifi.setWifiEnabled(true);
        // Clicked directly instead of through tap, so the stored SSID is read right after the
        // click, before any wait lets the screen move on.
        screen().getView().findViewById(R.id.detect_next).performClick();
        assertEquals(HOTSPOT, AppPreference.getSSID());
        Await.until(() -> screen() instanceof ConfigWIFIStartFragment);
    }

    @Test
    public void theStartScreenShowsTheNetworkAndLetsOnlyTheHotspotThrough() {
        // The phone sits on HOME through a saved configuration, so the start screen names HOME as
        // the current network.
        join(HOME, mWifi.addNetwork(network(HOME, PASSWORD)));
        toStartScreen(R.id.add_button);
        assertEquals(HOME, text(R.id.wifi_name));

        // The dialog's positive button opens the system WiFi settings for a result.
        tap(R.id.search_wifi);
        press(DialogInterface.BUTTON_POSITIVE);
        // Coming back from the settings still on HOME rather than the hotspot brings up the
        // wrong-network dialog, whose negative button goes back to detection.
        returnFromWifiSettings();
        AlertDialog wrongNetwork = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(wrongNetwork.isShowing());
        assertEquals(mActivity.getString(R.string.config_wifi_connect_mechine_error3),
                ((TextView) wrongNetwork.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        Await.until(() -> screen() instanceof DetectFragment);

        // Back on the start screen, next_before shows the no-WiFi toast while WiFi is off and
        // moves on to the password screen once the phone is on the hotspot.
        tap(R.id.detect_next);
        mWifi.setWifiEnabled(false);
        tap(R.id.next_before);
        assertEquals(mActivity.getString(R.string.config_wifi_start_no_wifi), ShadowToast.getTextOfLatestToast());

        mWifi.setWifiEnabled(true);
        join(HOTSPOT, mHotspotId);
        tap(R.id.next_before);
        assertTrue(screen() instanceof ConfigWIFIPasswordFragment);
    }

    @Test
    public void thePasswordScreenTakesTheHomeNetworkAndStartsConnecting() throws Exception {
        // Already on the hotspot, the start screen lets next_before through straight away.
        join(HOTSPOT, mHotspotId);
        toStartScreen(R.id.add_button);
        tap(R.id.next_before);
        type(R.id.text_wifi_ssid, HOME);
        type(R.id.text_wifi_pwd, PASSWORD);
        tap(R.id.confirm_before);

        assertTrue(screen() instanceof ConfigWIFIConnectingFragment);
        // The device server records each line the app sends; the first must be exactly the apply
        // line for HOME with its password.
        Await.until(() -> !mDevice.lines.isEmpty());
        assertEquals("apply,Home,2,secret,", mDevice.lines.get(0));
    }

    @Test
    public void connectingRegistersTheDeviceAndTheListShowsIt() throws Exception {
        // toRegistration returns once the cloud has been asked to register the device.
        toRegistration(R.id.add_button2);
        assertEquals("apply,Home,2,secret,", mDevice.lines.get(0));
        // After sending the network to the device, the app enabled the home configuration again.
        assertEquals(mHomeId, (int) mPhone.getLastEnabledNetwork().first);

        // Success leaves one device in the cloud with the MAC-derived id, this account as owner
        // and type FAT for the add_button2 model.
        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_sucess)));
        CloudState.Device device = mCloud.state.devices.get(0);
        assertEquals(DEVICES_ID, device.devicesId);
        assertEquals(mAccount, device.owner);
        assertEquals("FAT", device.row.getString("device_type"));
        // The gmt field arrives in a later update, so it is awaited on its own; by then the
        // hotspot configuration is gone from the phone.
        Await.until(() -> device.row.has("gmt"));
        assertNull(mPhone.getWifiConfiguration(mHotspotId));

        // Confirming returns to the home fragment, whose device list names the new device after
        // its hotspot SSID.
        tap(R.id.success_confirm);
        assertTrue(screen() instanceof HomeFragment);
        Await.until(() -> listedNames().contains(HOTSPOT));
    }

    @Test
    public void aDeviceOfThisAccountIsRestoredOnRequest() throws Exception {
        // An earlier device of this account with the same id, in the trash, makes the app offer to
        // restore it.
        CloudState.Device earlier = mCloud.state.addDevice(mAccount, "Bedroom", DEVICES_ID);
        earlier.setField("trash", 1);
        toRegistration(R.id.add_button);

        // Accepting keeps that same record as the only device, sets its trash field to "0" and
        // keeps its old name, which the list then shows.
        answerInheritDialog(R.id.button_accept);
        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_sucess)));
        assertEquals(Arrays.asList(earlier), mCloud.state.devices);
        assertEquals("0", earlier.row.getString("trash"));
        tap(R.id.success_confirm);
        Await.until(() -> listedNames().contains("Bedroom"));
    }

    @Test
    public void aDeviceOfThisAccountIsAddedAsNewOnRequest() throws Exception {
        // The same device id under this account, this time not in the trash.
        CloudState.Device earlier = mCloud.state.addDevice(mAccount, "Bedroom", DEVICES_ID);
        toRegistration(R.id.add_button);

        // Declining the restore still leaves exactly one device in the cloud, but a new record
        // with a different deviceId.
        answerInheritDialog(R.id.button_cancel);
        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_sucess)));
        CloudState.Device added = mCloud.state.devices.get(0);
        assertEquals(1, mCloud.state.devices.size());
        assertTrue(added.deviceId != earlier.deviceId);
        assertEquals(DEVICES_ID, added.devicesId);
        assertEquals(mAccount, added.owner);
    }

    @Test
    public void aDeviceOfAnotherAccountIsTakenOver() throws Exception {
        // A device of a different account with this id passes to the signed-in account without any
        // dialog; the restore dialog fragment is never added.
        CloudState.Account other = mCloud.state.addAccount(CloudState.TYPE_PHONE, "987654321");
        mCloud.state.addDevice(other, "Their purifier", DEVICES_ID);
        toRegistration(R.id.add_button);

        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_sucess)));
        assertEquals(1, mCloud.state.devices.size());
        assertEquals(mAccount, mCloud.state.devices.get(0).owner);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dialogFragmentDeviceInherit"));
    }

    @Test
    public void aWrongHomePasswordReturnsToTheHotspotAndFails() throws Exception {
        // The phone is on HOME through a configuration for another network, and the app is given a
        // wrong password, so the network it enables fails authentication.
        join(HOME, mWifi.addNetwork(network("Office", "x")));
        connect(R.id.add_button, "wrong");
        phoneJoinsEnabledNetwork();
        // Five seconds of main-looper time let the app react: it enables the hotspot again and
        // shows the failure screen, with no device in the cloud.
        idle(Duration.ofSeconds(5));

        assertEquals(mHotspotId, (int) mPhone.getLastEnabledNetwork().first);
        assertFailureScreen();
        assertTrue(mCloud.state.devices.isEmpty());
        // The failure's confirm button goes back to detection.
        tap(R.id.fail_confirm);
        assertTrue(screen() instanceof DetectFragment);

        // back on the connecting screen, it sends the network to the device again
        mActivity.onBackPressed();
        // A second line on the device server is the network sent again.
        Await.until(() -> mDevice.lines.size() == 2);
        assertTrue(screen() instanceof ConfigWIFIConnectingFragment);
    }

    @Test
    public void aDeviceThatNeverComesOnlineFailsWhenTheChecksRunOut() throws Exception {
        // With no networks known to the device server, the device never comes online and no
        // registration is sent.
        mDevice.networks.clear();
        toRegistrationChecks(R.id.add_button);
        // checksRunOut steps through the checks until the failure screen shows; 10 is the number
        // of check requests the cloud received.
        checksRunOut();

        assertEquals(10, checks());
        assertEquals(mHotspotId, (int) mPhone.getLastEnabledNetwork().first);
        assertFailureScreen();
        assertNull(mCloud.lastRequest("devices_inherit"));
    }

    @Test
    public void aCheckAnsweredWithoutDataIsRepeatedUntilTheChecksRunOut() throws Exception {
        // Every check is answered with a failure code and no data; the app keeps asking and still
        // stops after 10.
        mCloud.register("check_devices_detail", request -> CloudServer.Reply.fail(CloudServer.CODE_FAIL, "no such device"));
        toRegistrationChecks(R.id.add_button);
        checksRunOut();

        assertEquals(10, checks());
        assertFailureScreen();
    }

    @Test
    public void aRegistrationAnsweredWithoutDataIsReportedUnreadable() throws Exception {
        // The registration reply carries the registered code but null data, which the status text
        // reports with the fail3 message.
        mCloud.register("devices_inherit", request -> new CloudServer.Reply(AddDeviceActions.CODE_REGISTERED, "registered", null));
        toRegistration(R.id.add_button);
        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_fail3)));
    }

    @Test
    public void aHomeNetworkOutOfReachEndsTheSearchWithAnError() throws Exception {
        join(HOTSPOT, mHotspotId);
        toStartScreen(R.id.add_button);
        tap(R.id.next_before);
        // A network name that is absent from the scan results can never be found.
        type(R.id.text_wifi_ssid, "Elsewhere");
        type(R.id.text_wifi_pwd, PASSWORD);
        tap(R.id.confirm_before);

        String error = mActivity.getString(R.string.config_phone_to_machine_error);
        // The search takes several scans, so up to four waits are tried; an AssertionError from a
        // wait that times out only means the error is not shown yet, and the final assert decides.
        for (int i = 0; i < 4 && !text(R.id.status_text).equals(error); i++) {
            try {
                Await.until(() -> text(R.id.status_text).equals(error)); // about a second a scan
            } catch (AssertionError e) {
                // still looking
            }
        }
        assertEquals(error, text(R.id.status_text));
        // The device server received nothing, because the search failed before any line was sent.
        assertTrue(mDevice.lines.isEmpty());
    }

    @Test
    public void aFatDeviceThatFailsOnceIsRegisteredAsFatOnTheRetry() throws Exception {
        // The same configuration id serves both attempts: the first fails on the wrong password,
        // and after the failure screen the phone is put back on it.
        int home = mWifi.addNetwork(network("Office", "x"));
        join(HOME, home);
        connect(R.id.add_button2, "wrong");
        phoneJoinsEnabledNetwork();
        idle(Duration.ofSeconds(5));
        assertFailureScreen();
        tap(R.id.fail_confirm);

        // back on the home network, the user tries again
        join(HOME, home);
        // Clearing the recorded lines keeps only what the retry sends.
        mDevice.lines.clear();
        tap(R.id.detect_next);
        connectFromStartScreen(PASSWORD);
        // The retry's network counts as enabled once the last enabled id is no longer the
        // hotspot's; the phone then joins it because its password is right.
        Await.until(() -> mPhone.getLastEnabledNetwork().first != mHotspotId);
        phoneJoinsEnabledNetwork();
        idle(Duration.ofSeconds(10));
        register();
        Await.until(() -> text(R.id.status_text).equals(mActivity.getString(R.string.config_wifi_process_cloud_sucess)));
        // Even after a failed first attempt, the device type registered for add_button2 is FAT.
        assertEquals("FAT", mCloud.state.devices.get(0).row.getString("device_type"));
    }

    @Test
    public void aTapOnTheNetworkNameListsTheScanAndPickingOneFillsItIn() {
        join(HOTSPOT, mHotspotId);
        toStartScreen(R.id.add_button);
        tap(R.id.next_before);
        openNetworkList();
        // The list gets one row for each of the two scan results; the test expects HOME at
        // position 1, with the 2412 frequency set in scan.
        ListView list = screen().getView().findViewById(R.id.wifi_list);
        Await.until(() -> list.getAdapter().getCount() == 2);
        View home = list.getAdapter().getView(1, null, list);
        assertEquals(HOME, ((TextView) home.findViewById(R.id.wifi_name)).getText().toString());
        assertEquals("2412", ((TextView) home.findViewById(R.id.wifi_frequency)).getText().toString());

        // Picking a row returns to the password screen with that SSID filled in.
        home.performClick();
        Await.until(() -> screen() instanceof ConfigWIFIPasswordFragment);
        assertEquals(HOME, text(R.id.text_wifi_ssid));
    }

    @Test
    public void theNetworkListGivesUpOnAnEmptyScanAndOnWifiOff() {
        join(HOTSPOT, mHotspotId);
        toStartScreen(R.id.add_button);
        tap(R.id.next_before);
        // An empty scan keeps the progress dialog up until the list gives up; each poll advances
        // one second of main-looper time so the list's timed work can run.
        mPhone.setScanResults(new ArrayList<>());
        openNetworkList();
        assertNotNull(progress());
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return progress() == null;
        });
        // The list ends with no rows.
        assertEquals(0, ((ListView) screen().getView().findViewById(R.id.wifi_list)).getAdapter().getCount());

        mActivity.onBackPressed();
        Await.until(() -> screen() instanceof ConfigWIFIPasswordFragment);
        // With WiFi off, opening the list again ends the progress with the WiFi-disabled toast.
        mWifi.setWifiEnabled(false);
        openNetworkList();
        Await.until(() -> progress() == null);
        assertEquals(mActivity.getString(R.string.config_wifi_detect_wifi_disable), ShadowToast.getTextOfLatestToast());
    }

    /* the user's way */

    private void toStartScreen(int modelButton) {
        // The model button chosen here decides the device type the flow registers; detect_next
        // only gets through while WiFi is on.
        mActivity.findViewById(R.id.add_device).performClick();
        Await.until(() -> screen() instanceof AddDeviceFragment);
        tap(modelButton);
        tap(R.id.step_next);
        tap(R.id.detect_next);
        assertTrue(screen() instanceof ConfigWIFIStartFragment);
    }

    /** From the list to the connecting screen. */
    private void connect(int modelButton, String password) {
        toStartScreen(modelButton);
        connectFromStartScreen(password);
    }

    /** From the start screen to the connecting screen: the hotspot joined in the WiFi settings, the home password typed. */
    private void connectFromStartScreen(String password) {
        // The hotspot is joined while the settings are open, before returning; coming back on any
        // other network shows the wrong-network dialog instead of the password screen.
        tap(R.id.search_wifi);
        press(DialogInterface.BUTTON_POSITIVE);
        join(HOTSPOT, mHotspotId);
        returnFromWifiSettings();
        Await.until(() -> screen() instanceof ConfigWIFIPasswordFragment);
        // Every caller puts the phone on HOME before the hotspot, and the password screen is
        // expected to offer HOME as the network name.
        assertEquals(HOME, text(R.id.text_wifi_ssid));
        type(R.id.text_wifi_pwd, password);
        tap(R.id.confirm_before);
        // Returns once the device server has received its first line.
        Await.until(() -> !mDevice.lines.isEmpty());
    }

    /** Connecting from the home network, the phone back home, up to the first check of the cloud. */
    private void toRegistrationChecks(int modelButton) {
        // A fresh configuration for HOME with the right password, joined before connecting so the
        // start screen sees HOME as the current network.
        mHomeId = mWifi.addNetwork(network(HOME, PASSWORD));
        join(HOME, mHomeId);
        connect(modelButton, PASSWORD);
        // The phone joins the network the app enabled, and ten seconds of main-looper time then
        // carry the app to its first cloud check.
        phoneJoinsEnabledNetwork();
        idle(Duration.ofSeconds(10));
    }

    /** Connecting up to registering the device, which the cloud has seen online. */
    private void toRegistration(int modelButton) {
        toRegistrationChecks(modelButton);
        register();
    }

    /** From the first check of the cloud to registering the device, which the cloud has seen online. */
    private void register() {
        // The first check must have reached the cloud while the status shows the cloud step; two
        // more seconds bring the next check and then the registration request.
        Await.until(() -> mCloud.lastRequest("check_devices_detail") != null && text(R.id.status_text).equals(
                mActivity.getString(R.string.config_wifi_process_cloud)));
        idle(Duration.ofSeconds(2));
        Await.until(() -> mCloud.lastRequest("devices_inherit") != null);
    }

    /** A tap on the network name of the password screen, which opens the network list. */
    private void openNetworkList() {
        // A down and an up event 50 ms apart at the same point are sent straight to the field, as
        // a finger tap would be.
        View name = screen().getView().findViewById(R.id.text_wifi_ssid);
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Await.until(() -> screen() instanceof ConfigWIFIChooseFragment);
    }

    /** The cloud checked for the device every 4 seconds until the checks ran out. */
    private void checksRunOut() {
        // The cast fails unless the connecting screen is the current one.
        ConfigWIFIConnectingFragment connecting = (ConfigWIFIConnectingFragment) screen();
        View failure = connecting.getView().findViewById(R.id.config_connecting_fail);
        // Each round waits until the next check is queued on the screen's handler or the failure
        // shows, then advances four seconds so that queued check runs; the loop ends when the
        // failure panel is visible.
        while (failure.getVisibility() != View.VISIBLE) {
            Await.until(() -> connecting.connectHandler.hasCallbacks(connecting.checkServer_runnable)
                    || failure.getVisibility() == View.VISIBLE);
            idle(Duration.ofSeconds(4));
        }
    }

    private void returnFromWifiSettings() {
        // The app must have launched the system WiFi settings for a result; leaving them comes
        // back as RESULT_CANCELED with no data.
        ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Await.until(() -> true);
    }

    /** Taps a button of the alert dialog on screen. */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Await.until(() -> true);
    }

    /**
     * Waits for the restore dialog tagged dialogFragmentDeviceInherit, then clicks the given
     * button in its view.
     */
    private void answerInheritDialog(int button) {
        Await.until(() -> mActivity.getSupportFragmentManager().findFragmentByTag("dialogFragmentDeviceInherit") != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dialogFragmentDeviceInherit");
        dialog.getDialog().findViewById(button).performClick();
        Await.until(() -> true);
    }

    /* the phone's part */

    private static ScanResult scan(String ssid, String bssid, String capabilities) {
        // Every result gets frequency 2412, which the network list shows as text.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = 2412;
        return result;
    }

    private static WifiConfiguration network(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID and key in double quotes, so network(HOME, PASSWORD)
        // stores "Home" and "secret" quoted; a null password leaves preSharedKey null, an open
        // network.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = password == null ? null : "\"" + password + "\"";
        return config;
    }

    /** The phone is on a network now, and tells its apps. */
    private void join(String ssid, int networkId) {
        // Sets the phone's connection info to this SSID and id, then broadcasts a completed
        // supplicant state so the app's receivers see the change.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        mPhone.setConnectionInfo(info);
        Application.getInstance().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        Await.until(() -> true);
    }

    /**
     * The phone joins the home network the app enabled, if it still holds it and the password is
     * right; a wrong password it reports as an authentication error.
     */
    private void phoneJoinsEnabledNetwork() {
        // The network the app enabled last; its saved key is compared in the same quoted form that
        // network produces.
        Await.until(() -> mPhone.getLastEnabledNetwork() != null);
        int id = mPhone.getLastEnabledNetwork().first;
        WifiConfiguration config = mPhone.getWifiConfiguration(id);
        assertNotNull(config);
        if (("\"" + PASSWORD + "\"").equals(config.preSharedKey)) {
            join(HOME, id);
        } else {
            // The failure reaches the app as a disconnected state with an authentication error
            // extra.
            Application.getInstance().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            Await.until(() -> true);
        }
    }

    /* what the user sees */

    private Fragment screen() {
        // The fragment currently in content_view; the helpers below read their views from it.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    private void tap(int id) {
        // performClick returns true only when a click listener ran, so tapping a view without one
        // fails the test.
        assertTrue(screen().getView().findViewById(id).performClick());
        Await.until(() -> true);
    }

    private void type(int id, String text) {
        ((TextView) screen().getView().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private List<String> listedNames() {
        // Each row is built by the adapter's getView with no recycled view and its dl_name text
        // read, so the count does not depend on what is laid out.
        ListView list = screen().getView().findViewById(R.id.devicelist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dl_name)).getText().toString());
        }
        return names;
    }

    /** The progress dialog of the screen, while it shows. */
    private Fragment progress() {
        // The progress dialog is a child fragment of the screen tagged "progress"; the lookup
        // gives null once it is dismissed.
        return screen().getChildFragmentManager().findFragmentByTag("progress");
    }

    private int checks() {
        int checks = 0;
        // Counts the check_devices_detail requests among all requests the cloud received.
        for (CloudServer.Request request : mCloud.requests()) {
            checks += request.formaction().equals("check_devices_detail") ? 1 : 0;
        }
        return checks;
    }

    private void assertFailureScreen() {
        // The failure panel is visible and shows the logging-in error text.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.config_connecting_fail).getVisibility());
        assertEquals(mActivity.getString(R.string.config_wifi_process_logining_error), text(R.id.fail_text));
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Await.until(() -> true);
    }
}
