/*
 * Lists a JSON array of records as rows, showing each element's "title" and "content" strings,
 * with fallback text when a key is absent. updateArray swaps in a new array and tells attached
 * views to refresh.
 */
package com.prirotor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.prirotor.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessageAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity mActivity;
    private JSONArray jsonArrayDevice;

    public DeviceMessageAdapter(Activity activity, JSONArray array) {
        this.mActivity = activity;
        this.jsonArrayDevice = array;
    }

    @Override
    public int getCount() {
        // The array must be non-null, since its length is the row count.
        return jsonArrayDevice.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArrayDevice;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call with no parent and without reusing convertView, so
        // each visible row costs a full inflation.
        View rowView = layoutInflater.inflate(R.layout.listviewrow_device_record, null);
        TextView titleTextView = rowView.findViewById(R.id.dr_title);
        TextView contentTextView = rowView.findViewById(R.id.dr_content);

        try {
            JSONObject object = jsonArrayDevice.getJSONObject(position);
            titleTextView.setText(object.optString("title", "無標題"));
            // optString returns the given fallback text when the key is missing.
            contentTextView.setText(object.optString("content", "無內容"));
            return rowView;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateArray(JSONArray array) {
        // Only the reference is replaced; notifyDataSetChanged makes the list re-read getCount and
        // rebuild its rows from the new array.
        jsonArrayDevice = array;
        notifyDataSetChanged();
    }
}
