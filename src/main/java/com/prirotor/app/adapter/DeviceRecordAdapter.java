/*
 * Feeds a spinner with device names taken from a JSON array fixed at construction. getDeviceId
 * maps a selected position back to that element's "device_id", so both methods index the same
 * array.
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

public class DeviceRecordAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity mActivity;
    private final JSONArray jsonArrayDevice;

    public DeviceRecordAdapter(Activity activity, JSONArray array) {
        this.mActivity = activity;
        this.jsonArrayDevice = array;
    }

    @Override
    public int getCount() {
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
        // The returned view is the TextView found inside this inflated layout, not the layout's
        // root.
        View rowView = layoutInflater.inflate(R.layout.spinner_text, null);
        TextView textView = rowView.findViewById(R.id.textView);

        try {
            JSONObject object = jsonArrayDevice.getJSONObject(position);
            // An element without "device_name" shows the fallback text instead.
            textView.setText(object.optString("device_name", "失敗"));
            return textView;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "0" when the element lacks "device_id". Returns null when the position is out of
     * range or holds no JSON object, because getJSONObject then throws.
     */
    public String getDeviceId(int position) {
        try {
            JSONObject object = jsonArrayDevice.getJSONObject(position);
            return object.optString("device_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
