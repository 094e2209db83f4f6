/*
 * Lets the user pick one of their devices and opens a web chat page for it in a WebView, with
 * support for attaching an image from the phone. onCreateView sets up the spinner and WebView,
 * then calls getmachine, which posts an encrypted device-list request and fills the spinner from
 * the reply. Each spinner selection calls startServiceChat, which posts a second encrypted request
 * and, on reply, loads the chat page with the user's phone and the chosen device id. When the page
 * asks for a file, ImageChooserClient starts an image picker and a Handler polls every second for
 * OtherActivity.mPhotoUri, handing it back to the page once it is set.
 */
package com.prirotor.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.adapter.OtherDeviceSelectAdapter;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestMethod;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.fragment.dialog.DialogFragmentYes;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherServiceChatFragment extends BaseFragmentForOther {
    private final static String TAG = OtherServiceChatFragment.class.getSimpleName();

    /**
     * Delay in milliseconds between checks for a picked image; the check repeats at this rate
     * until a URI appears or the pending callback is cleared.
     */
    private final static long UPDATE_PERIOD = 1000;

    IRestfulServiceProvider mRestfulServiceProvider;

    private boolean isUpdate = true;

    private OtherDeviceSelectAdapter mAdapterSpinner;
    private Spinner mSelectTheMachine;
    /**
     * MAC address of the device whose chat is loaded; empty until the device list arrives, then
     * set from the first list entry and from each spinner selection, and sent as device_id.
     */
    private String selectDevice = "";
    private WebView mWebView;
    /**
     * File-chooser callback the web page is waiting on; null means no chooser is open, which also
     * makes the polling runnable stop without rescheduling itself.
     */
    private ValueCallback<Uri[]> mCallback;
    /**
     * A drawable resource id, not a colour value, used as the spinner's popup background; fixed in
     * the constructor.
     */
    private final int borderColor;

    public OtherServiceChatFragment() {
        borderColor = R.drawable.shape_rect_bottom_theme_bg_white_s;
    }

    @Override
    protected String onCreatePageTitle() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_service_chat, null, false);

        mSelectTheMachine = rootView.findViewById(R.id.select_the_machine);
        mSelectTheMachine.setPopupBackgroundDrawable(getResources().getDrawable(borderColor));

        mWebView = rootView.findViewById(R.id.other_service_chat);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new ImageChooserClient());
        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mRestfulServiceProvider = Application.getRestfulService();
        // The device list must load first, because it installs mAdapterSpinner, which the
        // selection listener below reads.
        getmachine();

        mSelectTheMachine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each reported selection stores that entry's MAC address and restarts the chat
                // lookup, so switching machines reloads the page.
                selectDevice = mAdapterSpinner.getMacAddr(position);
                startServiceChat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    private void startServiceChat() {
        // Language code sent as lang: type 0 gives "", 1 gives "cn", 3 gives "nl", 4 gives "jp",
        // and any other value, for example 2, gives "en".
        int type = AppPreference.getLanguageType();
        String language = "";

        if (type == 0) {
            language = "";
        } else if (type == 1) {
            language = "cn";
        } else if (type == 3) {
            language = "nl";
        } else if (type == 4) {
            language = "jp";
        } else {
            language = "en";
        }

        JSONObject jsonObject = new JSONObject();
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            jsonObject.put("api", "others");
            jsonObject.put("formaction", "others_service_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("lang", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON request travels encrypted in a single form field named data; the reply
        // carries its payload the same way and is decrypted below.
        parameters.put("data", CryptUtils.encrypt(jsonObject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(RequestMethod.POST, "http://203.0.113.10/api/", parameters, new RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                try {
                    String decData = CryptUtils.decrypt(response.opt("data").toString());

                    // A null decryption result skips the page load, leaving the WebView showing
                    // whatever it had before.
                    if (decData != null) {
                        JSONObject jsonObject = new JSONObject(decData);
                        // The phone field holds a JSON array encoded as a string, so it has to be
                        // parsed a second time.
                        JSONArray list = new JSONArray(jsonObject.getString("phone"));

                        for (int i = 0; i < list.length(); i++) {
                            if (list.get(i).equals(AppPreference.getPhone())) {

                                break;
                            }
                        }

                        // 加密
                        JSONObject encObject = new JSONObject();
                        encObject.put("type", "1");
                        encObject.put("phone", AppPreference.getPhone());
                        // selectDevice is read when the reply arrives, not when the request was
                        // sent, so a selection made in between is the one used.
                        encObject.put("device_id", selectDevice);
                        Log.d(TAG, "onRequestResponse: aaa3 >> " + CryptUtils.encrypt(encObject.toString()));
                        // The chat page receives type "1", the phone and the device id as one
                        // encrypted string in its data query parameter.
                        mWebView.loadUrl("https://service.example/service_online/?data=" + CryptUtils.encrypt(encObject.toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestErrorListener() {
            @Override
            public void onRequestError(int errorCode, byte[] errorData) {
                // Failures are only logged; the WebView keeps its previous page.
                Log.d(TAG, "onRequestError: " + errorCode);
            }
        });
        mRestfulServiceProvider.execute(request, this);
    }

    private void getmachine() {
        // The loading indicator shown here is hidden first thing in both the response and the
        // error listener, so every finished request clears it.
        mParentActivity.getLoadingShow();

        Map<String, String> parameters = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();

        int type = AppPreference.getLanguageType();
        String language = "";

        if (type == 0) {
            language = "";
        } else if (type == 1) {
            language = "cn";
        } else if (type == 3) {
            language = "nl";
        } else if (type == 4) {
            language = "jp";
        } else {
            language = "en";
        }

        try {
            jsonObject.put("api", "devices");
            jsonObject.put("formaction", "devices_get");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            jsonObject.put("lang", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parameters.put("data", CryptUtils.encrypt(jsonObject.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(RequestMethod.POST, "http://203.0.113.10/api/", parameters, new RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                mParentActivity.getLoadingHide();
                Log.d(TAG, "getDeviceData,response >> " + response);

                // Outcomes: a null reply does nothing beyond hiding the loader; status success
                // with code 0000 fills the spinner; success with 0001 shows the server message;
                // success with any other code does nothing; any other status shows the message, or
                // "error" if it has none.
                if (response != null) {
                    if (response.optString("status").equals("success")) {
                        if (response.optString("code").equals("0000")) {
                            String decData = CryptUtils.decrypt(response.optString("data"));

                            try {
                                JSONArray dataArray = mParentActivity.checkDetectedJSONArray(new JSONArray(decData));

                                if (dataArray.length() > 0) {
                                    Log.d(TAG, "dataArray >> " + dataArray);
                                    mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), dataArray);
                                    // Preselect the first device so selectDevice holds a valid
                                    // address before the user touches the spinner.
                                    selectDevice = mAdapterSpinner.getMacAddr(0);
                                    mSelectTheMachine.setAdapter(mAdapterSpinner);
                                } else {
                                    // device_air_data lets the placeholder's selection read a device id ("0", none)
                                    JSONArray dataErrorArray = new JSONArray("[{\"device_name\":\"沒有機器\",\"permission\":\"0\",\"device_air_data\":{}}]");

                                    // On this placeholder path selectDevice is not assigned here,
                                    // so it keeps its earlier value, which is empty on first load.
                                    mAdapterSpinner = new OtherDeviceSelectAdapter(getActivity(), dataErrorArray);
                                    mSelectTheMachine.setAdapter(mAdapterSpinner);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new RequestErrorListener() {
            @Override
            public void onRequestError(int errorCode, byte[] errorData) {
                mParentActivity.getLoadingHide();
                // A connection failure shows a one-button dialog whose button pops this page off
                // the back stack.
                DialogFragmentYes dialog = DialogFragmentYes.newInstance("伺服器連接失敗", "請確認網路連線是否正常", "返回上一頁");
                dialog.setListener(new DialogFragmentYes.GuildListener() {
                    @Override
                    public void onYes() {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                dialog.show(getFragmentManager(), "dialog");
            }
        });
        mRestfulServiceProvider.execute(request, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is hidden while this page is visible and shown again in onPause.
        mParentActivity.titleHide();
        // the image picked while this page was covered is stored by now: hand it over
        handler.post(updateUriToWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mParentActivity.titleShow();
        // Stops polling while the page is covered, such as by the picker activity; onResume posts
        // the runnable again, so the check resumes once the user returns.
        handler.removeCallbacks(updateUriToWebView);
    }

    /**
     * Chrome client that turns a web page's file input into an image picker started through the
     * hosting activity.
     */
    public class ImageChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // openImageChooser
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The result is delivered to the activity rather than this fragment; the runnable
            // below only reads OtherActivity.mPhotoUri.
            getActivity().startActivityForResult(intent, OtherActivity.REQUEST_IMAGE_CHOOSE);

            // Store the callback before polling starts, since the runnable does nothing while it
            // is null.
            mCallback = filePathCallback;
            handler.post(updateUriToWebView);
            // Returning true tells the WebView that this code will answer filePathCallback itself.
            return true;
        }
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; posting, delaying and removing the runnable all go through it.
     */
    Handler handler = new Handler();

    // Polls until the activity has stored the picked image, then hands it to the web page
    Runnable updateUriToWebView = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                if (OtherActivity.mPhotoUri != null) {
                    // Deliver exactly one URI, then clear both the callback and the static URI so
                    // a later chooser cannot receive an old image.
                    mCallback.onReceiveValue(new Uri[]{OtherActivity.mPhotoUri});
                    mCallback = null;
                    OtherActivity.mPhotoUri = null;
                    // Drops any other queued copy, for example one posted by onResume while a
                    // delayed check from the chooser was still pending.
                    handler.removeCallbacks(updateUriToWebView);
                } else {
                    // The URI is not there yet, so check again after UPDATE_PERIOD, which is 1000
                    // ms.
                    handler.postDelayed(updateUriToWebView, UPDATE_PERIOD);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending checks so the runnable, which holds a reference to this fragment, does
        // not run after destruction.
        handler.removeCallbacks(updateUriToWebView);
    }
}
