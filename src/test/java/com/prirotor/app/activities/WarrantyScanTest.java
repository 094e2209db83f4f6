/*
 * Drives the warranty flow end to end under Robolectric, after signing in against a local cloud
 * server that is started before each test and stopped after it. The test taps through the service
 * and warranty screens and catches the scanner activity that the camera button starts. It then
 * hands that activity's result back by hand as a CODE_128 read. One code must give an error toast;
 * the others must load the warranty web page, whose data query parameter is decrypted with
 * CryptUtils and parsed as JSON to check the device id, phone and type.
 */
package com.prirotor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prirotor.app.AppRun;
import com.prirotor.app.R;
import com.prirotor.app.utilities.CryptUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WarrantyScanTest {

    /**
     * Started in setUp and stopped in tearDown, so every test gets its own cloud server with the
     * signed-in account.
     */
    private CloudServer mCloud;
    /**
     * Set by the test before tap or scanned is called, since both helpers read it.
     */
    private OtherActivity mActivity;

    @Before
    public void setUp() throws IOException {
        mCloud = AppRun.startCloud();
        AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the next tap or assertion
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner's answer, as zxing-android-embedded's CaptureManager returns it for a read code. */
    private void scanned(ShadowActivity.IntentForResult scan, String code) {
        Intent result = new Intent(Intents.Scan.ACTION);
        result.putExtra(Intents.Scan.RESULT, code);
        result.putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128");
        // Delivers the result for the request the activity itself started, so the activity's own
        // result handling deals with the code; the same IntentForResult is reused for every scan
        // below.
        shadowOf(mActivity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedWarrantyCodeOpensTheWarrantyPageAndAnotherCodeShowsTheError() throws Exception {
        mActivity = Robolectric.buildActivity(OtherActivity.class).setup().get();
        tap(R.id.service);
        tap(R.id.warranty);
        tap(R.id.camera_scanner);

        // Tapping the camera button must have started the scanner for a result; this returns that
        // request and its intent.
        ShadowActivity.IntentForResult scan = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is built from the same intent only to check its layout and that it does not
        // finish at once; its answer is faked by scanned rather than produced by it.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();
        assertTrue(scanner.findViewById(R.id.custom_barcode_view) instanceof DecoratedBarcodeView);
        assertFalse(scanner.isFinishing());

        scanned(scan, "PR2023");
        assertEquals(mActivity.getString(R.string.other_scanner_error), ShadowToast.getTextOfLatestToast());

        // Worked example: "PRFLAT2312345678" has 16 characters, and the device_id asserted below
        // is its last eight, "12345678".
        scanned(scan, "PRFLAT2312345678");
        String url = shadowOf((WebView) mActivity.findViewById(R.id.warranty)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.vendor-portal.example/warranty/?data="));
        // The encrypted payload starts six characters after the index of "?data=", which is the
        // length of that marker.
        JSONObject data = new JSONObject(CryptUtils.decrypt(url.substring(url.indexOf("?data=") + 6)));
        assertEquals("12345678", data.getString("device_id"));
        assertEquals(AppRun.PHONE, data.getString("phone"));
        assertEquals("1", data.getString("type"));
        assertEquals(mActivity.getString(R.string.other_warranty), ((TextView) mActivity.findViewById(R.id.view_title)).getText().toString());

        // a code shorter than 8 characters is sent whole
        mActivity.onBackPressed();
        // After going back, the five-character "FLAT1" is scanned through the same request and
        // comes back as device_id unchanged.
        scanned(scan, "FLAT1");
        url = shadowOf((WebView) mActivity.findViewById(R.id.warranty)).getLastLoadedUrl();
        assertEquals("FLAT1", new JSONObject(CryptUtils.decrypt(url.substring(url.indexOf("?data=") + 6))).getString("device_id"));
    }
}
