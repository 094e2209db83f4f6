package com.prirotor.app.activities;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.prirotor.app.AppPreference;
import com.prirotor.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity{
    private String TAG = "ContentActivity";

    private ImageView m00View, m01View, m02View, m03View, m04View, m05View, m06View, m07View, m08View, m09View,
            m10View, m11View, m01IAQView, m02IAQView, m03IAQView, m04IAQView, m05IAQView, m06IAQView;

    private boolean noWifi;
    private int textColor;


    int checkShowType;

    public class SelectDeviceAdapter extends BaseAdapter implements ListAdapter{

        private final Activity activity;
        private JSONArray mContentsJsonArray;

        public SelectDeviceAdapter(Activity activity, JSONArray data) {
            this.activity = activity;
            this.mContentsJsonArray = data;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if(convertView==null){
                // The layout is only picked when a row is inflated, so a recycled row keeps the
                // layout it was built with. Values above 300 use the regular layout.
                if (AppPreference.getDisplay() > 300){
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item, parent, false);
                }else{
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item_lower_300, parent, false);
                }

            }

            TextView deviceNameTextView = (TextView)convertView.findViewById(R.id.text_name);
            String deviceName = "default";
            try {
                // Permission 0 uses device_name and any other value uses share_device_name. Either
                // key falls back to "default" when missing.
                deviceName = mContentsJsonArray.getJSONObject(position).optInt("permission", 0) == 0 ? mContentsJsonArray.getJSONObject(position).optString("device_name", deviceName) : mContentsJsonArray.getJSONObject(position).optString("share_device_name", deviceName);
                deviceNameTextView.setText(deviceName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The dropdown uses the textColor field, while the closed spinner view is always
            // white.
            deviceNameTextView.setTextColor(textColor);

            return convertView;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return mContentsJsonArray == null ? 0 : mContentsJsonArray.length();
        }


        @Override
        public JSONObject getItem(int position) {
            if (mContentsJsonArray == null) return null;
            // Returns null when the array is unset or the position holds no object.
            return mContentsJsonArray.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Reads "id", which is a different key from the "device_id" used by getDeviceId and
            // getDevicePos.
            return getItem(position).optLong("id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                if (AppPreference.getDisplay() > 300){
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item, parent, false);
                }else{
                    convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_device_item_lower_300, parent, false);
                }
            }

            TextView deviceNameTextView = (TextView)convertView.findViewById(R.id.text_name);
            String deviceName = getItem(position).optInt("permission", 0) == 0 ?
                    getItem(position).optString("device_name", "default") :
                    getItem(position).optString("share_device_name", "default");
            deviceNameTextView.setText(deviceName);

            deviceNameTextView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

            return convertView;
        }

        public long getDeviceId(int position) {

            return getItem(position).optLong("device_id");
        }



        public int getPM25(int position) {
            // -1 means no pm2_5 reading. The text getters below default to "0" instead.
            return getItem(position).optJSONObject("device_air_data").optInt("pm2_5", -1);
        }

        public int getPM1(int position) {
            return getItem(position).optJSONObject("device_air_data").optInt("pm1_0", -1);
        }

        public String getVOC(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("bosch680_vocavg", "0");
        }

        public String getCO2(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("co2", "0");
        }

        public String getPress(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("bosch680_pressavg", "0");
        }

        public String getTemp(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("temp", "0");
        }


        public String getWet(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("wet", "0");

        }

        public int getCFM(int position) {
            return getItem(position).optJSONObject("device_air_data").optInt("cfm", 0);
        }

        public String getWatt(int position) {
            // Parses a text value, and a negative reading is clamped to 0. The output uses one
            // decimal in the default locale, so "12.345" becomes "12.3", and the separator can be
            // a comma.
            float watt = Float.valueOf(getItem(position).optJSONObject("device_air_data").optString("w", "0.0")) - (float)0.0;
            return String.format("%.1f", watt < 0.0f ? 0.0f : watt);
        }

        public int getEnable(int position) {
            return getItem(position).optInt("enable");
        }

        public int getAuto(int position) {
            return getItem(position).optInt("auto");
        }

        public int getSleep(int position) {
            return getItem(position).optInt("sleep");
        }

        public int getRotateSpeed(int position) {
            JSONObject json = getItem(position);
            // A missing, zero or negative dac reading is shown as speed 1.
            return json.optJSONObject("device_air_data").optInt("dac") > 0 ? json.optJSONObject("device_air_data").optInt("dac") : 1;
        }

        public boolean getSleepTimeOpen(int position) {
            // Any nonzero sleep_time counts as on.
            return getItem(position).optInt("sleep_time", 0) == 0 ? false : true;
        }

        public String getSleepStartTime(int position) {
            String time = getItem(position).optString("sleep_stime");
            // optString returns an empty string for a missing key, so a missing or empty time
            // becomes "24".
            if (TextUtils.isEmpty(time))
                time = "24";
            return time;
        }

        public String getSleepEndTime(int position) {
            String time = getItem(position).optString("sleep_etime");
            if (TextUtils.isEmpty(time))
                time = "24";
            return time;
        }

        public String getHCHO(int position) {
            JSONObject json = getItem(position);
            Float hcho = 0.0f;
            try {
                // Text that will not parse as a number leaves the value at 0, which is returned as
                // "0.0".
                hcho = Float.valueOf(json.optJSONObject("device_air_data").optString("hcho",
                        "0"));
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException on getHCHO");
            }
            return String.valueOf(hcho);
        }

        public String getDeviceIP(int position) {
            return getItem(position).optString("device_ip");
        }

        public String getDeviceType(int position) {
            return getItem(position).optString("device_type", "");
        }

        public String getModel(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("model", "W");
        }


        public String getMachineTime(int position) {
            String machineTimes = "";
            // A missing item gives "fail", and a missing modifytime gives "1".
            if (getItem(position) != null){
                machineTimes = getItem(position).optJSONObject("device_air_data").optString("modifytime", "1");
            }else machineTimes = "fail";

            return machineTimes;
        }

        public boolean isNoReadable(int position) {
            // Permission 2 is the only value treated as not readable.
            return getItem(position).optInt("permission") == 2;
        }

        /**
         * Filtering runs before notifyDataSetChanged so the list never draws trashed or status 2
         * entries.
         */
        public void swapJsonArray(JSONArray jsonArray) {
            mContentsJsonArray = detectJSonArray(jsonArray);
            notifyDataSetChanged();
        }

        // Drops entries that are trashed or have status 2
        private JSONArray detectJSonArray(JSONArray jsonArray){
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.optJSONObject(i);
                if(obj.optInt("trash", -1) == 1 || obj.optInt("status", -1) == 2){
                    jsonArray.remove(i);
                    i--;
                }

            }
            return jsonArray;
        }

        public String getCFMOrfer(int position) {
            return getItem(position).optJSONObject("device_air_data").optString("cfm_order", "000");
        }

        public int getDevicePos(long deviceId){
            // Returns the first matching position, or -1 when no entry has that device_id.
            int pos = -1;
            for (int i = 0; i < mContentsJsonArray.length(); i++) {
                if(mContentsJsonArray.optJSONObject(i).optLong("device_id") == deviceId){
                    pos = i;
                    break;
                }
            }
            return pos;
        }
    }

    public class CustomRotateAnimation extends RotateAnimation {

        private int mPivotXType;
        private int mPivotYType;
        private float mPivotXValue;
        private float mPivotYValue;

        private float mPivotX;
        private float mPivotY;

        private float mFromDegrees;
        private float mToDegrees;

        /**
         * RotateAnimation keeps its angles and pivot settings private, so they are copied here for
         * applyTransformation and initialize. The later assignments replace the ABSOLUTE and 0
         * values set just before them.
         */
        public CustomRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
            mPivotXType = ABSOLUTE;
            mPivotYType = ABSOLUTE;
            mPivotXValue = 0.0f;
            mPivotYValue = 0.0f;

            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mPivotXType = pivotXType;
            mPivotYType = pivotYType;
            mPivotXValue = pivotXValue;
            mPivotYValue = pivotYValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear angle between the two ends. For example, from -40 to 40 at interpolatedTime
            // 0.5 gives 0 degrees.
            float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
            float scale = getScaleFactor();
            // A pivot of (0, 0) rotates about the origin, which is the same result as the pivot
            // form.
            if (mPivotX == 0.0f && mPivotY == 0.0f) {
                t.getMatrix().setRotate(degrees);
            } else {
                t.getMatrix().setRotate(degrees, mPivotX * scale, mPivotY * scale);
            }


            // Shows the gauge segment images that match the current rotation angle
            switch (checkShowType) {
                case 0:
                case 1:
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01View.setVisibility(View.GONE);
                    } else {
                        m00View.setVisibility(View.GONE);
                        m01View.setVisibility(View.VISIBLE);
                        // Each band shows its own segment and hides the next one up, so segments
                        // build up as the angle rises and the top one goes away as it falls. Lower
                        // bounds are inclusive and upper bounds exclusive. For example, 12 degrees
                        // shows m08View and hides m09View.
                        if (-35.0f >= degrees) {
                            m02View.setVisibility(View.GONE);
                        } else if (-27.0f > degrees && degrees >= -35.0f) {
                            m02View.setVisibility(View.VISIBLE);
                            m03View.setVisibility(View.GONE);
                        } else if (-18.0f > degrees && degrees >= -27.0f) {
                            m03View.setVisibility(View.VISIBLE);
                            m04View.setVisibility(View.GONE);
                        } else if (-11.0f > degrees && degrees >= -18.0f) {
                            m04View.setVisibility(View.VISIBLE);
                            m05View.setVisibility(View.GONE);
                        } else if (-3.0f > degrees && degrees >= -11.0f) {
                            m05View.setVisibility(View.VISIBLE);
                            m06View.setVisibility(View.GONE);
                        } else if (4.0f > degrees && degrees >= -3.0f) {
                            m06View.setVisibility(View.VISIBLE);
                            m07View.setVisibility(View.GONE);
                        } else if (11.0f > degrees && degrees >= 4.0f) {
                            m07View.setVisibility(View.VISIBLE);
                            m08View.setVisibility(View.GONE);
                        } else if (19.0f > degrees && degrees >= 11.0f) {
                            m08View.setVisibility(View.VISIBLE);
                            m09View.setVisibility(View.GONE);
                        } else if (26.0f > degrees && degrees >= 19.0f) {
                            m09View.setVisibility(View.VISIBLE);
                            m10View.setVisibility(View.GONE);
                        } else if (34.0f > degrees && degrees >= 26.0f) {
                            m10View.setVisibility(View.VISIBLE);
                            m11View.setVisibility(View.GONE);
                        } else if (degrees >= 34.0f) {
                            m11View.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01IAQView.setVisibility(View.GONE);
                    } else {

                        // Here lower bounds are exclusive and upper bounds inclusive, unlike cases
                        // 0, 1 and 3. Above 43 degrees no view changes, and m00View is only hidden
                        // at or below -28.
                        if (degrees <= -28.0f) {
                            m00View.setVisibility(View.GONE);
                            m01IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > -28.0f) && (degrees <= -13.0f)) {
                            m01IAQView.setVisibility(View.GONE);
                            m02IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > -13.0f) && (degrees <= 1.0f)) {
                            m02IAQView.setVisibility(View.GONE);
                            m03IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > 1.0f) && (degrees <= 15.0f)) {
                            m03IAQView.setVisibility(View.GONE);
                            m04IAQView.setVisibility(View.VISIBLE);
                        } else if ((degrees > 15.0f) && (degrees <= 29.0f)) {
                            m04IAQView.setVisibility(View.GONE);
                            m05IAQView.setVisibility(View.VISIBLE);
                        }else if(degrees > 29.0f && degrees <= 43.0f){
                            m05IAQView.setVisibility(View.GONE);
                            m06IAQView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Same bands and views as cases 0 and 1.
                case 3:
                    if (noWifi || getUnusual()) {
                        m00View.setVisibility(View.VISIBLE);
                        m01View.setVisibility(View.GONE);
                    } else {
                        m00View.setVisibility(View.GONE);
                        m01View.setVisibility(View.VISIBLE);
                        if (-35.0f >= degrees) {
                            m02View.setVisibility(View.GONE);
                        } else if (-27.0f > degrees && degrees >= -35.0f) {
                            m02View.setVisibility(View.VISIBLE);
                            m03View.setVisibility(View.GONE);
                        } else if (-18.0f > degrees && degrees >= -27.0f) {
                            m03View.setVisibility(View.VISIBLE);
                            m04View.setVisibility(View.GONE);
                        } else if (-11.0f > degrees && degrees >= -18.0f) {
                            m04View.setVisibility(View.VISIBLE);
                            m05View.setVisibility(View.GONE);
                        } else if (-3.0f > degrees && degrees >= -11.0f) {
                            m05View.setVisibility(View.VISIBLE);
                            m06View.setVisibility(View.GONE);
                        } else if (4.0f > degrees && degrees >= -3.0f) {
                            m06View.setVisibility(View.VISIBLE);
                            m07View.setVisibility(View.GONE);
                        } else if (11.0f > degrees && degrees >= 4.0f) {
                            m07View.setVisibility(View.VISIBLE);
                            m08View.setVisibility(View.GONE);
                        } else if (19.0f > degrees && degrees >= 11.0f) {
                            m08View.setVisibility(View.VISIBLE);
                            m09View.setVisibility(View.GONE);
                        } else if (26.0f > degrees && degrees >= 19.0f) {
                            m09View.setVisibility(View.VISIBLE);
                            m10View.setVisibility(View.GONE);
                        } else if (34.0f > degrees && degrees >= 26.0f) {
                            m10View.setVisibility(View.VISIBLE);
                            m11View.setVisibility(View.GONE);
                        } else if (degrees >= 34.0f) {
                            m11View.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Pivots can only be resolved once the view and parent sizes are known, so until this
            // runs mPivotX and mPivotY stay 0.
            mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
            mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
        }
    }
}
