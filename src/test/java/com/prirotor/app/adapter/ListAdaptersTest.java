/*
 * Checks three list adapters under Robolectric by calling getView directly with a FrameLayout
 * parent and reading the bound TextViews and view visibilities. Device rows come from the app's
 * content provider through a real cursor, home list rows come from a JSONArray, and network rows
 * come from WIFIClass lists swapped in after construction. Two of the tests pass a recycled row
 * back as convertView, to check that its fields are bound again rather than left over from the
 * earlier item.
 */
package com.prirotor.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirotor.app.R;
import com.prirotor.app.api.PriroTorContentProvider;
import com.prirotor.app.datamodel.Snippet.prirotor_device;
import com.prirotor.app.model.WIFIClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The list adapters that a caller hands rows: the provider's devices, the home list's and the scanned networks. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    /**
     * Wraps the application in AppThemeBlue so the rows the adapters inflate get that theme's
     * attributes.
     */
    private final Context mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeBlue);

    /**
     * Casts without a check, so id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListAdapterBindsTheProvidersDevices() {
        ContentResolver resolver = mContext.getContentResolver();
        // Each pair is a device name and its PM number; the test expects them back in insertion
        // order, Bedroom at position 0 and Hall at 1.
        for (Object[] device : new Object[][]{{"Bedroom", 45}, {"Hall", 0}}) {
            ContentValues values = new ContentValues();
            values.put(prirotor_device.NAME, (String) device[0]);
            values.put(prirotor_device.PM_NUMBER, (Integer) device[1]);
            resolver.insert(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, values);
        }
        Cursor cursor = resolver.query(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, prirotor_device.PROJECTION_ALL,
                null, null, null);
        DeviceListAdpater adapter = new DeviceListAdpater(mContext, cursor);
        FrameLayout parent = new FrameLayout(mContext);

        View bedroom = adapter.getView(0, null, parent);
        assertEquals("Bedroom", text(bedroom, R.id.dl_name));
        // The integer 45 stored as the PM number is shown with a decimal, as "PM2.5:45.0".
        assertEquals("PM2.5:45.0", text(bedroom, R.id.dl_pm));
        // 45 is past 41, not past 47: the bar shows up to the fifth band
        assertEquals(View.INVISIBLE, bedroom.findViewById(R.id.dl_progress_bar_effect_white05).getVisibility());
        assertEquals(View.VISIBLE, bedroom.findViewById(R.id.dl_progress_bar_effect_white06).getVisibility());
        // the reused row is bound afresh
        View hall = adapter.getView(1, bedroom, parent);
        assertEquals("Hall", text(hall, R.id.dl_name));
        // With a PM of 0 the first overlay is visible on the same view object that just showed
        // Bedroom.
        assertEquals(View.VISIBLE, hall.findViewById(R.id.dl_progress_bar_effect_white01).getVisibility());
    }

    @Test
    public void homeListRowReusedForAnOwnedDeviceHidesTheInvitation() throws Exception {
        // A real started activity is built because this adapter takes an Activity; the theme is
        // set before any row is inflated.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppThemeBlue);
        // org.json accepts the unquoted keys. Row 0 has permission 1, status 0 and a shared name,
        // and row 1 has permission 0, status 1 and its own name; the first shows the approval
        // frame and the second, bound into the same view, hides it.
        JSONArray rows = new JSONArray()
                .put(new JSONObject("{permission:1,status:0,share_device_name:Office,device_air_data:{pm2_5:10}}"))
                .put(new JSONObject("{permission:0,status:1,device_name:Bedroom,device_air_data:{pm2_5:10}}"));
        On_DeviceListAdapter adapter = new On_DeviceListAdapter(activity, rows);
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dl_need_approve_frame).getVisibility());
        assertEquals("Bedroom", text(adapter.getView(1, row, parent), R.id.dl_name));
        // The check is made on row itself, so it passes only if the adapter changed the
        // convertView it was handed.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dl_need_approve_frame).getVisibility());
    }

    @Test
    public void wifiChoiceAdapterBindsTheNetworks() {
        // Built with one network and then given two through swapData; a count of 2 shows the new
        // list replaced the old one, where appending would give 3.
        WIFIChoiceAdapter adapter = new WIFIChoiceAdapter(mContext, Arrays.asList(new WIFIClass("Home", 3)));
        adapter.swapData(Arrays.asList(new WIFIClass("Home", 3), new WIFIClass("Office", 12)));
        assertEquals(2, adapter.getCount());
        View office = adapter.getView(1, null, new FrameLayout(mContext));
        assertEquals("Office", text(office, R.id.wifi_name));
        // The frequency 12 is shown as the plain text "12".
        assertEquals("12", text(office, R.id.wifi_frequency));
    }
}
