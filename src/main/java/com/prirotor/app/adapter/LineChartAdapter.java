/*
 * Renders one line chart per LineChartRecord, with an x-axis scale chosen by a period type (day,
 * week, month or year) and a y-range chosen by each record's unit type. getView builds a
 * ChartGridItemView of the given height for new rows, or reuses a recycled one through its Holder
 * tag, then reconfigures the chart's axes, formatters and data on every call. swapData replaces
 * the records, the type and the height together and triggers a refresh.
 */
package com.prirotor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.prirotor.app.R;
import com.prirotor.app.datamodel.Snippet;
import com.prirotor.app.model.LineChartRecord;
import com.prirotor.app.view.ChartGridItemView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LineChartAdapter extends BaseAdapter {
    private String TAG = LineChartAdapter.class.getSimpleName();
    private List<LineChartRecord> mData;
    private Context mContext;
    /**
     * Expected to match one of the Snippet.CHOOSE_TYPE_* cases. Any other value leaves the x-axis
     * unconfigured.
     */
    private int mType = 0;
    /**
     * Used only when a new item view is created; recycled views keep the height they were built
     * with, even after swapData.
     */
    private int mHeight = 0;

    public LineChartAdapter(Context context, List<LineChartRecord> data, int type, int height) {
        this.mData = data;
        this.mContext = context;
        this.mType = type;
        this.mHeight = height;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View chartGridItemView;
        Holder holder;
        // A recycled view brings back the Holder that was stored on it as a tag during its first
        // pass.
        if (view == null) {
            holder = new Holder();
            chartGridItemView = new ChartGridItemView(mContext, mHeight);
            holder.mChart = chartGridItemView.findViewById(R.id.chart1);
            holder.mNameTextView = chartGridItemView.findViewById(R.id.name);
        } else {
            holder = (Holder) view.getTag();
            chartGridItemView = view;
        }

        LineChartRecord item = mData.get(position);

        holder.mChart.getDescription().setEnabled(false);
        holder.mChart.getXAxis().setDrawGridLines(false);
        holder.mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        Calendar now = Calendar.getInstance();
        // The x-axis unit differs by type: hours since the epoch for day, days since the epoch for
        // week, day-of-month for month, and slots 0 to 11 for year. The record's entries must use
        // the same unit.
        switch (mType) {
            case Snippet.CHOOSE_TYPE_DAY:
                // Spans the last 24 hours as whole hour counts. For example, at 14:37 the minimum
                // is yesterday's 14:00 hour and the maximum is today's 14:00 hour; toHours also
                // drops any leftover seconds.
                now.add(Calendar.DATE, -1);
                now.set(Calendar.MINUTE, 0);
                holder.mChart.getXAxis().setAxisMinimum(TimeUnit.MILLISECONDS.toHours(now.getTimeInMillis()));
                now.add(Calendar.DATE, 1);
                now.set(Calendar.MINUTE, 0);
                holder.mChart.getXAxis().setAxisMaximum(TimeUnit.MILLISECONDS.toHours(now.getTimeInMillis()));
                holder.mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Turns the hour count back into milliseconds, and SimpleDateFormat's
                        // default zone then prints the local HH:mm.
                        long time = TimeUnit.HOURS.toMillis((long)value);
                        return mFormat.format(new Date(time));
                    }
                });
                break;
            case Snippet.CHOOSE_TYPE_WEEK:
                // Adding the current zone offset makes the day count follow local dates. For
                // example, 03:00 on the 10th at UTC+8 is 19:00 on the 9th in UTC, and adding 8
                // hours puts it back on day 10.
                long offset = TimeZone.getDefault().getOffset(new Date().getTime());
                now.add(Calendar.DATE, -7);
                now.set(Calendar.MINUTE, 0);
                holder.mChart.getXAxis().setAxisMinimum(TimeUnit.MILLISECONDS.toDays(now.getTimeInMillis() + offset));
                now.add(Calendar.DATE, 7);
                now.set(Calendar.MINUTE, 0);
                holder.mChart.getXAxis().setAxisMaximum(TimeUnit.MILLISECONDS.toDays(now.getTimeInMillis() + offset));
                holder.mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    private SimpleDateFormat mFormat = new SimpleDateFormat("MMdd");

                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // The day numbers carry the zone offset (local dates), so each day's
                        // start is formatted in UTC to show that date.
                        long time = TimeUnit.DAYS.toMillis((long)value);
                        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        return mFormat.format(new Date(time));
                    }
                });
                break;
            case Snippet.CHOOSE_TYPE_MONTH:
                // Month mode uses day-of-month values from 1 up to the month's last day, such as
                // 28 for February in a non-leap year.
                now.set(Calendar.DATE,1);//设置为1号,当前日期既为本月第一天
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                holder.mChart.getXAxis().setAxisMinimum(1);
                // This leaves the captured calendar in the current month, so the formatter below
                // only needs to change its day.
                now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
                now.set(Calendar.HOUR_OF_DAY, 23);
                now.set(Calendar.MINUTE, 59);
                holder.mChart.getXAxis().setAxisMaximum(now.getActualMaximum(Calendar.DAY_OF_MONTH));
                holder.mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    private SimpleDateFormat mFormat = new SimpleDateFormat("MMdd");
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Mutates the shared calendar on every label request; this is safe only
                        // because the calendar's month and year are never changed after this
                        // point.
                        now.set(Calendar.DAY_OF_MONTH,(int)value);
                        return mFormat.format(new Date(now.getTimeInMillis()));
                    }
                });
                break;
            case Snippet.CHOOSE_TYPE_YEAR:
                // Slots 0 to 11 stand for the twelve months ending with the current one.
                holder.mChart.getXAxis().setAxisMinimum(0);
                holder.mChart.getXAxis().setAxisMaximum(11);
                holder.mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    private SimpleDateFormat mFormat = new SimpleDateFormat("MM月");
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Calendar.MONTH is zero-based, so this yields the one-based month. For
                        // example, in June (MONTH 5), slot 11 gives 5-(10-11)=6, labelled "6月".
                        // Slot 0 gives -5, which wraps to 7, labelled "7月".
                        int month = Calendar.getInstance().get(Calendar.MONTH) - (10 - (int)value);

                        if (month <= 0){
                            month += 12;
                        }
                        return month + "月";
                    }
                });
                break;
        }

        holder.mChart.getAxisLeft().setDrawGridLines(false);
        holder.mChart.getAxisRight().setDrawGridLines(false);
        holder.mChart.getAxisLeft().setEnabled(true);
        holder.mChart.getAxisRight().setEnabled(false);
        holder.mChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels are rounded to whole numbers with thousands separators, so 1234.6 shows
                // as "1,235".
                DecimalFormat numformat = new DecimalFormat("###,###,###");
                return numformat.format(value);
            }
        });


        //get the max value
        float maxValue = 0;
        // Starts at 0, so data that is all negative, or an empty entry list, leaves the maximum at
        // 0.
        for (int i=0;i<item.getEntries().size();i++) {
            if (item.getEntries().get(i).getY() > maxValue) {
                maxValue = item.getEntries().get(i).getY();
            }
        }
        //Get the min value
        float minValue = 1040;
        // Starts at 1040, so an empty entry list, or values all above 1040, leaves the minimum at
        // 1040.
        for (int i=0;i<item.getEntries().size();i++) {
            if (item.getEntries().get(i).getY() < minValue) {
                minValue = item.getEntries().get(i).getY();
            }
        }

        // Temperature, humidity and pressure are padded by 5 on both sides: readings of 18 to 27
        // give an axis of 13 to 32. PM2.5 is pinned to 0 at the bottom. Any other unit type sets
        // no y-range here, so a recycled chart keeps its previous range.
        switch (mData.get(position).getUnitType()) {
            case Snippet.UNIT_TYPE_TEMP:
                holder.mChart.getAxisLeft().setAxisMinimum(minValue-5);
                holder.mChart.getAxisLeft().setAxisMaximum(maxValue+5);
                break;
            case Snippet.UNIT_TYPE_WET:
                holder.mChart.getAxisLeft().setAxisMinimum(minValue-5);
                holder.mChart.getAxisLeft().setAxisMaximum(maxValue+5);
                break;
            case Snippet.UNIT_TYPE_ATMO:
                holder.mChart.getAxisLeft().setAxisMinimum(minValue-5);
                holder.mChart.getAxisLeft().setAxisMaximum(maxValue+5);
                break;
            case Snippet.UNIT_TYPE_PM25:
                holder.mChart.getAxisLeft().setAxisMinimum(0);
                holder.mChart.getAxisLeft().setAxisMaximum(maxValue+5);
                break;
        }

        holder.mChart.getLegend().setEnabled(false);
        holder.mNameTextView.setText(item.getName());
        holder.mChart.setData(item.getLineData());

        // Must run after setData, because getData returns whatever data the chart currently holds.
        holder.mChart.getData().setHighlightEnabled(false);

        // Needed on the first pass so the next recycle of this view can find its Holder.
        chartGridItemView.setTag(holder);
        // Forces a redraw so the new axis settings and data take effect on a reused chart.
        holder.mChart.invalidate();
        return chartGridItemView;
    }

    /**
     * The height reaches only item views created after this call.
     */
    public void swapData(List<LineChartRecord> data,int type, int height) {
        this.mData = data;
        this.mType = type;
        this.mHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's chart and title lookups so they happen once per created view.
     */
    class Holder
    {
        TextView mNameTextView;
        LineChart mChart;
    }

}
