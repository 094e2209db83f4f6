/*
 * Shows the members a device is shared with, one row per JSON object. Each row shows the member
 * id, phone, permission and status, and shows or hides the reinvite, change-permission and delete
 * actions according to the status. A null array is treated as empty by getCount and getItem. Two
 * helpers count the members holding each permission level.
 */
package com.prirotor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirotor.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListAdapter extends BaseAdapter implements ListAdapter {
    private final Activity activity;
    private String TAG = "SLAdapter";
    private final JSONArray jsonArray;

    public ShareListAdapter(Activity activity, JSONArray array) {
        jsonArray = array;
        this.activity = activity;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder
    {
        public TextView mIdTextView;
        public TextView mNameTextView;
        public TextView mStatusTextView;
        public TextView mPermissionTextView;
        public View mReinviteView;
        public View mChangeView;
        public View mDeleteView;

    }

    @Override
    public int getCount() {
        if(jsonArray == null)
            return 0;
        return jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        if(jsonArray == null)
            return null;
        return jsonArray.optJSONObject(position);
    }


    @Override
    public long getItemId(int i) {
        // The row id comes from the item's "id" field, which is 0 when that field is absent.
        return getItem(i).optLong("id");
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // Only a null view is inflated; a recycled view reuses its holder, so every field below
        // overwrites whatever the previous row left.
        if ( view == null ) {
            view = LayoutInflater.from(activity).inflate(R.layout.listviewrow_share, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mIdTextView = view.findViewById(R.id.share_list_id);
            viewHolder.mNameTextView = view.findViewById(R.id.share_list_name);
            viewHolder.mStatusTextView = view.findViewById(R.id.share_list_status);
            viewHolder.mPermissionTextView = view.findViewById(R.id.share_list_permission);

            viewHolder.mReinviteView = view.findViewById(R.id.swipe_share_reinvite);
            viewHolder.mChangeView = view.findViewById(R.id.swipe_share_change_power);
            viewHolder.mDeleteView = view.findViewById(R.id.swipe_share_delete);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject item = getItem(position);
        try {
            // getString throws when a key is missing; control then jumps to the catch, and the
            // remaining views keep the values of the row's previous use.
            viewHolder.mIdTextView.setText(item.getString("share_member_id"));
            viewHolder.mNameTextView.setText(item.getString("share_member_phone"));
            viewHolder.mStatusTextView.setText(item.getString("status"));
            // Permission 1 shows "R/W" and 2 shows "R"; any other value leaves the permission text
            // unchanged.
            switch (item.getInt("permission")) {
                case 1:
                    viewHolder.mPermissionTextView.setText("R/W");
                    break;
                case 2:
                    viewHolder.mPermissionTextView.setText("R");
                    break;
            }
            // Status 0 and 2 show reinvite and delete, while 1 shows change-permission and delete.
            // Any other status keeps the raw text set above and the visibilities from the row's
            // previous use.
            switch (item.getInt("status")) {
                case 0:
                    viewHolder.mStatusTextView.setText("waiting");

                    viewHolder.mReinviteView.setVisibility(View.VISIBLE);
                    viewHolder.mChangeView.setVisibility(View.GONE);
                    viewHolder.mDeleteView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.mStatusTextView.setText("OK");

                    viewHolder.mReinviteView.setVisibility(View.GONE);
                    viewHolder.mChangeView.setVisibility(View.VISIBLE);
                    viewHolder.mDeleteView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.mStatusTextView.setText("NO");

                    viewHolder.mReinviteView.setVisibility(View.VISIBLE);
                    viewHolder.mChangeView.setVisibility(View.GONE);
                    viewHolder.mDeleteView.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Counts elements whose permission is 1; a missing permission reads as 0 and is not counted,
     * so permissions [1,2,1] give 2.
     */
    public int getControllableNum() {
        int cNum = 0;
        for(int i=0; jsonArray.length() > i; i++){
            try {
                int permission = jsonArray.getJSONObject(i).optInt("permission");
                if(permission ==  1)
                    cNum++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cNum;
    }

    /**
     * Counts elements whose permission is 2; the same [1,2,1] example gives 1.
     */
    public int getReadableNum() {
        int rNum = 0;
        for(int i=0; jsonArray.length() > i; i++){
            try {
                int permission = jsonArray.getJSONObject(i).optInt("permission");
                if(permission ==  2)
                    rNum++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rNum;
    }
}
