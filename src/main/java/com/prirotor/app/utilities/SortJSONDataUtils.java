package com.prirotor.app.utilities;

import android.text.TextUtils;
import android.util.Log;

import com.prirotor.app.ListReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Orders the server's lists: rows of pinned devices come first, marked with a non-empty "pin".
 */
public class SortJSONDataUtils {

    private static final String TAG = "SortJSONDataUtils";

    /**
     * Orders the decrypted devices_get answer and stores it as the device list.
     */
    public static void sortData(String data) {
        try {
            ListReference.setListData(sortDataArrat(new JSONArray(data)).toString());
        } catch (JSONException e) {
            Log.e(TAG, "sortData: " + e.getMessage());
        }
    }

    /**
     * Returns the rows with the pinned devices first, each part in its own order. Rows that
     * carry no device_id (messages, say) keep their order.
     */
    public static JSONArray sortDataArrat(JSONArray jsonArray) {
        Set<String> pins = getPins();
        JSONArray pinned = new JSONArray();
        JSONArray others = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null && pins.contains(item.optString("device_id"))) {
                try {
                    item.put("pin", "1");
                } catch (JSONException e) {
                    Log.e(TAG, "sortDataArrat: " + e.getMessage());
                }
                pinned.put(item);
            } else {
                others.put(jsonArray.opt(i));
            }
        }
        for (int i = 0; i < others.length(); i++) {
            pinned.put(others.opt(i));
        }
        return pinned;
    }

    private static Set<String> getPins() {
        Set<String> pins = new HashSet<>();
        if (!TextUtils.isEmpty(ListReference.getPin())) {
            try {
                JSONArray jsonArray = new JSONArray(ListReference.getPin());
                for (int i = 0; i < jsonArray.length(); i++) {
                    pins.add(jsonArray.get(i).toString());
                }
            } catch (JSONException e) {
                Log.e(TAG, "getPins: " + e.getMessage());
            }
        }
        return pins;
    }
}
