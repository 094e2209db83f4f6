/*
 * Guides a device firmware update from a dialog. It compares the current version with the latest
 * one given to newInstance and offers the update when they differ. OK then posts a
 * devices_ver_update request; on code "0000" the dialog shows a spinner and polls devices_get
 * every 3 seconds until the reported now_ver sorts at or above last_ver, or until too many polls
 * come back failed or behind, when a retry prompt appears. updateCheckType decides what OK does at
 * each step, checkCount counts polls across pause and resume, and each request's JSON is encrypted
 * into one form field.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  顯示設備更新的DialogFragment
 */
public class DialogFragmentUpdateFirmware extends DialogFragment {
    private final static String TAG = "DF_UpDevice";
    private static String ARG_DEVICE_ID = "device_id";
    private long mDeviceID;

    private static String ARG_DEVICE_NOW_VER = "device_now_ver";
    private static String ARG_SERVER_LAST_VER = "server_last_ver";

    /**
     * The step that OK acts on: CLOSE (0) dismisses, UPDATE (1) sends the update request,
     * CHECK_AGAIN (2) restarts polling, and DONE (3) notifies the listener and dismisses. It is
     * set by updateShow, timeOutProcess and respondProcess.
     */
    private int updateCheckType = 0;
    private final int CHECK_UPDATE_DEVICE_TYPE_CLOSE  = 0;
    private final int CHECK_UPDATE_DEVICE_TYPE_UPDATE   = 1;
    private final int CHECK_UPDATE_DEVICE_TYPE_CHECK_AGAIN  = 2;
    private final int CHECK_UPDATE_DEVICE_TYPE_DONE     = 3;

    /**
     * Polls are CHECK_STATUS_PERIOD ms apart. run times out only once checkCount exceeds
     * CHECK_COUNT, so counts 0 through 20 each send a request: 21 requests, roughly a minute of
     * 3-second gaps plus network time, before the retry prompt.
     */
    private final int CHECK_STATUS_PERIOD = 3000;
    private final int CHECK_COUNT = 20;
    /**
     * With no arguments both versions stay "A", which are equal, so no update is offered.
     */
    private String mServerNowVer = "A";
    private String mLastVer = "A";

    /**
     * The first string is shown as the version the device has now and the second as the latest;
     * both go into the arguments Bundle, so recreation keeps them.
     */
    public static DialogFragmentUpdateFirmware newInstance(long deviceID,String SERVER_NowVer,String SERVER_lastVer) {
        Bundle args = new Bundle();
        args.putLong(ARG_DEVICE_ID, deviceID);
        args.putString(ARG_DEVICE_NOW_VER, SERVER_NowVer);
        args.putString(ARG_SERVER_LAST_VER,SERVER_lastVer);
        DialogFragmentUpdateFirmware fragment = new DialogFragmentUpdateFirmware();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Called only from OK in the DONE step, after polling saw the device reach the latest version.
     */
    public interface  DeviceUpdatingListener{
        void onSuccessd();
    }

    DeviceUpdatingListener mListener;

    public void setListener(DeviceUpdatingListener listener){
        this.mListener = listener;
    }

    private IRestfulServiceProvider mRestfulServiceProvider;

    public DialogFragmentUpdateFirmware (){

        mDeviceID = 0;
        mServerNowVer = "A";
        mLastVer = "A";
    }
    FrameLayout mCntentFrameLayout;
    TextView mContentView;
    ImageView updatingView;
    TextView mRespondView;
    private TextView updatingTextView;
    TextView mOK;
    TextView mCancel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is needed before any request is sent and before onDestroy cancels by tag.
        this.mRestfulServiceProvider = Application.getRestfulService();
        if (getArguments() != null) {
            this.mDeviceID =  getArguments().getLong(ARG_DEVICE_ID, 0);
            this.mServerNowVer = getArguments().getString(ARG_DEVICE_NOW_VER,"A");
            this.mLastVer =  getArguments().getString(ARG_SERVER_LAST_VER,"A");

        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_update_device_check);
        mCntentFrameLayout = mDialog.findViewById(R.id.update_check_content_layout);
        mContentView = mDialog.findViewById(R.id.update_check_content);
        updatingView = mDialog.findViewById(R.id.updating_view);
        mRespondView = mDialog.findViewById(R.id.updating_respond);
        updatingTextView = mDialog.findViewById(R.id.updating_text);
        mOK = mDialog.findViewById(R.id.button_accept);
        mCancel = mDialog.findViewById(R.id.button_cancel);

        // The handler reads updateCheckType at tap time, so the same button moves through the
        // steps.
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(updateCheckType){
                    case CHECK_UPDATE_DEVICE_TYPE_CLOSE:
                        DialogFragmentUpdateFirmware.this.dismiss();
                        break;

                    case CHECK_UPDATE_DEVICE_TYPE_UPDATE:
                        // The step stays UPDATE until polling starts, so if the request fails OK
                        // remains shown and can be tapped again.
                        updateDevice(mDeviceID);
                        break;

                    case CHECK_UPDATE_DEVICE_TYPE_CHECK_AGAIN:
                        // Restores the labels that timeOutProcess switched, before sendingProcess
                        // hides the buttons.
                        mOK.setText(getString(R.string.action_confirm));
                        mCancel.setText(getString(R.string.action_cancel));
                        // checkCount was reset to 0 when the previous run timed out, so this retry
                        // gets the full number of polls.
                        sendingProcess();
                        break;

                    case CHECK_UPDATE_DEVICE_TYPE_DONE:
                        // A dialog the system recreated (after a rotation) has no listener.
                        if (mListener != null)
                            mListener.onSuccessd();
                        DialogFragmentUpdateFirmware.this.dismiss();
                        break;

                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses from any step in which the button is shown; onDestroy then stops any
                // queued polling.
                DialogFragmentUpdateFirmware.this.dismiss();
            }
        });
        // checkHandler is created on the main thread, so every check and the view updates it
        // triggers run there.
        checkHandler = new Handler();
        timeOutHandler = new Handler();
        // Picks the first step from the two versions before the dialog is shown.
        updateShow(mServerNowVer,mLastVer);

        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A count above 0 means polling had retried before the pause, so a check runs at once on
        // resume; while the count is 0, nothing is posted here.
        if(checkCount > 0)
            checkHandler.post(checkStatus_runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the queued delayed check so that no timer runs while the dialog is paused.
        if(checkCount > 0)
            checkHandler.removeCallbacks(checkStatus_runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed dialog follows the update no further: its requests (the checks are tagged with
        // their runnable) and checks end here.
        mRestfulServiceProvider.cancelAll(this);
        mRestfulServiceProvider.cancelAll(checkStatus_runnable);
        checkHandler.removeCallbacks(checkStatus_runnable);
    }

    private void updateDevice(final long deviceID){
        HashMap<String, String> mapParameters = new HashMap<String, String>();
        JSONObject obj =new JSONObject();
        String Language;
        // Maps the stored language type to the lang field: 0 sends an empty string, 1 sends cn, 3
        // nl, 4 jp, and any other value, 2 included, sends en. The poll builds the same mapping.
        switch (AppPreference.getLanguageType()){
            case 0:
                Language = "";
                break;
            case 1:
                Language = "cn";
                break;
            case 3:
                Language = "nl";
                break;
            case 4:
                Language = "jp";
                break;
            default:
                Language = "en";
                break;
        }
        try {
            // A JSONException is only printed; the request is still sent with whatever fields were
            // already put.
            obj.put("api", "devices");
            obj.put("formaction", "devices_ver_update");
            obj.put("type", AppPreference.getLoginType());
            obj.put("email", AppPreference.getMail());
            obj.put("phone", AppPreference.getPhone());
            obj.put("country_code", AppPreference.getCountryCode());
            obj.put("openid", AppPreference.getOpenId());
            obj.put("device_id", String.valueOf(deviceID));
            obj.put("lang",Language);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON is encrypted into the single form field "data".
        mapParameters.put("data",CryptUtils.encrypt(obj.toString()));
        FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/",mapParameters,new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                // A null response changes nothing: the step stays UPDATE and OK stays shown.
                if (null == response) {
                    return;
                }
                if (response.optString("status").equals("success")  ) {
                    // Code "0000" means the server accepted the update, so the spinner shows and
                    // polling starts. Code "0001" only shows the server's message, and any other
                    // code under success does nothing.
                    if (response.optString("code").equals("0000")) {
                        sendingProcess();
                      
                    } else if (response.optString("code").equals("0001")) {

                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A non-success status shows the server's message, or "error" when it has
                    // none.
                    Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int code, byte[] data) {
                // A connection error leaves the step at UPDATE, so the user can retry with OK.
                Toast.makeText(Application.getInstance(), getString(R.string.dialog_updata_dirmware_connect_error), Toast.LENGTH_SHORT).show();

            }
        });
        // The request is tagged with the fragment, so onDestroy's cancelAll(this) drops it if it
        // is still pending.
        mRestfulServiceProvider.execute(request, this);
    }
    /**
     * Versions are compared as exact strings. Any difference, for example "A" against "B", offers
     * the update, with the message filled with ver and then serverVer. Equal strings leave OK as a
     * close button and hide cancel while keeping its space.
     */
    private void updateShow(String ver,String serverVer){

        if(!ver.equals(serverVer) ){
            updateCheckType = CHECK_UPDATE_DEVICE_TYPE_UPDATE;
            mContentView.setGravity(2);
            mContentView.setText(String.format(getString(R.string.update_content_need_update),ver,serverVer));
            mOK.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);
        }else{
            updateCheckType = CHECK_UPDATE_DEVICE_TYPE_CLOSE;
            mOK.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
        }
    }
    Animation animation;
    /**
     * Switches the dialog to its waiting look: it hides the version text and the buttons, spins
     * the image and posts the first check at once, with no delay and without counting it.
     */
    private void sendingProcess(){
        mCntentFrameLayout.setVisibility(View.INVISIBLE);
        updatingView.setImageResource(R.drawable.device_updating_burned5);
        // One full turn about the image centre every 2 seconds, repeated until cancelled or
        // cleared, with a linear interpolator for even speed.
        animation  = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f );
        animation.setDuration(2000);//設置動畫持續時間
        animation.setRepeatCount(Animation.INFINITE);//設置重複次數
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        updatingView.setAnimation(animation);
        animation.startNow();

        updatingView.setVisibility(View.VISIBLE);
        updatingTextView.setVisibility(View.VISIBLE);
        mOK.setVisibility(View.INVISIBLE);
        mCancel.setVisibility(View.INVISIBLE);
        mRespondView.setVisibility(View.INVISIBLE);
        checkHandler.post(checkStatus_runnable);

    }
    Handler checkHandler;
    private int checkCount = 0;
    /**
     * Each run sends one devices_get request. Null, failed, unparsable or behind responses add 1
     * to checkCount and post the next run after CHECK_STATUS_PERIOD.
     */
    Runnable checkStatus_runnable = new Runnable() {
        @Override
        public void run() {
            // The count is reset before the timeout so that a later CHECK_AGAIN starts from zero.
            if(checkCount > CHECK_COUNT){
                checkCount = 0;
                timeOutProcess();
                return;
            }
            HashMap<String, String> mapParameters = new HashMap<String, String>();
            JSONObject obj =new JSONObject();
            String Language;
            switch (AppPreference.getLanguageType()){
                case 0:
                    Language = "";
                    break;
                case 1:
                    Language = "cn";
                    break;
                case 3:
                    Language = "nl";
                    break;
                case 4:
                    Language = "jp";
                    break;
                default:
                    Language = "en";
                    break;
            }
            try {
                obj.put("api", "devices");
                obj.put("formaction", "devices_get");
                obj.put("type", AppPreference.getLoginType());
                obj.put("email", AppPreference.getMail());
                obj.put("phone", AppPreference.getPhone());
                obj.put("country_code", AppPreference.getCountryCode());
                obj.put("openid", AppPreference.getOpenId());
                obj.put("device_id", String.valueOf(mDeviceID));
                obj.put("lang",Language);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mapParameters.put("data",CryptUtils.encrypt(obj.toString()));
            FormUrlEncodedJsonObjectRequest request = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/",mapParameters,new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
                @Override
                public void onRequestResponse(JSONObject response) {
                    // A null response counts as a failed poll and is retried.
                    if (null == response) {
                        //檢查失敗訊息
                        checkCount++;
                        checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);
                        return;
                    }
                    if (response.optString("status").equals("success")  ) {
                        if (response.optString("code").equals("0000")) {
                             // The decrypted data is expected to be a JSON array whose first
                             // object holds now_ver and last_ver. When the keys are missing, the
                             // defaults "A" and "B" make the device count as behind.
                             String data = CryptUtils.decrypt(response.optString("data"));
                            try {
                                JSONArray datajson = new JSONArray(data);
                                String deviceNowVer = datajson.optJSONObject(0).optString("now_ver","A");
                                String latest_version = datajson.optJSONObject(0).optString("last_ver","B");

                                // String compareTo works character by character: "B" against "B"
                                // gives 0 and ends polling with success, while "A" against "B" is
                                // negative and polls again.
                                if(deviceNowVer.compareTo(latest_version) >= 0){
                                    respondProcess(RESPOND_SUCCESS);
                                }else{
                                    // RESPOND_UPDATING changes nothing on screen; the retry is
                                    // scheduled here.
                                    respondProcess(RESPOND_UPDATING);
                                    checkCount++;
                                    checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                checkCount++;
                                checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);
                            }


                        } else if (response.optString("code").equals("0001")) {
                            checkCount++;
                            checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);
                        }

                    } else {

                        checkCount++;
                        checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);
                    }
                }
            }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
                @Override
                public void onRequestError(int code, byte[] data) {
                    checkCount++;
                    checkHandler.postDelayed(checkStatus_runnable,CHECK_STATUS_PERIOD);

                }
            });
            // Inside the Runnable, this is the runnable itself, so poll requests carry it as their
            // tag and onDestroy's cancelAll(checkStatus_runnable) finds them.
            mRestfulServiceProvider.execute(request, this);
        }
    };
    Handler timeOutHandler;
    /**
     * Runs after the last allowed poll. Polling stops, the spinner halts, the image changes, OK
     * and cancel get yes/no labels, and OK moves to CHECK_AGAIN; the version text stays hidden.
     */
    private void timeOutProcess(){
        updateCheckType = CHECK_UPDATE_DEVICE_TYPE_CHECK_AGAIN;
        checkHandler.removeCallbacks(checkStatus_runnable);
        // animation is set by sendingProcess, which always runs before the first check.
        animation.cancel();
        updatingView.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_remind));
        updatingTextView.setVisibility(View.GONE);
        mOK.setText(getString(R.string.update_respond_yes));
        mCancel.setText(getString(R.string.update_respond_no));
        mOK.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        mRespondView.setVisibility(View.VISIBLE);
        mRespondView.setText(R.string.update_respond_fail);
    }
    /**
     * Only RESPOND_SUCCESS changes the dialog; the other two cases do nothing.
     */
    private final int RESPOND_SUCCESS = 0;
    private final int RESPOND_UPDATING = 1;
    private final int RESPOND_DOWNLOADING = 2;
    private void respondProcess(int respond){
        switch (respond){
            case RESPOND_SUCCESS:
                // Clearing any queued check and the count keeps onResume from restarting polling.
                checkHandler.removeCallbacks(checkStatus_runnable);
                checkCount = 0;
                // OK now calls the listener and closes the dialog; cancel closes it without
                // calling the listener.
                updateCheckType = CHECK_UPDATE_DEVICE_TYPE_DONE;
                updatingView.setImageDrawable(getResources().getDrawable(R.drawable.prirotor_ok));
                updatingView.clearAnimation();
                updatingTextView.setVisibility(View.GONE);
                mRespondView.setText(getString(R.string.update_respond_success));
                mRespondView.setVisibility(View.VISIBLE);
                mOK.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                break;
            case RESPOND_UPDATING:
                break;
            case RESPOND_DOWNLOADING:
                break;
        }
    }
}
