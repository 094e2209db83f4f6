/*
 * Stand-in for the chart library's line chart view (the chart library is not served here): a
 * plain View that keeps the data, axes, description and legend the app sets, and draws each data
 * set as a polyline over the axis ranges, with a circle on each point where the set asks for them,
 * and the x axis's first and last labels below it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private LineData mData;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(10 * density);
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * The description and legend are only kept for the app to set, and onDraw never draws them,
     * whereas the library's chart draws both.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        // the bounds the axes were given, else those of the data
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        minX = bound(mXAxis.getAxisMinimum(), minX);
        maxX = bound(mXAxis.getAxisMaximum(), maxX);
        // Only the left axis bounds the y range. The right axis is kept but never read or drawn,
        // unlike the library, which draws both y axes with their labels and grid lines.
        minY = bound(mAxisLeft.getAxisMinimum(), minY);
        maxY = bound(mAxisLeft.getAxisMaximum(), maxY);

        float labelHeight = mXAxis.isEnabled() ? mTextPaint.getTextSize() * 1.5f : 0;
        float left = getPaddingLeft() + mLinePaint.getStrokeWidth();
        float top = getPaddingTop() + mLinePaint.getStrokeWidth();
        float width = getWidth() - getPaddingRight() - left - mLinePaint.getStrokeWidth();
        float height = getHeight() - getPaddingBottom() - top - labelHeight;
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;

        for (LineDataSet set : mData.getDataSets()) {
            mLinePaint.setColor(set.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = left + (e.getX() - minX) / spanX * width;
                float y = top + height - (e.getY() - minY) / spanY * height;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mLinePaint);
                }
                if (set.isDrawCirclesEnabled()) {
                    mCirclePaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * getResources().getDisplayMetrics().density, mCirclePaint);
                }
                lastX = x;
                lastY = y;
            }
        }

        // Only the first and last x labels are drawn, with no grid lines or y labels, where the
        // library spaces labels along the whole axis.
        if (mXAxis.isEnabled()) {
            float baseline = getHeight() - getPaddingBottom() - mTextPaint.descent();
            canvas.drawText(label(mXAxis, minX), left, baseline, mTextPaint);
            String last = label(mXAxis, maxX);
            canvas.drawText(last, left + width - mTextPaint.measureText(last), baseline, mTextPaint);
        }
    }

    private static float bound(float set, float fromData) {
        return Float.isNaN(set) ? fromData : set;
    }

    private static String label(AxisBase axis, float value) {
        return axis.getValueFormatter().getFormattedValue(value, axis);
    }
}
