package com.prirotor.app.model;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

/**
 * One chart of the environment records: its title, the chart data, the entries it was built from
 * (for the axis range) and the unit type (0 PM2.5, 1 temperature, 2 humidity, 3 pressure).
 */
public class LineChartRecord {
    private final String mName;
    private final LineData mLineData;
    private final List<Entry> mEntries;
    private final int mUnitType;

    public LineChartRecord(String name, LineData lineData, List<Entry> entries, int unitType) {
        this.mName = name;
        this.mLineData = lineData;
        this.mEntries = entries;
        this.mUnitType = unitType;
    }

    public String getName() {
        return mName;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public int getUnitType() {
        return mUnitType;
    }
}
