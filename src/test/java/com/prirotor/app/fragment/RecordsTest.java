/*
 * Robolectric tests of the records screens opened from OtherActivity's record menu: the
 * environment charts and the device message list, both backed by the CloudServer that AppRun
 * starts. The environment test stores readings through the cloud's records, then steps through
 * day, week, month and year. For each period it checks the "average_type" sent with
 * "devices_detail_average_get" and the points, axes and labels of the four charts in the grid.
 * Another test answers that request with rows that have no pressure, and the last lists a device's
 * messages, then switches to a device with none. One test changes the default time zone, and
 * tearDown restores it.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * One hour in milliseconds, 3600000.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private CloudServer mCloud;
    private CloudState.Account mAccount;
    private OtherActivity mActivity;
    /**
     * The default zone is kept here because a test changes it and tearDown must put it back for
     * later tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws IOException {
        mCloud = AppRun.startCloud();
        mAccount = AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        AppRun.stopCloud(mCloud);
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, opened from the device screen's menu, then its record menu. */
    private void openRecords() {
        // No device id is passed, so the device spinner starts on the first device added.
        mActivity = Robolectric.buildActivity(OtherActivity.class).setup().get();
        tap(R.id.record);
    }

    /** The chart the environment grid shows in this row. */
    private LineChart chart(int row) {
        GridView grid = mActivity.findViewById(R.id.chart_gridview);
        // The row's view is built by the adapter with no view to reuse, and its chart is taken
        // from that view.
        return grid.getAdapter().getView(row, null, grid).findViewById(R.id.chart1);
    }

    private static List<Entry> entries(LineChart chart) {
        // Only the first data set of each chart is checked.
        return chart.getData().getDataSets().get(0).getEntries();
    }

    @Test
    public void environmentRecordsChartTheChosenDevicesAveragesForEachPeriod() {
        // a phone west of Greenwich
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // Temperature type 2 makes the charts use Fahrenheit, checked through the chart's name and
        // values below.
        AppPreference.setTemperatureType(2);
        CloudState.Device bedroom = mCloud.state.addDevice(mAccount, "Bedroom");
        mCloud.state.addDevice(mAccount, "Office");
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // The current hour on the hour; each record is placed relative to it.
        long thisHour = hour.getTimeInMillis();
        bedroom.setReading("pm2_5", 40);
        bedroom.setReading("temp", 30);
        // One hour earlier, with pm2_5 40 and temperature 30: the first point of the day view.
        mCloud.records.record(bedroom, thisHour - HOUR);
        Calendar threeMonthsBack = (Calendar) hour.clone();
        threeMonthsBack.add(Calendar.MONTH, -3);
        // The same readings three months back show up only in the year view.
        mCloud.records.record(bedroom, threeMonthsBack.getTimeInMillis());
        bedroom.setReading("pm2_5", 10);
        bedroom.setReading("temp", 20);
        bedroom.setReading("wet", 40);
        mCloud.records.record(bedroom, thisHour);
        bedroom.setReading("pm2_5", 20);
        bedroom.setReading("temp", 24);
        bedroom.setReading("wet", 60);
        // Two records in the same hour make one averaged point: pm2_5 (10 + 20) / 2 = 15,
        // temperature 22 °C, humidity 50.
        mCloud.records.record(bedroom, thisHour);

        openRecords();
        tap(R.id.environment_record);
        Spinner devices = mActivity.findViewById(R.id.select_the_machine);
        GridView grid = mActivity.findViewById(R.id.chart_gridview);
        // Waits for the average request to be answered before the charts are read.
        Await.until(AppRun::answered);

        // the day: an hourly average a point, on the last 24 hours
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("Bedroom", ((TextView) devices.getSelectedView()).getText().toString());
        // The day view sends average type 1 for the first device.
        assertEquals("1", mCloud.lastRequest("devices_detail_average_get").optString("average_type"));
        assertEquals(String.valueOf(bedroom.deviceId), mCloud.lastRequest("devices_detail_average_get").optString("device_id"));
        // Four charts, in rows 0 to 3, with pressure in row 3.
        assertEquals(4, grid.getAdapter().getCount());
        LineChart pm25 = chart(0);
        // On the day view, x is whole hours since the epoch.
        assertEquals(TimeUnit.MILLISECONDS.toHours(thisHour), entries(pm25).get(1).getX(), 0);
        assertEquals(15, entries(pm25).get(1).getY(), 0.01);
        assertEquals(40, entries(pm25).get(0).getY(), 0.01);
        assertEquals(0, pm25.getAxisLeft().getAxisMinimum(), 0);
        // The axis runs from 0 to 45, five above the highest point of 40.
        assertEquals(45, pm25.getAxisLeft().getAxisMaximum(), 0.01);
        assertEquals(TimeUnit.MILLISECONDS.toHours(thisHour), pm25.getXAxis().getAxisMaximum(), 1);
        // An hour's label is its local time as HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(thisHour)),
                pm25.getXAxis().getValueFormatter().getFormattedValue(TimeUnit.MILLISECONDS.toHours(thisHour), pm25.getXAxis()));
        LineChart temperature = chart(1);
        TextView temperatureName = (TextView) ((View) temperature.getParent()).findViewById(R.id.name);
        assertEquals(mActivity.getString(R.string.other_environment_temp_f), temperatureName.getText().toString());
        // 22 °C × 1.8 + 32 = 71.6 °F, and the earlier hour's 30 °C is 86 °F.
        assertEquals(71.6, entries(temperature).get(1).getY(), 0.01);
        // The axis spans the points with a margin of 5: 86 + 5 = 91 at the top and 71.6 − 5 = 66.6
        // at the bottom.
        assertEquals(86 + 5, temperature.getAxisLeft().getAxisMaximum(), 0.01);
        assertEquals(71.6 - 5, temperature.getAxisLeft().getAxisMinimum(), 0.01);
        assertEquals(50, entries(chart(2)).get(1).getY(), 0.01);
        assertEquals(1013, entries(chart(3)).get(0).getY(), 0.01);

        // the week: a point a day, the newest today's
        tap(R.id.week);
        // On the week view, x is days since the epoch in local time: the offset of minus five
        // hours is added before dividing, so at 02:00 UTC today is the previous day.
        long today = TimeUnit.MILLISECONDS.toDays(thisHour + TimeZone.getDefault().getOffset(thisHour));
        Await.until(AppRun::answered);
        assertEquals("2", mCloud.lastRequest("devices_detail_average_get").optString("average_type"));
        List<Entry> week = entries(chart(0));
        assertEquals(today, week.get(week.size() - 1).getX(), 0);
        // The axis starts seven days before today.
        assertEquals(today - 7, chart(0).getXAxis().getAxisMinimum(), 0);
        assertEquals(new SimpleDateFormat("MMdd").format(new Date(thisHour)),
                chart(0).getXAxis().getValueFormatter().getFormattedValue(today, chart(0).getXAxis()));

        // the month: its days
        tap(R.id.month);
        Await.until(AppRun::answered);
        // The month view sends type 3, its x is the day of the month, and the axis ends at the
        // month's last day, 28 to 31.
        assertEquals("3", mCloud.lastRequest("devices_detail_average_get").optString("average_type"));
        List<Entry> month = entries(chart(0));
        assertEquals(hour.get(Calendar.DATE), month.get(month.size() - 1).getX(), 0);
        assertEquals(hour.getActualMaximum(Calendar.DATE), chart(0).getXAxis().getAxisMaximum(), 0);

        // the year: its months, this one last
        tap(R.id.year);
        Await.until(AppRun::answered);
        assertEquals("4", mCloud.lastRequest("devices_detail_average_get").optString("average_type"));
        // The year view sends type 4 and has twelve points with x from 0 to 11, the current month
        // at 11.
        List<Entry> year = entries(chart(0));
        assertEquals(12, year.size());
        assertEquals(11, year.get(11).getX(), 0);
        // three months back, with empty months between
        assertEquals(8, year.get(8).getX(), 0);
        // The three-months-back record sits at x 8 with pm2_5 40, and months without records have
        // y 0.
        assertEquals(40, year.get(8).getY(), 0.01);
        assertEquals(0, year.get(9).getY(), 0);
        // A month's label is its number followed by 月.
        assertEquals((hour.get(Calendar.MONTH) + 1) + "月",
                chart(0).getXAxis().getValueFormatter().getFormattedValue(11, chart(0).getXAxis()));

        // another device, still on the year: it has no records
        devices.setSelection(1);
        TextView none = mActivity.findViewById(R.id.none_detail);
        // The office has no records, so the empty text appears and the grid is hidden.
        Await.until(() -> none.getVisibility() == View.VISIBLE);
        // Switching device keeps the year's average type.
        assertEquals("4", mCloud.lastRequest("devices_detail_average_get").optString("average_type"));
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aReadingMissingFromTheRecordsLeavesOnlyItsChartEmpty() throws JSONException {
        mCloud.state.addDevice(mAccount, "Bedroom");
        // a device without a pressure sensor: its rows, a month apart, have no pressure
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 2; i++) {
            // Row 0 is now and row 1 is 31 days earlier, with pm2_5 "10" and "11"; i × 31 × 24 is
            // an int times the long HOUR, so the product is a long.
            rows.put(new JSONObject().put("average_unixtime", System.currentTimeMillis() - i * 31 * 24 * HOUR)
                    .put("pm2_5", "1" + i).put("temp", "20").put("wet", "50"));
        }
        // This reply is returned for every average request in this test.
        mCloud.register("devices_detail_average_get", request -> CloudServer.Reply.success(rows));

        openRecords();
        tap(R.id.environment_record);
        Await.until(AppRun::answered);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.chart_gridview).getVisibility());
        // pm2_5 gets both rows, while pressure, in row 3, gets none, and the grid still shows.
        assertEquals(2, entries(chart(0)).size());
        assertEquals(0, entries(chart(3)).size());

        // the year: each row keeps its month's place
        tap(R.id.year);
        Await.until(AppRun::answered);
        // The older row lands at x 10 and the newest at x 11, with pm2_5 10.
        assertEquals(10, entries(chart(0)).get(0).getX(), 0);
        assertEquals(11, entries(chart(0)).get(1).getX(), 0);
        assertEquals(10, entries(chart(0)).get(1).getY(), 0);
    }

    @Test
    public void deviceRecordsListTheChosenDevicesMessages() {
        // Bedroom, added first, is the device shown first.
        CloudState.Device bedroom = mCloud.state.addDevice(mAccount, "Bedroom");
        mCloud.state.addDevice(mAccount, "Office");
        mCloud.records.addMessage(bedroom, "Filter", "Replace the filter soon");
        mCloud.records.addMessage(bedroom, "Online", "The purifier is back online");

        openRecords();
        tap(R.id.device_record);
        ListView messages = mActivity.findViewById(R.id.device_message);
        // Waits until both messages are in the list.
        Await.until(() -> messages.getCount() == 2);

        Spinner devices = mActivity.findViewById(R.id.select_the_machine);
        assertEquals(mActivity.getString(R.string.record_device_title), ((TextView) mActivity.findViewById(R.id.view_title)).getText().toString());
        assertEquals("Bedroom", ((TextView) devices.getSelectedView()).getText().toString());
        // The messages keep the order in which they were added, so the second row is "Online".
        View second = messages.getAdapter().getView(1, null, messages);
        assertEquals("Online", ((TextView) second.findViewById(R.id.dr_title)).getText().toString());
        assertEquals("The purifier is back online", ((TextView) second.findViewById(R.id.dr_content)).getText().toString());

        devices.setSelection(1);
        // The office has no messages, so the list empties.
        Await.until(() -> messages.getCount() == 0);
        assertEquals("Office", ((TextView) devices.getSelectedView()).getText().toString());
    }
}
