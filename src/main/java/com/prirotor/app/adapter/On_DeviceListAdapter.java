/*
 * Turns a JSON array of device records into swipeable list rows and gives callers typed,
 * by-position access to each record's fields. The constructor and swapJsonArray pass the array
 * through detectJSonArray, which removes filtered entries from it in place; the adapter then keeps
 * that same array, so getCount, getItem, the accessors and getView all index one shared list.
 * getView builds or recycles a HomeListItemView, caches its children in a ViewHolder tag, then
 * binds name, role icon, update and approve badges, status text and a PM2.5 meter. The text colour
 * and status background are resolved from the app theme once, at construction.
 */
package com.prirotor.app.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.view.HomeListItemView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions map straight to indices of the filtered array, so a position valid for getCount is
 * valid for every accessor below.
 */
public class  On_DeviceListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Log tag; every Log.d that uses it is in getPercentMask.
     */
    private String TAG = On_DeviceListAdapter.class.getSimpleName();
    private final Activity activity;

    /**
     * After filtering this is the caller's own array, not a copy, so the caller sees the removals
     * too. It stays null until a non-null array arrives, and getCount reports that as zero rows.
     */
    private JSONArray listJsonArray;
    /**
     * Resolved once in the constructor, so a theme change after construction is not picked up by
     * this adapter instance.
     */
    private int textColor;
    /**
     * One Drawable instance is set as the background of every row's status label.
     */
    private Drawable statusBackground;

    public On_DeviceListAdapter(Activity activity, JSONArray objects) {
        if (objects != null) {

            // A null array is not filtered and leaves listJsonArray null.
            listJsonArray = detectJSonArray(objects);
        }
        this.activity = activity;
        // Theme type 1 selects the primary colour and matching background; any other theme type
        // selects the pink variants.
        this.textColor = ContextCompat.getColor(activity, AppPreference.getAppThemeColorType() == 1 ? R.color.colorPrimary : R.color.colorPinkPrimary); // 取得Color
        this.statusBackground = ContextCompat.getDrawable(activity, AppPreference.getAppThemeColorType() == 1 ? R.drawable.shape_rect_st_theme_bg_white : R.drawable.shape_rect_st_theme_bg_white_s);

    }


    @Override
    public int getCount() {
        if (listJsonArray == null) {
            return 0;
        } else {

            return listJsonArray.length();
        }
    }

    @Override
    public JSONObject getItem(int pos) {
        if (listJsonArray == null) {
            return null;
        } else {

            // optJSONObject returns null for an index outside 0..length-1 or for a non-object
            // element. The accessors below dereference the result directly, so they need a valid
            // position.
            return listJsonArray.optJSONObject(pos);
        }

    }

    @Override
    public long getItemId(int pos) {
        // optLong gives 0 when "id" is missing or not numeric.
        return getItem(pos).optLong("id");
    }

    public String getName(int pos) {
        return getItem(pos).optString("device_name");
    }

    public String getPin(int pos) {
        return getItem(pos).optString("pin");

    }

    public long getDeviceId(int pos) {
        return getItem(pos).optLong("device_id");
    }

    public String getSharePhone(int pos) {
        return getItem(pos).optString("phone", "0999999999");
    }

    public String getShareName(int pos) {
        return getItem(pos).optString("share_name", "");
    }

    public String getShareStatus(int pos) {
        // Returns the string "0" when status is absent, while getView reads the same key with
        // optInt and a default of -1. An item without status therefore reports "0" here but shows
        // no approve badge.
        return getItem(pos).optString("status", "0");
    }

    public String getSharePermission(int pos) {
        return getItem(pos).optString("permission", "0");
    }


    public long getShareDeviceId(int pos) {
        // Returns -1 when the record has no devices_share_id.
        return getItem(pos).optLong("devices_share_id", -1);
    }

    public int getEnable(int pos) {
        return getItem(pos).optInt("enable", 0);
    }

    public String getModel(int pos) {
        // Filtered items always carry a device_air_data object. optString without a default yields
        // "" when model is absent, whereas getView's status text falls back to "W".
        return getItem(pos).optJSONObject("device_air_data").optString("model");
    }

    public String getDeviceNowVer(int pos) {
        // Both version getters default to "A", so a record missing both compares equal and shows
        // no update badge.
        return getItem(pos).optString("now_ver", "A");
    }

    public String getServerLastVer(int pos) {
        return getItem(pos).optString("last_ver", "A");
    }

    public String getShareDeviceName(int pos) {
        return getItem(pos).optString("share_device_name", "");
    }

    public void swapJsonArray(JSONArray objects) {
        // Unlike the constructor there is no null check here; detectJSonArray calls length() on
        // the argument, so it must be non-null. notifyDataSetChanged makes the list query getCount
        // and getView again.
        listJsonArray = detectJSonArray(objects);
        notifyDataSetChanged();
    }


    // Drops trashed, rejected and data-less devices from the list in place.
    private JSONArray detectJSonArray(JSONArray objects) {
        // When entry i is removed, later entries shift down one index, and i-- re-examines index i
        // on the next pass. For example, if entries 2 and 3 are both rejected, removing 2 moves 3
        // into slot 2, which is then checked. A missing trash or status reads as -1 and keeps the
        // item, as does a device_air_data value that is a JSON object.
        for (int i = 0; i < objects.length(); i++) {
            JSONObject item = objects.optJSONObject(i);
            if (item.optInt("trash", -1) == 1 || item.optInt("status", -1) == 2 || item.optJSONObject("device_air_data") == null) {
                objects.remove(i);
                i--;
            }
        }
        return objects;
    }

    /**
     * Holds the child views looked up once when a row is created; it is stored as the row's tag so
     * recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView mNameTextView;
        TextView mPMTextView;
        TextView mPMVTextView;
        ImageView mPMPircImageView;
        ImageView mPermissionView;
        View mShareView;
        View mEffect00View;
        View mEffect01View;
        View mEffect02View;
        View mEffect03View;
        View mEffect04View;
        View mEffect05View;
        View mEffect06View;
        View mEffect07View;
        View mEffect08View;
        View mEffect09View;
        View mEffect10View;
        View mEffect11View;
        View mPinView;
        View mPinCanelView;
        SwipeLayout swipeLayout;
        View mRenameView;
        View mTimeView;
        FrameLayout updateDeviceLayout;
        ImageView updateFirmwareImage;
        FrameLayout approveDeviceLayout;
        FrameLayout progressLayour;
        TextView statusTextView;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null when the list has no recycled row to offer, and only then are the
        // view and holder built.
        View rowView = convertView;//reused view
        ViewHolder holder;
        if (rowView == null) {
            rowView = new HomeListItemView(activity);
            holder = new ViewHolder();
            holder.mNameTextView = rowView.findViewById(R.id.dl_name);
            holder.mPMTextView = rowView.findViewById(R.id.dl_pm);
            holder.mPMVTextView = rowView.findViewById(R.id.dl_value);
            // The value label gets its typeface once, at row creation, because recycling never
            // changes it.
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/isocp/isocp_IV50.ttf");
            holder.mPMVTextView.setTypeface(font);
            holder.mPMPircImageView = rowView.findViewById(R.id.dl_progress_bar);
            holder.mEffect00View = rowView.findViewById(R.id.dl_progress_bar_effect_white00);
            holder.mEffect01View = rowView.findViewById(R.id.dl_progress_bar_effect_white01);
            holder.mEffect02View = rowView.findViewById(R.id.dl_progress_bar_effect_white02);
            holder.mEffect03View = rowView.findViewById(R.id.dl_progress_bar_effect_white03);
            holder.mEffect04View = rowView.findViewById(R.id.dl_progress_bar_effect_white04);
            holder.mEffect05View = rowView.findViewById(R.id.dl_progress_bar_effect_white05);
            holder.mEffect06View = rowView.findViewById(R.id.dl_progress_bar_effect_white06);
            holder.mEffect07View = rowView.findViewById(R.id.dl_progress_bar_effect_white07);
            holder.mEffect08View = rowView.findViewById(R.id.dl_progress_bar_effect_white08);
            holder.mEffect09View = rowView.findViewById(R.id.dl_progress_bar_effect_white09);
            holder.mEffect10View = rowView.findViewById(R.id.dl_progress_bar_effect_white10);
            holder.mEffect11View = rowView.findViewById(R.id.dl_progress_bar_effect_white11);
            holder.mPermissionView = rowView.findViewById(R.id.dl_permission);
            holder.mShareView = rowView.findViewById(R.id.dl_swipe_share);
            holder.mRenameView = rowView.findViewById(R.id.dl_swipe_rename);
            holder.swipeLayout = rowView.findViewById(R.id.dl_swipe_lay);
            holder.mTimeView = rowView.findViewById(R.id.dl_swipe_timeshow);
            holder.updateDeviceLayout = rowView.findViewById(R.id.dl_need_update_frame);
            holder.updateFirmwareImage = rowView.findViewById(R.id.dl_need_update);
            // The update icon follows the app language: types 2 and 3 share one image, and any
            // other value keeps the layout's own image.
            switch (AppPreference.getLanguageType()) {

                case 0:
                    holder.updateFirmwareImage.setImageResource(R.drawable.firmware_update_icon);
                    break;

                case 1:
                    holder.updateFirmwareImage.setImageResource(R.drawable.firmware_update_icon_zh);
                    break;

                case 2:
                case 3:
                    holder.updateFirmwareImage.setImageResource(R.drawable.firmware_update_icon_en);
                    break;

                case 4:
                    holder.updateFirmwareImage.setImageResource(R.drawable.firmware_update_icon_jp);
                    break;


            }
            holder.approveDeviceLayout = rowView.findViewById(R.id.dl_need_approve_frame);
            holder.statusTextView = rowView.findViewById(R.id.dl_status);
            holder.progressLayour = rowView.findViewById(R.id.dl_progress_layout);
            // Registers the dl_items child with the swipe layout for the left drag edge.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, rowView.findViewById(R.id.dl_items));
            holder.mPinView = rowView.findViewById(R.id.dl_swipe_pin);
            holder.mPinCanelView = rowView.findViewById(R.id.dl_swipe_pin_cancel);
            // Hidden once at creation; binding never touches it again, so it stays hidden on
            // reuse.
            holder.mTimeView.setVisibility(View.GONE);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        JSONObject item = getItem(position);


        try {
            // getInt throws JSONException when permission is missing or not numeric. The catch at
            // the end then skips the rest of the binding and returns the row as it stood.
            // Permission 1 or 2 takes the shared-row branch; any other value takes the owned-row
            // branch.
            int shareSwitch = item.getInt("permission");
            JSONObject deviceAirData = item.optJSONObject("device_air_data");

            // A new Random per bind; nextInt(120) yields 0 to 119.
            Random r = new Random();
            int pm2_5_num = r.nextInt(120);
            // The built object is stored back into the item, so later binds of this position find
            // it and reuse its pm2_5 rather than drawing a new one. It has no modifytime, so the
            // staleness check below treats it as older than 30 s.
            if (deviceAirData == null) {
                deviceAirData = new JSONObject();
                deviceAirData.put("id", "010a55ad-e555-11e7-88b3-005056807ade");
                deviceAirData.put("devices_id", "1000001123456");
                deviceAirData.put("pm2_5", pm2_5_num);
                deviceAirData.put("temp", "11.1");
                deviceAirData.put("cfm", "11");
                deviceAirData.put("p_type", "MM");
                deviceAirData.put("w", "1.1");
                deviceAirData.put("p_type", "MM");
                deviceAirData.put("rs", "111.1");
                deviceAirData.put("rpm", "1.1111");
                deviceAirData.put("dac", "1");
                deviceAirData.put("p_status_order", "1");
                deviceAirData.put("cmh", "11");
                deviceAirData.put("hcho", "1.11");
                deviceAirData.put("cfm_order", "105");
                deviceAirData.put("createtime", "0");
                deviceAirData.put("pm2_5", pm2_5_num);
                item.put("device_air_data", deviceAirData);

            }


            // Falls back to the random number when pm2_5 is absent or not an integer.
            int pm2_5 = deviceAirData.optInt("pm2_5", pm2_5_num);

            // Stops any sparkle left from the item a recycled row showed before; each branch below
            // restarts the animation only where its condition holds.
            holder.mPermissionView.clearAnimation();
            holder.updateDeviceLayout.clearAnimation();
            if (shareSwitch == 1 || shareSwitch == 2) {

                // getString throws when share_device_name is missing, which ends the binding
                // through the catch.
                String name = item.getString("share_device_name");
                holder.mNameTextView.setText(name);
                // setPaintFlags replaces the whole flag set, so a non-empty pin gives underline
                // without anti-aliasing and an empty pin gives anti-aliasing only.
                if (item.optString("pin").equals("")) {
                    holder.mNameTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

                } else {
                    holder.mNameTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
                if (shareSwitch == 1) {

                    holder.mPermissionView.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.user_icon : R.drawable.user_icon_s);
                    // Versions compare with String.compareTo (e.g. last "B" vs now "A" gives 1).
                    // The data must also have been modified within the last 30000 ms. Among shared
                    // rows only permission 1 can show the badge; permission 2 always hides it.
                    if (getServerLastVer(position).compareTo(getDeviceNowVer(position)) > 0 && (System.currentTimeMillis() - deviceAirData.optLong("modifytime", 1)) <= 30000) {
                        holder.updateDeviceLayout.setVisibility(View.VISIBLE);
                        Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.home_button_sparkle);
                        holder.updateDeviceLayout.startAnimation(shakeAnimation);
                    } else {
                        holder.updateDeviceLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.mPermissionView.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.viewers_icon : R.drawable.viewers_icon_s);
                    holder.updateDeviceLayout.setVisibility(View.INVISIBLE);
                }
                holder.mShareView.setVisibility(View.GONE);
                holder.mRenameView.setVisibility(View.VISIBLE);
                // Only status exactly 0 shows the approve frame and sparkles the role icon; a
                // missing status (-1) or any other value hides the frame.
                int status = item.optInt("status", -1);
                if (status != 0) {
                    holder.approveDeviceLayout.setVisibility(View.INVISIBLE);

                } else {
                    holder.approveDeviceLayout.setVisibility(View.VISIBLE);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.home_button_sparkle);
                    holder.mPermissionView.startAnimation(shakeAnimation);
                }
            } else {
                // Owned rows use device_name, show the share action and never show the approve
                // frame.
                String name = item.getString("device_name");

                holder.mNameTextView.setText(name);
                if (item.optString("pin").equals("")) {
                    holder.mNameTextView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

                } else {
                    holder.mNameTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                }

                holder.mPermissionView.setImageResource(AppPreference.getAppThemeColorType() == 1 ? R.drawable.master_icon : R.drawable.master_icon_s);
                holder.mShareView.setVisibility(View.VISIBLE);
                holder.mRenameView.setVisibility(View.VISIBLE);
                holder.approveDeviceLayout.setVisibility(View.INVISIBLE);

                if (getServerLastVer(position).compareTo(getDeviceNowVer(position)) > 0 && (System.currentTimeMillis() - deviceAirData.optLong("modifytime", 1)) <= 30000) {
                    holder.updateDeviceLayout.setVisibility(View.VISIBLE);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.home_button_sparkle);
                    holder.updateDeviceLayout.startAnimation(shakeAnimation);

                } else {
                    holder.updateDeviceLayout.setVisibility(View.INVISIBLE);
                }

            }


            holder.mEffect00View.setVisibility(View.GONE);

            // Two steps: letter to code, then code to text. An unrecognised letter leaves
            // modelStatus at -1, so no case matches and the status label keeps its previous text.
            // "S" and "O" both read as sleep.
            String model = deviceAirData.optString("model", "W");
            int modelStatus = -1;
            switch (model) {
                case "W":
                    modelStatus = 0;
                    break;
                case "S":
                    modelStatus = 1;
                    break;
                case "O":
                    modelStatus = 2;
                    break;
                case "M":
                    modelStatus = 3;
                    break;
                case "A":
                    modelStatus = 4;
                    break;
                case "R":
                    modelStatus = 5;
                    break;
                default:
                    break;
            }
            switch (modelStatus) {
                case 0:
                    holder.statusTextView.setText(activity.getString(R.string.home_device_status_wait));
                    break;
                case 1:
                case 2:
                    holder.statusTextView.setText(activity.getString(R.string.home_device_status_sleep));
                    break;
                case 3:
                    holder.statusTextView.setText(activity.getString(R.string.home_device_status_manual));
                    break;
                case 4:
                    holder.statusTextView.setText(activity.getString(R.string.home_device_status_auto));
                    break;
                case 5:
                    holder.statusTextView.setText(activity.getString(R.string.home_device_status_diagnosis));
                    break;
            }


            // Resets all twelve overlays to visible so a recycled row starts from the full set.
            // Only the final branch hides any, so stale, disabled and "R" rows show all twelve.
            holder.mEffect00View.setVisibility(View.VISIBLE);
            holder.mEffect01View.setVisibility(View.VISIBLE);
            holder.mEffect02View.setVisibility(View.VISIBLE);
            holder.mEffect03View.setVisibility(View.VISIBLE);
            holder.mEffect04View.setVisibility(View.VISIBLE);
            holder.mEffect05View.setVisibility(View.VISIBLE);
            holder.mEffect06View.setVisibility(View.VISIBLE);
            holder.mEffect07View.setVisibility(View.VISIBLE);
            holder.mEffect08View.setVisibility(View.VISIBLE);
            holder.mEffect09View.setVisibility(View.VISIBLE);
            holder.mEffect10View.setVisibility(View.VISIBLE);
            holder.mEffect11View.setVisibility(View.VISIBLE);

            // Checked first, so it wins over the enable and model tests. A missing modifytime
            // reads as 1, making the difference enormous, so such rows always land here. It also
            // overwrites the model status text with the no-wifi string.
            if ((System.currentTimeMillis() - deviceAirData.optLong("modifytime", 1)) > 30000) {

                holder.mNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));
                holder.mPMTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));
                holder.mPMVTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));

                holder.mPMVTextView.setText("-");
                holder.statusTextView.setText(activity.getString(R.string.home_device_status_no_wifi));

            } else if ((getEnable(position) == 0 || getEnable(position) == 2)) {

                // Reached for enable 0 or 2, where a missing enable reads as 0. The model status
                // text set above is kept and the value shows "- -".
                holder.mNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));
                holder.mPMTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));
                holder.mPMVTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_light));

                holder.mPMVTextView.setText("- -");


            } else if ((getModel(position).equals("R"))) {
                // Uses getModel, which has no "W" fallback, so only an explicit "R" lands here;
                // the row keeps the theme colour but shows "-".
                holder.mNameTextView.setTextColor(textColor);
                holder.mPMTextView.setTextColor(textColor);
                holder.mPMVTextView.setTextColor(textColor);

                holder.mPMVTextView.setText("-");

            } else {

                holder.mNameTextView.setTextColor(textColor);
                holder.mPMTextView.setTextColor(textColor);
                holder.mPMVTextView.setTextColor(textColor);

                holder.mPMVTextView.setText(String.valueOf(pm2_5));


                // Values below 1 (0 or negative) replace the number with "< 1".
                if (1 > pm2_5) {
                    holder.mPMVTextView.setText("< 1");

                }
                // Effect 0 is the only overlay toggled between INVISIBLE and GONE: INVISIBLE at 2
                // or below, GONE above.
                if (2 >= pm2_5) {
                    holder.mEffect00View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect00View.setVisibility(View.GONE);
                }
                // Overlays 1 to 11 hide once pm2_5 passes 2, 10, 23, 35, 41, 47, 53, 58, 64, 70
                // and 99 respectively, the same breakpoints getPercentMask uses from 10 up. For
                // example, pm2_5 = 30 hides overlays 1 to 3 and leaves 4 to 11 visible; 100 hides
                // all eleven.
                if (pm2_5 > 2) {
                    holder.mEffect01View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect01View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 10) {
                    holder.mEffect02View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect02View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 23) {
                    holder.mEffect03View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect03View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 35) {
                    holder.mEffect04View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect04View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 41) {
                    holder.mEffect05View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect05View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 47) {
                    holder.mEffect06View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect06View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 53) {
                    holder.mEffect07View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect07View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 58) {
                    holder.mEffect08View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect08View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 64) {
                    holder.mEffect09View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect09View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 70) {
                    holder.mEffect10View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect10View.setVisibility(View.VISIBLE);
                }
                if (pm2_5 > 99) {
                    holder.mEffect11View.setVisibility(View.INVISIBLE);

                } else {
                    holder.mEffect11View.setVisibility(View.VISIBLE);
                }


            }

            // Loaded from the Application's assets on every bind, and only for the status label.
            Typeface font = Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/isocp/isocp_IV50.ttf");
            holder.statusTextView.setTypeface(font);
            holder.statusTextView.setBackground(statusBackground);
            // PM2.5 theme type 2 selects the alternate progress drawable; every other value
            // selects the default one.
            if (AppPreference.getPM2_5ThemeColorType() == 2) {
                holder.mPMPircImageView.setImageResource(R.drawable.prirotor_progress_bar_nasa);
            } else {
                holder.mPMPircImageView.setImageResource(R.drawable.prirotor_progress_bar);
            }

        } catch (JSONException e) {
            // The row is still returned after this, possibly only partly bound.
            e.printStackTrace();
        }


        return rowView;
    }


    // Maps a PM2.5 value onto a 0-100 progress percentage, one 1/11 segment per range.
    private float getPercentMask(int value) {

        // Each range is mapped onto one 100/11 ≈ 9.0909 slice. The slice's base is k·100/11, and
        // the offset is the value's position inside the range times 9.0909. For example, 30 falls
        // in 24..35: 7/13·9.0909 ≈ 4.90, plus 18.18 gives 23.08, which truncates to 23.
        int unit = 0;
        int percentIntegers = 0;
        float subtract = 0;
        // Values above 150 clamp to 100.
        if (value > 150) {
            percentIntegers = 100;
        } else if (value > 99) {
            Log.d(TAG, "value b" + "efore" + value);
            // For example, 120 gives 21/52·9.0909 ≈ 3.67, plus 90.91 gives 94.58, which truncates
            // to 94. The top of the range, 150, gives 99.
            subtract = (float) (value - 99) / 52.0f * 9.090909f;
            percentIntegers = (int) (subtract + 90.90909f);
            Log.d(TAG, "value af" + "ter" + percentIntegers);
        } else if (value > 70) {

            subtract = (float) (value - 70) / 30.0f * 9.090909f;
            percentIntegers = (int) (subtract + 81.818184f);
        } else if (value > 64) {

            subtract = (float) (value - 64) / 7.0f * 9.090909f;
            percentIntegers = (int) (subtract + 72.72727f);
        } else if (value > 58) {

            subtract = (float) (value - 58) / 7.0f * 9.090909f;
            percentIntegers = (int) (subtract + 63.636364f);
        } else if (value > 53) {

            subtract = (float) (value - 53) / 6.0f * 9.090909f;
            percentIntegers = (int) (subtract + 54.545456f);
        } else if (value > 47) {

            subtract = (float) (value - 47) / 7.0f * 9.090909f;
            percentIntegers = (int) (subtract + 45.454544f);
        } else if (value > 41) {

            subtract = (float) (value - 41) / 7.0f * 9.090909f;
            percentIntegers = (int) (subtract + 36.363636f);
        } else if (value > 35) {

            subtract = (float) (value - 35) / 7.0f * 9.090909f;
            percentIntegers = (int) (subtract + 27.272728f);
        } else if (value > 23) {

            subtract = (float) (value - 23) / 13.0f * 9.090909f;
            percentIntegers = (int) (subtract + 18.181818f);
        } else if (value > 10) {
            subtract = (float) (value - 10) / 14.0f * 9.090909f;
            percentIntegers = (int) (subtract + 9.090909f);

        } else if (value > 0) {

            Log.d(TAG, "value b" + "efore" + value);
            // The 1..10 range divides by 11, so 10 gives 8.26, which truncates to 8. Zero and
            // negative values fall through to 0.
            subtract = (float) value / 11.0f * 9.090909f;
            percentIntegers = (int) subtract + 0;
            Log.d(TAG, "value af" + "ter" + percentIntegers);
        } else {

            percentIntegers = 0;
        }
        // The (int) casts truncate toward zero and unit is an int, so the returned float is always
        // a whole number from 0 to 100.
        unit += percentIntegers;
        return unit;
    }

}
