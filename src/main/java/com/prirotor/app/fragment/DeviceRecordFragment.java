/*
 * Lets the user pick one of their devices in a spinner and lists the messages the server holds for
 * that device. onCreateView wires the spinner listener and starts getmachine, which asks the
 * server for the device list. On success, getmachine fills the spinner and calls getDeviceMessage
 * for the first device, and each later spinner selection calls getDeviceMessage for the selected
 * device. Both requests send the login identity and a language code as one JSON object, encrypted
 * with CryptUtils into the form field data. On a successful reply, both decrypt the reply's data
 * field before parsing it as a JSON array.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.adapter.DeviceMessageAdapter;
import com.prirotor.app.adapter.DeviceRecordAdapter;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRecordFragment extends BaseFragmentForOther {
    private String TAG = "DeviceRecordFragment";
    ListView mList;
    Spinner mSelectTheMachine;
    DeviceMessageAdapter mAdapter;
    DeviceRecordAdapter mAdapterSpinner;

    private final String SAMPLE = "[{\"title\":\"test1\",\"content\":\"濾網開啟\"},{\"title\":\"test2\",\"content\":\"濾網維修中\"},{\"title\":\"test3\",\"content\":\"濾網已經損壞\"}]";
    private IRestfulServiceProvider mRestfulServiceProvider;
    /**
     * dataArraymachine holds the filtered device list given to the spinner adapter;
     * dataArraymachineMessage holds the last non-empty message list.
     */
    JSONArray dataArraymachine, dataArraymachineMessage;

    /* Inflate */
    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.record_device_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_device, null, false);
        mSelectTheMachine = v.findViewById(R.id.select_the_machine);
        mList = v.findViewById(R.id.device_message);
        // The list starts with an empty array, and getDeviceMessage fills it later through
        // updateArray.
        mList.setAdapter(mAdapter = new DeviceMessageAdapter(getActivity(), new JSONArray()));
        //抓取RESTful服務提供者
        mRestfulServiceProvider = Application.getRestfulService();
        // The listener is registered before the request is sent, and selections can only happen
        // once the reply has given the spinner an adapter with items.
        ClickMyListener();
        getmachine();
        return v;
    }

    /**
     * Maps the spinner position to a device id through mAdapterSpinner and loads that device's
     * messages. mAdapterSpinner is set by then, because the spinner has no items until getmachine
     * sets it.
     */
    AdapterView.OnItemSelectedListener mMySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String deviceID = mAdapterSpinner.getDeviceId(position);
            getDeviceMessage(deviceID);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /* Initial */
    void ClickMyListener() {
        mSelectTheMachine.setOnItemSelectedListener(mMySelectedListener);

    }


    /*Utilities*/
    private void getmachine() {
        Map<String, String> params = new HashMap<>();
        JSONObject jobject = new JSONObject();
        // The language code comes from the stored language type: 0 sends an empty string, 1 sends
        // cn, 2 sends en, 3 sends nl, 4 sends jp, and any other value keeps the default en.
        String lang = "en";
        switch (AppPreference.getLanguageType()) {
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            case 2:
                lang = "en";
                break;
            case 3:
                lang = "nl";
                break;
            case 4:
                lang = "jp";
                break;
        }
        // A JSONException here is only printed, so the request still goes out with the fields that
        // were put before the failure.
        try {
            jobject.put("api", "devices");
            jobject.put("formaction", "devices_get");
            jobject.put("type", AppPreference.getLoginType());
            jobject.put("email", AppPreference.getMail());
            jobject.put("phone", AppPreference.getPhone());
            jobject.put("country_code", AppPreference.getCountryCode());
            jobject.put("lang", lang);
            jobject.put("openid", AppPreference.getOpenId());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON object travels encrypted as the single form parameter data.
        params.put("data", CryptUtils.encrypt(jobject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject datas) {
                        // A null reply is ignored. With status success, code 0000 is parsed, code
                        // 0001 toasts the server's message (or error when it has none), and any
                        // other code does nothing. Any other status, including a missing one,
                        // toasts the message.
                        if (datas != null) {
                            if (datas.optString("status").equals("success")) {
                                if (datas.optString("code").equals("0000")) {

                                    String results = datas.optString("data");
                                    results = CryptUtils.decrypt(results);
                                    try {
                                        JSONArray unverifiedJson = new JSONArray(results);
                                        // The decrypted array goes through the parent activity's
                                        // check first, and the rest of this handler works only on
                                        // the array that check returns.
                                        JSONArray arrayDevices = mParentActivity.checkDetectedJSONArray(unverifiedJson);
                                        if (arrayDevices.length() > 0) {
                                            for (int i = 0; i < arrayDevices.length(); i++) {
                                                JSONObject jsonObject = new JSONObject(arrayDevices.get(i).toString());
                                                JSONObject air_data = jsonObject.optJSONObject("device_air_data");

                                                // Removing an entry shifts the next one into index
                                                // i, so i is stepped back to check that entry too.
                                                // For [A without device_air_data, B], A is removed,
                                                // i becomes -1, and the loop next checks B at index
                                                // 0.
                                                if (air_data == null) {
                                                    arrayDevices.remove(i);
                                                    i--;
                                                }
                                            }
                                            dataArraymachine = arrayDevices;
                                            // The spinner adapter is rebuilt from the filtered
                                            // list, and the first device's messages are requested
                                            // right away.
                                            mAdapterSpinner = new DeviceRecordAdapter(getActivity(), dataArraymachine);
                                            mSelectTheMachine.setAdapter(mAdapterSpinner);
                                            String deviceID = mAdapterSpinner.getDeviceId(0);
                                            getDeviceMessage(deviceID);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (datas.optString("code").equals("0001")) {
                                    String errorMsg = datas.optString("message", "error");
                                    Toast.makeText(Application.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String errorMsg = datas.optString("message", "error");
                                Toast.makeText(Application.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },

                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int errorCode, byte[] response) {
                        Toast toast = Toast.makeText(Application.getInstance(), getString(R.string.other_device_record_connect_error), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        );
        // Hands the request to the provider from Application.getRestfulService, which onCreateView
        // fetches before calling getmachine.
        mRestfulServiceProvider.execute(request, this);
    }

    /**
     * Uses the same request envelope as getmachine, but with formaction devices_message_get and
     * the chosen device_id; the reply fills the message list.
     */
    private void getDeviceMessage(String deviceID) {
        Map<String, String> params = new HashMap<>();
        JSONObject jobject = new JSONObject();
        String lang = "en";
        switch (AppPreference.getLanguageType()) {
            case 0:
                lang = "";
                break;
            case 1:
                lang = "cn";
                break;
            case 2:
                lang = "en";
                break;
            case 3:
                lang = "nl";
                break;
            case 4:
                lang = "jp";
                break;
        }
        try {
            jobject.put("api", "devices");
            jobject.put("formaction", "devices_message_get");
            jobject.put("type", AppPreference.getLoginType());
            jobject.put("email", AppPreference.getMail());
            jobject.put("phone", AppPreference.getPhone());
            jobject.put("country_code", AppPreference.getCountryCode());
            jobject.put("openid", AppPreference.getOpenId());
            jobject.put("device_id", deviceID);
            jobject.put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", CryptUtils.encrypt(jobject.toString()));

        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(
                IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params,
                new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                    @Override
                    public void onRequestResponse(JSONObject datas) {
                        if (datas != null) {
                            if (datas.optString("status").equals("success")) {
                                if (datas.optString("code").equals("0000")) {
                                    String results = datas.optString("data");
                                    results = CryptUtils.decrypt(results);
                                    try {
                                        JSONArray unverifiedJson = new JSONArray(results);
                                        JSONArray arrayMessages = mParentActivity.checkDetectedJSONArray(unverifiedJson);
                                        // The saved copy changes only for a non-empty list, but
                                        // updateArray runs either way, so an empty reply clears
                                        // the messages of the device shown before.
                                        if (arrayMessages.length() > 0) {
                                            dataArraymachineMessage = arrayMessages;
                                        }
                                        mAdapter.updateArray(arrayMessages);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (datas.optString("code").equals("0001")) {
                                    String errorMsg = datas.optString("message", "error");
                                    Toast.makeText(Application.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String errorMsg = datas.optString("message", "error");
                                Toast.makeText(Application.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },

                new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                    @Override
                    public void onRequestError(int errorCode, byte[] response) {
                        Toast toast = Toast.makeText(Application.getInstance(), getString(R.string.other_device_record_connect_error), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        );
        mRestfulServiceProvider.execute(request, this);
    }
}
