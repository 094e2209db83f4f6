/*
 * Shows a date picker seeded from a millisecond time and returns the edited time to the caller
 * through DeviceTimeListener. newInstance stores the time in the fragment arguments, onCreate
 * reads it back, and onCreateDialog loads it into mNow and the picker. The picker's change
 * callback records year, month and day in fields, and Accept copies them into mNow only when a
 * change happened, so the time of day passes through untouched. setListener has to be called
 * before Accept is tapped, because the accept handler calls mListener directly.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

import java.util.Calendar;

public class DialogFragmentDeviceDataDate extends DialogFragment {
    private static final String TAG = "DFDeviceDataDate";
    private static String ARG_DEVICE_TIME= "device_time";
    /**
     * Set only through setListener and not stored in the arguments, so it is not restored when the
     * system recreates the fragment.
     */
    DeviceTimeListener mListener;
    /**
     * Stays 0 when no argument was given, which seeds the picker with the epoch in the device's
     * time zone.
     */
    private long mDeviceTime = 0;
    /**
     * Holds the time being edited; only its date fields change. Example: 14:30 on 3 May changed to
     * 10 June comes back as 10 June 14:30 with the same seconds.
     */
    Calendar mNow = Calendar.getInstance();
    int now_year;
    int now_month;
    int now_day;
    /**
     * Marks that now_year, now_month and now_day hold a picked date; until then they are 0 and are
     * not applied.
     */
    boolean isClicked = false;

    public DialogFragmentDeviceDataDate() {
        // Required empty public constructor
    }

    public interface DeviceTimeListener {
        void onSuccessd(long time);
    }

    public void setListener(DeviceTimeListener listener) {
        this.mListener = listener;
    }

    public static DialogFragmentDeviceDataDate newInstance(long devicetime) {
        DialogFragmentDeviceDataDate fragment = new DialogFragmentDeviceDataDate();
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
        dialog.setContentView(R.layout.dialog_device_data_date);

        final View Btn_Accept = dialog.findViewById(R.id.button_accept);
        final View Btn_Cancel = dialog.findViewById(R.id.button_cancel);
        final DatePicker startPicker = dialog.findViewById(R.id.datepicker);

        //設置時間
        mNow.setTimeInMillis(mDeviceTime);

        //設置現在時間
        startPicker.init(mNow.get(Calendar.YEAR), mNow.get(Calendar.MONTH), mNow.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            // The month arrives zero-based, the same as Calendar.MONTH, so it is stored without
            // adjustment.
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                now_year = year;
                now_month = month;
                now_day = day;
                isClicked = true;
            }

        });

        Btn_Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no change in the picker, mNow still holds the time that was passed in, so
                // that time is returned.
                if(isClicked) {
                    mNow.set(Calendar.YEAR, now_year);
                    mNow.set(Calendar.MONTH, now_month);
                    mNow.set(Calendar.DAY_OF_MONTH, now_day);
                }
                isClicked = false;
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
