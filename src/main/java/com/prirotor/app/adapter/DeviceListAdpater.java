/*
 * Shows device rows from a database cursor, each with a name, a "PM2.5:" reading and eleven
 * overlay views whose visibility follows the reading. newView inflates a row and stores its
 * looked-up child views in a ViewHolder set as the row's tag. bindView reads that tag back and
 * fills it from the cursor's current row. CursorAdapter calls newView only for rows it cannot
 * recycle, and calls bindView for every row it shows.
 */
package com.prirotor.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.prirotor.app.R;

/**
 * Device List Adapter
 *
 */
public class DeviceListAdpater extends CursorAdapter {
    /**
     * The cursor must have an "_id" column, as CursorAdapter requires, plus "name" and
     * "pm_number" for bindView.
     */
    private String TAG = DeviceListAdpater.class.getSimpleName();
    /**
     * Shared by both callbacks and overwritten on every call, so it only ever points at the most
     * recently created or bound row's holder.
     */
    private ViewHolder holder;

    public DeviceListAdpater(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the row use the parent's layout params
        // while leaving it to the list to attach the row.
        View dataView = LayoutInflater.from(context).inflate(R.layout.listviewrow_devices, parent, false);

        // Caches every child lookup once per inflated row, so rebinding a recycled row costs no
        // findViewById calls.
        holder = new ViewHolder();
        holder.mNameTextView = dataView.findViewById(R.id.dl_name);
        holder.mPMTextView = dataView.findViewById(R.id.dl_pm);
        holder.mPMPircImageView = dataView.findViewById(R.id.dl_progress_bar);
        holder.mEffect01View = dataView.findViewById(R.id.dl_progress_bar_effect_white01);
        holder.mEffect02View = dataView.findViewById(R.id.dl_progress_bar_effect_white02);
        holder.mEffect03View = dataView.findViewById(R.id.dl_progress_bar_effect_white03);
        holder.mEffect04View = dataView.findViewById(R.id.dl_progress_bar_effect_white04);
        holder.mEffect05View = dataView.findViewById(R.id.dl_progress_bar_effect_white05);
        holder.mEffect06View = dataView.findViewById(R.id.dl_progress_bar_effect_white06);
        holder.mEffect07View = dataView.findViewById(R.id.dl_progress_bar_effect_white07);
        holder.mEffect08View = dataView.findViewById(R.id.dl_progress_bar_effect_white08);
        holder.mEffect09View = dataView.findViewById(R.id.dl_progress_bar_effect_white09);
        holder.mEffect10View = dataView.findViewById(R.id.dl_progress_bar_effect_white10);
        holder.mEffect11View = dataView.findViewById(R.id.dl_progress_bar_effect_white11);
        // bindView depends on this tag; a row that did not come from newView would have no holder
        // and fail the cast.
        dataView.setTag(holder);

        return dataView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Taken from the view's tag rather than the field, because the row being bound may have
        // been created long before the latest newView call.
        holder = (ViewHolder) view.getTag();
        // The cursor must have a "name" column; getColumnIndex returns -1 for a missing column,
        // and reading index -1 fails.
        holder.mNameTextView.setText(cursor.getString(cursor.getColumnIndex("name")));
        double pmNumber = cursor.getDouble(cursor.getColumnIndex("pm_number"));
        // String.valueOf on a double always shows a decimal part, so a reading of 12 displays as
        // "PM2.5:12.0".
        holder.mPMTextView.setText("PM2.5:" + String.valueOf(pmNumber));

        // The thresholds rise from 0 to 99, and each overlay stays visible while the reading is at
        // or below its threshold. For example, a reading of 40 hides overlays 1 to 4 (thresholds
        // 0, 10, 23 and 35) and leaves 5 to 11 visible. A reading of exactly 35 keeps overlay 4
        // visible, because each comparison is strict.
        if (pmNumber > 0) {
            holder.mEffect01View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect01View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 10) {
            holder.mEffect02View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect02View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 23) {
            holder.mEffect03View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect03View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 35) {
            holder.mEffect04View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect04View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 41) {
            holder.mEffect05View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect05View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 47) {
            holder.mEffect06View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect06View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 53) {
            holder.mEffect07View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect07View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 58) {
            holder.mEffect08View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect08View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 64) {
            holder.mEffect09View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect09View.setVisibility(View.VISIBLE);
        }

        if (pmNumber > 70) {
            holder.mEffect10View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect10View.setVisibility(View.VISIBLE);
        }

        // Only a reading above 99 hides all eleven overlays. A reading of zero or below leaves all
        // of them visible.
        if (pmNumber > 99) {
            holder.mEffect11View.setVisibility(View.INVISIBLE);
        } else {
            holder.mEffect11View.setVisibility(View.VISIBLE);
        }
    }

    //Select Device List Adpater
    public class SelectDeviceListAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Static, so it holds no reference to the adapter. newView creates one per inflated row and
     * fills every field.
     */
    public static class ViewHolder {
        public TextView mNameTextView;
        public View mEffect01View;
        public View mEffect02View;
        public View mEffect03View;
        public View mEffect04View;
        public View mEffect05View;
        public View mEffect06View;
        public View mEffect07View;
        public View mEffect08View;
        public View mEffect09View;
        public View mEffect10View;
        public View mEffect11View;
        public TextView mPMTextView;
        public ImageView mPMPircImageView;
    }
}
