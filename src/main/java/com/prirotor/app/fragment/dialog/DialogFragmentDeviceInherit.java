/*
 * A yes/no confirmation dialog: Cancel reports false and Accept reports true through
 * DeviceInheritListener, and each then closes the dialog. The caller must call setListener before
 * either button is tapped, since both handlers call mListener directly.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.Application;
import com.prirotor.app.R;
import com.prirotor.app.dependencies.IRestfulServiceProvider;

public class DialogFragmentDeviceInherit extends DialogFragment {
    private static final String TAG = "DFDeviceInherit";

    /**
     * Not kept in the arguments, so it is lost when the system recreates the fragment.
     */
    DeviceInheritListener mListener;
    private IRestfulServiceProvider mRestfulServiceProvider;

    public DialogFragmentDeviceInherit() {
        // Required empty public constructor
    }

    public interface DeviceInheritListener {
        void onClick(boolean success);
    }

    public void setListener(DeviceInheritListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestfulServiceProvider = Application.getRestfulService();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_inherit);

        final View buttonAccept = dialog.findViewById(R.id.button_accept);
        final View buttonCancel = dialog.findViewById(R.id.button_cancel);

        //取消
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is delivered before dismiss is requested, so the listener runs while
                // the dialog is still showing.
                mListener.onClick(false);
                dismiss();
            }
        });

        //確定
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(true);
                dismiss();
            }
        });

        return dialog;
    }
}
