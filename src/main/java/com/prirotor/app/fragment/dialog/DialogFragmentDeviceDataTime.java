/*
 * Shows an hour-and-minute picker seeded from a millisecond time and returns the edited time
 * through DeviceTimeListener. onCreate reads the time from the arguments, onCreateDialog loads it
 * into mNow and the picker, and the change callback keeps now_hours and now_minutes current.
 * Accept writes those two fields into mNow, so the date, seconds and milliseconds of the passed-in
 * time are kept. setListener must be called first, as Accept calls mListener directly.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

import java.util.Calendar;

public class DialogFragmentDeviceDataTime extends DialogFragment {
    private static final String TAG = "DFDeviceData";
    private static String ARG_DEVICE_TIME = "device_time";
    DeviceTimeListener mListener;
    private long mDeviceTime = 0;
    /**
     * Example: 23:59:45 accepted as 08:05 comes back as 08:05:45 on the same date.
     */
    Calendar mNow = Calendar.getInstance();
    int now_hours;
    int now_minutes;
    public DialogFragmentDeviceDataTime() {
        // Required empty public constructor
    }

    public interface DeviceTimeListener {
        void onSuccessd(long time);
    }

    public void setListener(DeviceTimeListener listener) {
        this.mListener = listener;
    }

    public static DialogFragmentDeviceDataTime newInstance(long devicetime) {
        DialogFragmentDeviceDataTime fragment = new DialogFragmentDeviceDataTime();
        Bundle args = new Bundle();
        args.putLong(ARG_DEVICE_TIME, devicetime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceTime = getArguments().getLong(ARG_DEVICE_TIME, 0);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_data_time);

        final View Btn_Accept = dialog.findViewById(R.id.button_accept);
        final View Btn_Cancel = dialog.findViewById(R.id.button_cancel);
        final TimePicker time_picker = dialog.findViewById(R.id.time_picker);

        //設置時間
        mNow.setTimeInMillis(mDeviceTime);

        //設置現在時間
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            time_picker.setHour(mNow.get(Calendar.HOUR_OF_DAY));
            // Read back from the picker so that Accept without any change returns the original
            // hour and minute.
            now_hours = time_picker.getHour();
        }else{
            time_picker.setCurrentHour(mNow.get(Calendar.HOUR_OF_DAY));
            now_hours = time_picker.getCurrentHour();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            time_picker.setMinute(mNow.get(Calendar.MINUTE));
            now_minutes = time_picker.getMinute();
        }else{
            time_picker.setCurrentMinute(mNow.get(Calendar.MINUTE));
            now_minutes = time_picker.getCurrentMinute();
        }

        // hourOfDay is 0 to 23 whether the picker shows a 12-hour or 24-hour clock.
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                now_hours = hourOfDay;
                now_minutes = minute;
            }
        });

        Btn_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HOUR_OF_DAY rather than HOUR, because the stored value is in 24-hour form.
                mNow.set(Calendar.HOUR_OF_DAY, now_hours);
                mNow.set(Calendar.MINUTE, now_minutes);

                mListener.onSuccessd(mNow.getTimeInMillis());
                dismiss();
            }
        });

        Btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
