/*
 * Lets the user pick a 24-hour time in a dialog preset from a millisecond timestamp. The picker's
 * hour and minute are mirrored into two fields as they change. OK hands those fields to the
 * listener and dismisses, while the cancel button dismisses without reporting.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

import java.util.Calendar;

public class DialogFragmentTime extends DialogFragment {

    /**
     * Hour is 0–23 because the picker is in 24-hour view; minute is 0–59.
     */
    public interface  GuildListener{ void onSetTime(int hour, int minute); }

    private GuildListener mListener;

    public void setListener(GuildListener listener){
        this.mListener = listener;
    }
    private static String ARG_TIME = "message";

    /**
     * These hold what OK reports; they stay 0 until the preset or a picker change sets them.
     */
    int hour ;
    int now_minute;

    public static DialogFragmentTime newInstance(long time) {
        Bundle args = new Bundle();
        args.putLong(ARG_TIME, time);
        DialogFragmentTime fragment = new DialogFragmentTime();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two buttons close the dialog; back presses and outside taps do not.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_time);
        TimePicker timePicker = mDialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        if (getArguments() != null) {
            Calendar mcalendar = Calendar.getInstance();
            // The timestamp is read in the device's default time zone, so a time that is 14:05
            // locally presets hour 14 and minute 5.
            mcalendar.setTimeInMillis(getArguments().getLong(ARG_TIME));
            // setHour and getHour exist from API 23; older versions use the deprecated
            // setCurrentHour and getCurrentHour, which take and return Integer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                timePicker.setHour(mcalendar.get(Calendar.HOUR_OF_DAY));
                this.hour = timePicker.getHour();
            }
            else {
                timePicker.setCurrentHour(mcalendar.get(Calendar.HOUR_OF_DAY));
                this.hour = timePicker.getCurrentHour();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                timePicker.setMinute(mcalendar.get(Calendar.MINUTE));
                this.now_minute = timePicker.getMinute();
            }
            else {
                timePicker.setCurrentMinute(mcalendar.get(Calendar.MINUTE));
                this.now_minute  = timePicker.getCurrentMinute();
            }
        }

        // Updates the fields on every change so that OK reports what is on screen.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker picker, int pHour,
                                      int pMinute) {
                hour = pHour;
                now_minute = pMinute;
            }
        });


        Button mCancelButton = mDialog.findViewById(R.id.Button_no);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragmentTime.this.dismiss();
            }
        });
        Button mOK = mDialog.findViewById(R.id.Button_yes);
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dialog the system recreated (after a rotation) has no listener.
                if (mListener != null)
                    mListener.onSetTime(hour, now_minute);
                DialogFragmentTime.this.dismiss();


            }
        });

        return mDialog;
    }
}
