/*
 * Shows when a device last reported and refreshes that text every three seconds while the fragment
 * lives. onCreateDialog posts a runnable that parses the shared device list from ListReference,
 * finds the device's row, formats its modifytime and reschedules itself; onDestroy removes it. The
 * row is looked up by device id, and the list position from the arguments is used when no row
 * matches.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.ListReference;
import com.prirotor.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentDeviceTime extends DialogFragment {
    private static final String TAG = "DFDeviceData";
    private static String ARG_POSITION = "position";
    private static String ARG_DEVICE_ID = "device_id";
    /**
     * Fallback row index, used only when no row carries mDeviceId.
     */
    private int position = 0;
    private long mDeviceId = 0;
    Calendar mNow = Calendar.getInstance();
    TextView mTimeTextView;

    public DialogFragmentDeviceTime() {
    }

    public static DialogFragmentDeviceTime newInstance(int position, long deviceid) {
        DialogFragmentDeviceTime fragment = new DialogFragmentDeviceTime();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putLong(ARG_DEVICE_ID, deviceid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION, 0);
            mDeviceId = getArguments().getLong(ARG_DEVICE_ID, 0);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_time);

        final View Btn_Accept = dialog.findViewById(R.id.button_accept);
        mTimeTextView = dialog.findViewById(R.id.device_time_content);


        Btn_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The first refresh runs on a later turn of the looper, after this method has found
        // mTimeTextView.
        getContent_Handler.post(getContent_Runnable);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the runnable keeps rescheduling itself and holding on to the fragment after
        // it is gone.
        getContent_Handler.removeCallbacks(getContent_Runnable);
    }

    private void getListTimeShow() {
        try {
            JSONArray jsonArray = new JSONArray(ListReference.getListData());
            JSONObject jsonObject = jsonArray.optJSONObject(position);
            // the list also holds rows the home list hides (deleted, left), so find the row by its device
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every row is checked and the last match wins, so duplicate device ids resolve to
                // the later row.
                if (jsonArray.optJSONObject(i).optLong("device_id") == mDeviceId) {
                    jsonObject = jsonArray.optJSONObject(i);
                }
            }
            // the device's last report is its readings' time
            String modifyTime = jsonObject.optJSONObject("device_air_data").optString("modifytime");
            // modifytime is read as milliseconds since the epoch and shown in the device's default
            // time zone.
            long millis = Long.parseLong(modifyTime);
            mNow.setTimeInMillis(millis);
            Date date = mNow.getTime();
            // A 24-hour clock with zero-padded fields and CJK unit characters between them.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分ss秒");

            String timeText = simpleDateFormat.format(date);
            mTimeTextView.setText(timeText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the runnable runs there and
     * updates the view.
     */
    final Handler getContent_Handler = new Handler();  //用來重複執行 getListTimeShow() 的 Handler 處理器
    /**
     * Milliseconds between refreshes.
     */
    final long UPDATE_TIME = 3000;
    final Runnable getContent_Runnable = new Runnable() {
        public void run() {
            getListTimeShow(); // 執行 data 更新
            // Rescheduled after each refresh, so runs are 3000 ms apart plus the time a refresh
            // takes.
            getContent_Handler.postDelayed(getContent_Runnable, UPDATE_TIME); // 設定再次執行延遲的間隔時間
        }
    };
}
