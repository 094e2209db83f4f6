/*
 * Asks for a device name and, depending on the mode passed to newInstance, registers a new device,
 * renames an existing one, or simply hands the name back. onCreate reads mode, device id and
 * starting name from the arguments; onCreateDialog fills the text box, raises the keyboard after a
 * short delay, and routes Accept to addDevice, updateDevice or the share callback. addDevice and
 * updateDevice build the same encrypted request except for formaction and device_id, show the
 * progress dialog, and only on status "success" with code "0000" call the listener and close. Any
 * other outcome leaves the dialog open for another attempt.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentDeviceName extends DialogFragment {
    private static final String TAG = "DFDeviceName";

    /**
     * Keys for the three values newInstance puts in the arguments, which lets mode, id and name
     * survive recreation of the fragment.
     */
    private static String ARG_TYPE = "updateNameType";
    private static String ARG_DEVICE_ID = "device_id";
    private static String ARG_DEVICE_NAME = "device_name";

    private IRestfulServiceProvider mRestfulServiceProvider;

    EditText nameView;
    /**
     * Mode chosen by the caller and compared with the three constants below; the default 0 means
     * add.
     */
    private int updateNameType = 0;
    private final int NAME_TYPE_ADD = 0;
    private final int NAME_TYPE_UPDATE = 1;
    private final int NAME_TYPE_SHARE_UPDATE = 2;
    /**
     * Sent only by updateDevice; adding a device uses a fresh random id instead.
     */
    private long mDeviceID = 0;
    private String name = "";

    // Not kept when the system recreates the dialog (after a rotation).
    DeviceNameListener mListener;
    /**
     * Shown as a child fragment while a request runs and dismissed in both the response and the
     * error callbacks.
     */
    private DialogFragment mDialogFragmentProgress;

    public DialogFragmentDeviceName() {
        // Required empty public constructor
    }

    public static DialogFragmentDeviceName newInstance(int type, long deviceid, String name) {
        DialogFragmentDeviceName fragment = new DialogFragmentDeviceName();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putLong(ARG_DEVICE_ID, deviceid);
        args.putString(ARG_DEVICE_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onSuccessd follows an add or rename confirmed by the server; onSucceedForShare is called in
     * share mode, where no request is made.
     */
    public interface DeviceNameListener {
        void onSuccessd(String name);

        void onSucceedForShare(String name);
    }

    public void setListener(DeviceNameListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestfulServiceProvider = Application.getRestfulService();
        mDialogFragmentProgress = new DialogFragmentProgress();
        if (getArguments() != null) {
            updateNameType = getArguments().getInt(ARG_TYPE, 0);
            mDeviceID = getArguments().getLong(ARG_DEVICE_ID, 0);
            name = getArguments().getString(ARG_DEVICE_NAME, "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_name);
        TextView content = dialog.findViewById(R.id.content);
        // Only add mode gets the insert wording; update and share modes both show the update
        // wording.
        if (updateNameType == NAME_TYPE_ADD) {
            content.setText(getString(R.string.rename_content_insert));
        } else {
            content.setText(getString(R.string.rename_content_update));
        }

        final View Btn_Accept = dialog.findViewById(R.id.button_accept);
        final View Btn_Cancel = dialog.findViewById(R.id.button_cancel);
        nameView = dialog.findViewById(R.id.editview);
        nameView.setText(name);
        // Selecting all on focus lets the user replace the current name by typing straight away.
        nameView.setSelectAllOnFocus(true);

        // The keyboard is toggled 200 ms later on the timer's thread, giving the dialog window
        // time to appear first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Context context = getContext();
                // null once the dialog has closed before this runs
                if (context == null)
                    return;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);


        //點選確定
        Btn_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length name is refused; a name made of spaces passes and is sent as
                // typed. The dialog stays open after the notice.
                if (TextUtils.isEmpty(nameView.getText().toString())) {
                    Toast.makeText(Application.getInstance(), getString(R.string.dialog_device_name_empty_notice), Toast.LENGTH_SHORT).show();
                } else {
                    // A mode outside the three constants makes Accept do nothing.
                    switch (updateNameType) {
                        case NAME_TYPE_ADD:
                            addDevice(nameView.getText().toString());
                            break;
                        case NAME_TYPE_UPDATE:
                            updateDevice(nameView.getText().toString());
                            break;
                        case NAME_TYPE_SHARE_UPDATE:
                            // Share mode skips the server and closes right away, even when no
                            // listener is set.
                            if (mListener != null)
                                mListener.onSucceedForShare(nameView.getText().toString());
                            dismiss();
                            break;
                    }
                }
            }
        });

        //點選取消
        Btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    //新增這台裝置功能
    private void addDevice(final String name) {
        // Shown first; the response and error callbacks below both dismiss it, so each request
        // path closes it.
        mDialogFragmentProgress.show(getChildFragmentManager(), "progress");

        Map<String, String> params = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject();

        // Maps the stored language index to the server code: 0 gives an empty string, 1 to 4 give
        // cn, en, nl and jp, and any other value keeps en.
        int languageType = AppPreference.getLanguageType();
        String language = "en";
        switch (languageType) {
            case 0:
                language = "";
                break;
            case 1:
                language = "cn";
                break;
            case 2:
                language = "en";
                break;
            case 3:
                language = "nl";
                break;
            case 4:
                language = "jp";
                break;
        }

        try {
            //設定裝置頭
            jsonObject.put("api", "devices");
            jsonObject.put("formaction", "devices_inherit");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            // A new random UUID on each call, so every add registers under a different id.
            jsonObject.put("device_id", UUID.randomUUID().toString());
            jsonObject.put("permission", "0");
            jsonObject.put("device_name", name);
            jsonObject.put("lang", language);
        } catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }

        // The whole JSON text is encrypted and sent as the single form field data.
        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        FormUrlEncodedJsonObjectRequest jsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                // Dismissed before any other check, so the spinner closes even when the response
                // is null or unrecognised.
                mDialogFragmentProgress.dismiss();

                if (response != null) {
                    // Success needs status "success" and code "0000"; code "0001" shows the server
                    // message, and any other code under a success status shows nothing.
                    if (response.optString("status").equals("success")) {
                        //成功
                        if (response.optString("code").equals("0000")) {
                            if (mListener != null)
                                mListener.onSuccessd(name);
                            dismiss();
                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-success status shows the server message, or "error" when it has
                        // none.
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int error, byte[] response) {
                // The error code and body are not inspected; the user sees a generic connection
                // notice and the dialog stays open.
                mDialogFragmentProgress.dismiss();
                Toast.makeText(Application.getInstance(), getString(R.string.dialog_device_name_connect_error), Toast.LENGTH_SHORT).show();
            }
        });

        mRestfulServiceProvider.execute(jsonObjectRequest, this);
    }

    //更新裝置功能
    private void updateDevice(final String name) {
        // Same request flow as addDevice, but with formaction devices_update, the stored device id
        // and a notice on success.
        mDialogFragmentProgress.show(getChildFragmentManager(), "progress");

        Map<String, String> params = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject();

        int languageType = AppPreference.getLanguageType();
        String language = "en";
        switch (languageType) {
            case 0:
                language = "";
                break;
            case 1:
                language = "cn";
                break;
            case 2:
                language = "en";
                break;
            case 3:
                language = "nl";
                break;
            case 4:
                language = "jp";
                break;
        }

        try {

            //設定裝置頭
            jsonObject.put("api", "devices");
            jsonObject.put("formaction", "devices_update");
            jsonObject.put("type", AppPreference.getLoginType());
            jsonObject.put("email", AppPreference.getMail());
            jsonObject.put("phone", AppPreference.getPhone());
            jsonObject.put("country_code", AppPreference.getCountryCode());
            jsonObject.put("openid", AppPreference.getOpenId());
            // The id is sent as its decimal text; it is 0 when the arguments lacked one.
            jsonObject.put("device_id", String.valueOf(mDeviceID));
            jsonObject.put("permission", "0");
            jsonObject.put("device_name", name);
            jsonObject.put("lang", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", CryptUtils.encrypt(jsonObject.toString()));

        FormUrlEncodedJsonObjectRequest jsonObjectRequest = new FormUrlEncodedJsonObjectRequest(IRestfulServiceProvider.AbstractBaseRequest.RequestMethod.POST, "http://203.0.113.10/api/", params, new IRestfulServiceProvider.AbstractBaseRequest.RequestResponseListener<JSONObject>() {
            @Override
            public void onRequestResponse(JSONObject response) {
                mDialogFragmentProgress.dismiss();

                if (response != null) {
                    if (response.optString("status").equals("success")) {
                        //成功
                        if (response.optString("code").equals("0000")) {
                            // Unlike add, a rename shows the server message, or "success" if it
                            // has none, before closing.
                            Toast.makeText(Application.getInstance(), response.optString("message", "success"), Toast.LENGTH_SHORT).show();
                            if (mListener != null)
                                mListener.onSuccessd(name);
                            dismiss();
                        } else if (response.optString("code").equals("0001")) {
                            Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Application.getInstance(), response.optString("message", "error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new IRestfulServiceProvider.AbstractBaseRequest.RequestErrorListener() {
            @Override
            public void onRequestError(int error, byte[] response) {
                mDialogFragmentProgress.dismiss();
                Toast.makeText(Application.getInstance(), getString(R.string.dialog_device_name_connect_error), Toast.LENGTH_SHORT).show();
            }
        });

        mRestfulServiceProvider.execute(jsonObjectRequest, this);
    }
}
