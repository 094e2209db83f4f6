/*
 * Title, message and button text travel in the arguments that newInstance sets, so the fragment
 * system restores them when it recreates the fragment. The listener is held only in a field, so
 * after recreation there is none until setListener is called again, and the button then just
 * closes the dialog.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

/**
 * A dialog with a title, a message and one button. The button reports onYes to the listener and
 * closes the dialog; the dialog cannot be cancelled otherwise.
 */
public class DialogFragmentYes extends DialogFragment {

    public interface GuildListener { void onYes(); }

    private GuildListener mListener;

    public void setListener(GuildListener listener) {
        this.mListener = listener;
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";

    public static DialogFragmentYes newInstance(String title, String message, String button) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, button);
        DialogFragmentYes fragment = new DialogFragmentYes();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside the dialog do not close it, so the button is the only
        // way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog mDialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, because Android rejects
        // requestFeature once content has been added.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_fragment_yes);

        TextView mTitle = mDialog.findViewById(R.id.dialog_yes_title);
        TextView mMessage = mDialog.findViewById(R.id.dialog_yes_message);
        Button mYes = mDialog.findViewById(R.id.dialog_yes_button);
        Bundle args = getArguments();
        // Without arguments, for example when the fragment was made with the plain constructor,
        // the views keep the text from the layout.
        if (args != null) {
            mTitle.setText(args.getString(ARG_TITLE));
            mMessage.setText(args.getString(ARG_MESSAGE));
            mYes.setText(args.getString(ARG_BUTTON));
        }

        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onYes();
                }
                // Dismissal comes after onYes, so the listener runs while the fragment is still
                // attached.
                DialogFragmentYes.this.dismiss();
            }
        });

        return mDialog;
    }
}
