/*
 * Backs a device spinner with a JSON array of device objects, one row per element, and lets
 * callers read per-device settings by the same position index the spinner reports. Each row shows
 * a name picked by the element's "permission" field. All accessors read the single array given at
 * construction, so selecting a row and then calling getters with that position stays consistent.
 * Most getters turn a JSONException from getJSONObject into null, false or a default, and fill
 * absent or empty fields with defaults. getDevicePos maps a stored device_id back to a position,
 * so a previous selection can be restored.
 */
package com.prirotor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.prirotor.app.Application;
import com.prirotor.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDeviceSelectAdapter extends BaseAdapter implements SpinnerAdapter {
    private static final String TAG = OtherDeviceSelectAdapter.class.getSimpleName();
    private final Activity activityTimeAdapter;
    private final JSONArray jsonArrayTimeAdapter;
    String[] selectWeekDay = Application.getInstance().getResources().getStringArray(R.array.select_week_day);

    /**
     * The array is kept by reference, so elements the caller adds or edits later appear on the
     * next getCount or getView call.
     */
    public OtherDeviceSelectAdapter(Activity activity, JSONArray jsonArray) {
        activityTimeAdapter = activity;
        jsonArrayTimeAdapter = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArrayTimeAdapter.length();
    }

    @Override
    public Object getItem(int i) {
        return jsonArrayTimeAdapter;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so rows are never
        // recycled.
        LayoutInflater inflater = (LayoutInflater) activityTimeAdapter.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.spinner_device_item_2,   null);
        TextView txt = convertView.findViewById(R.id.text_name);
        try {
            JSONObject jsonObject = jsonArrayTimeAdapter.getJSONObject(position);
            // A missing "permission" counts as 0 and shows device_name; any other value shows
            // share_device_name, e.g. {"permission":1,"share_device_name":"Bedroom"} shows
            // "Bedroom".
            String name = jsonObject.optInt("permission", 0) == 0?jsonObject.optString("device_name", "default"):jsonObject.optString("share_device_name", "default");
            txt.setText(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return txt;
    }

    public String getId(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("id", "24");
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    public String getMacAddr(int position){
        try {
            // Reads devices_id from the nested device_air_data object, with "0" when that key is
            // absent.
            return jsonArrayTimeAdapter.getJSONObject(position).optJSONObject("device_air_data").optString("devices_id", "0");
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getDeviceId(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("device_id", "0");
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getDeviceName(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("id", "0");
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getDeviceAirData(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optJSONObject("device_air_data").optString("sleep_stime", "24");
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getSleep(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("sleep", "24");
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getSleepStime(int position){
        try {
            // optString gives "24" only when the key is missing, so the isEmpty check below also
            // maps a present but empty value to "24".
            String setTime = jsonArrayTimeAdapter.getJSONObject(position).optString("sleep_stime", "24");
            if(TextUtils.isEmpty(setTime))
                setTime = "24";
            return setTime;
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getSleepEtime(int position){
        try {
            // Same fallback as getSleepStime: a missing or empty sleep_etime becomes "24".
            String setTime = jsonArrayTimeAdapter.getJSONObject(position).optString("sleep_etime", "24");
            if(TextUtils.isEmpty(setTime))
                setTime = "24";
            return setTime;
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * A nonzero sleep_time means enabled; a missing key, 0 or an element that cannot be read gives
     * false.
     */
    public boolean getSleepTime(int position){
        int asInt;
        try {
            asInt = jsonArrayTimeAdapter.getJSONObject(position).optInt("sleep_time", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return asInt == 0? false:true;
    }
    public boolean getPlaceMode(int position){
        int asInt;
        try {
            // Same nonzero-is-true rule as getSleepTime, applied to standby_place.
            asInt = jsonArrayTimeAdapter.getJSONObject(position).optInt("standby_place", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return asInt == 0? false:true;
    }
    public boolean getSavingMode(int position){
        int asInt;
        try {
            // Same nonzero-is-true rule, applied to the "sun" field.
            asInt = jsonArrayTimeAdapter.getJSONObject(position).optInt("sun", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return asInt == 0? false:true;
    }

    public String getOffStime(int position){
        // Hibernate times fall back to "0" rather than "24", both when the key is missing and when
        // it is empty.
        String setTime = jsonArrayTimeAdapter.optJSONObject(position).optString("hibernate_stime", "0");
        if(TextUtils.isEmpty(setTime))
            setTime = "0";
        return setTime;
    }
    public String getOffEtime(int position){
        String setTime = jsonArrayTimeAdapter.optJSONObject(position).optString("hibernate_etime", "0");
        if(TextUtils.isEmpty(setTime))
            setTime = "0";
        return setTime;
    }
    public boolean getOffTime(int position){
        int asInt;
        try {
            // Same nonzero-is-true rule, applied to the "hibernate" field.
            asInt = jsonArrayTimeAdapter.getJSONObject(position).optInt("hibernate", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return asInt == 0? false:true;
    }

    public int getSleepTimeEndSong(int position){
        int i;
        try {
            // Returns the raw "p" value, with 0 both when the key is absent and when the element
            // cannot be read.
            i = jsonArrayTimeAdapter.getJSONObject(position).optInt("p", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return i;
    }

    public int getMaxWind(int position){
        int i;
        try {
            // max_dac defaults to 2 both when the key is absent and when the element cannot be
            // read.
            i = jsonArrayTimeAdapter.getJSONObject(position).optInt("max_dac", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return i;
    }

    public String getClearMode(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("room_area", "0");
        } catch (JSONException e){
            return  null;
        }
    }

    public String getTurbo(int position){
        try {
            return jsonArrayTimeAdapter.getJSONObject(position).optString("turbo", "0");
        } catch (JSONException e){
            return  null;
        }
    }

    public String getSleepWorkDayText(int position){
        //collect the valid day numbers (1-7) as comma-separated text
        try {
            // A missing sleep_day uses "1,2,3,4,5". Each token must be exactly one digit 1-7, so
            // "1,3,9,x,7" yields "1,3,7", and padded tokens such as "01" or " 2" are dropped.
            String[] setWorkDay = jsonArrayTimeAdapter.getJSONObject(position).optString("sleep_day", "1,2,3,4,5").split(",");
            String string = "";
            for(int i=0; i<setWorkDay.length; i++){
                String divide = setWorkDay[i];
                if(divide.matches("[1-7]")) {
                    string += "," + Integer.parseInt(setWorkDay[i]);
                }
            }
            // If no token was valid, an empty string is returned.
            if(!string.equals(""))
                string = string.substring(1);//remove leading ","
            return string;
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public String getOffTimeWorkDayText(int position){
        //collect the valid day numbers (1-7) as comma-separated text
        try {
            // Same filtering as getSleepWorkDayText, applied to standby_day with the same
            // "1,2,3,4,5" default.
            String[] setWorkDay = jsonArrayTimeAdapter.getJSONObject(position).optString("standby_day", "1,2,3,4,5").split(",");
            String string = "";
            for(int i=0; i<setWorkDay.length; i++){
                String divide = setWorkDay[i];
                if(divide.matches("[1-7]")) {
                    string += "," + Integer.parseInt(setWorkDay[i]);
                }
            }
            if(!string.equals(""))
                string = string.substring(1);//remove leading ","
            return string;
        } catch (JSONException e){
            e.printStackTrace();
            return  null;
        }
    }

    public boolean[] getSleepDaySelect(int position){
        //mark the selected days (1-7) in a seven-element array
        try {
            String[] setWorkDay = jsonArrayTimeAdapter.getJSONObject(position).optString("sleep_day", "1,2,3,4,5").split(",");
            // Index 0 stands for day 1, so "2,5" gives [false,true,false,false,true,false,false].
            // A repeated day just sets the same slot again, and tokens outside 1-7 are skipped, so
            // the index stays in range.
            boolean[] selStatus = new boolean[] {false,false,false,false,false,false,false};
            for(int i=0; i<setWorkDay.length; i++){
                if(setWorkDay[i].matches("[1-7]"))
                    selStatus[Integer.parseInt(setWorkDay[i])-1] = true;
            }
            return selStatus;
        } catch (JSONException e){
            e.printStackTrace();
            return new boolean[] {false,false,false,false,false,false,false};
        }
    }

    public boolean[] getStandbyDaySelect(int position){
        //mark the selected days (1-7) in a seven-element array
        try {
            // Same mapping as getSleepDaySelect, applied to standby_day.
            String[] setWorkDay = jsonArrayTimeAdapter.getJSONObject(position).optString("standby_day", "1,2,3,4,5").split(",");
            boolean[] selStatus = new boolean[] {false,false,false,false,false,false,false};
            for(int i=0; i<setWorkDay.length; i++){
                if(setWorkDay[i].matches("[1-7]"))
                    selStatus[Integer.parseInt(setWorkDay[i])-1] = true;
            }
            return selStatus;
        } catch (JSONException e){
            e.printStackTrace();
            return new boolean[] {false,false,false,false,false,false,false};
        }

    }

    /**
     * A linear scan where the first matching element wins. When nothing matches it returns 0, so
     * callers cannot tell a miss from a match at position 0.
     */
    public int getDevicePos(String device_id) {
        for(int i=0; i<jsonArrayTimeAdapter.length(); i++){
            if(jsonArrayTimeAdapter.optJSONObject(i).optString("device_id", "default").equals(device_id))
                return i;
        }
        return 0;
    }


}
