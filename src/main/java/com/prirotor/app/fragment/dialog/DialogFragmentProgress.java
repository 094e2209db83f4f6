/*
 * Shows an indeterminate spinner dialog with the message given to newInstance, or a stock string
 * when none was given. The user cannot cancel it, so the caller has to dismiss it.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

public class DialogFragmentProgress extends DialogFragment {


    private static String ARG_MESSAGE = "message";


    public static DialogFragmentProgress newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        DialogFragmentProgress fragment = new DialogFragmentProgress();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps will not close the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() passes the fragment's style theme on to the dialog.
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        String message = null;
        if (getArguments() != null) {
             message = getArguments().getString(ARG_MESSAGE);
        }
        // Covers both a null message, as when the key is absent, and an empty one.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.progress_process);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
