package com.prirotor.app.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.prirotor.app.R;

/**
 * One row of the home device list. It holds the swipe row (dl_swipe_lay) whose content, dl_items,
 * slides over the row's actions; On_DeviceListAdapter binds the device into it.
 */
public class HomeListItemView extends FrameLayout {
    public HomeListItemView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.listviewrow_home_device, this, true);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
