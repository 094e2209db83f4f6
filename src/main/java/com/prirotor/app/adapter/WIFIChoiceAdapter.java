/*
 * Lists Wi-Fi networks from a list of WIFIClass objects, showing each network's SSID and its
 * distance value. swapData replaces the whole list and notifies the attached view so it redraws
 * from the new data.
 */
package com.prirotor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirotor.app.R;
import com.prirotor.app.model.WIFIClass;

import java.util.List;

public class WIFIChoiceAdapter extends BaseAdapter {
    private Context mContext;
    private List<WIFIClass> mWIFIClassList;

    public WIFIChoiceAdapter(Context mContext, List<WIFIClass> mWIFIClassList){
        this.mContext = mContext;
        this.mWIFIClassList = mWIFIClassList;
    }

    @Override
    public int getCount() {
        return mWIFIClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWIFIClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever swapData reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and convertView is not reused.
        View rowView = layoutInflater.inflate(R.layout.listviewrow_wifilist, null, false);
        TextView wifiName = rowView.findViewById(R.id.wifi_name);
        TextView wifiFrequency = rowView.findViewById(R.id.wifi_frequency);

        WIFIClass wifiClass = mWIFIClassList.get(position);
        wifiName.setText(wifiClass.getSSID());
        // The distance value is converted with String.valueOf so it is set as literal text.
        wifiFrequency.setText(String.valueOf(wifiClass.getDistance()));

        return rowView;
    }

    /**
     * Keeps the new list by reference; notifyDataSetChanged makes the attached list call getCount
     * and getView again.
     */
    public void swapData(List<WIFIClass> wifiList) {
        mWIFIClassList = wifiList;
        notifyDataSetChanged();
    }
}
