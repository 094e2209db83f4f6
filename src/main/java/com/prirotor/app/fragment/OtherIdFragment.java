/*
 * Lists the user's devices with a name, an id and a version. It parses the JSON array string
 * returned by ListReference.getListData into one map per device and binds the maps through a
 * SimpleAdapter. The three map keys match the three row view ids by position. Parsing runs once,
 * synchronously, inside onCreateView.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prirotor.app.ListReference;
import com.prirotor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherIdFragment extends BaseFragmentForOther {
    private static final String TAG = OtherIdFragment.class.getSimpleName();

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_id, container, false);

        ListView listView = v.findViewById(R.id.listview_devices_id);
        List<Map<String, Object>> mapList = new ArrayList<>();
        try {
            String message = ListReference.getListData();
            JSONArray jsonArray = new JSONArray(message);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject device = new JSONObject(jsonArray.get(i).toString());
                Map<String, Object> map = new HashMap<>();
                // Permission 0 takes the device's own name, and 1 or 2 take the shared name. Any
                // other value leaves no device_name key, so that row's name view shows empty text.
                int permission = Integer.parseInt(device.optString("permission"));
                switch (permission) {
                    case 0:
                        map.put("device_name", device.opt("device_name"));
                        break;
                    case 1:
                    case 2:
                        map.put("device_name", device.optString("share_device_name"));
                        break;
                }
                map.put("now_ver","ver："+device.optString("now_ver"));
                JSONObject data = device.optJSONObject("device_air_data");
                if (data != null) {
                    // When air data is present, the version is rebuilt with the first four
                    // characters of device_id2 placed before now_ver. For example, device_id2
                    // "ABCD1234" and now_ver "12" give "ver：ABCD12". Only devices that have air
                    // data are added to the list.
                    map.put("now_ver","ver："+data.optString("device_id2").substring(0,4)+device.optString("now_ver"));
                    map.put("devices_id", data.optString("devices_id"));
                    mapList.add(map);
                }
            }
        } catch (JSONException e) {
            // The catch sits outside the loop, so a parse error stops the loop but keeps the rows
            // already gathered, and a partial list is shown.
            e.printStackTrace();
        }
        SimpleAdapter adapter = new SimpleAdapter(getContext(),
                mapList,
                R.layout.listview_devices_id,
                new String[]{"device_name", "devices_id","now_ver"},
                new int[]{R.id.di_name, R.id.di_id,R.id.di_version});
        listView.setAdapter(adapter);

        return v;
    }
}
