/*
 * Shows a title-less dialog of five action rows (share, rename, agree, time, delete). Which rows
 * are visible depends on a permission and a status passed through newInstance and read back in
 * onCreate. Every row shares one click listener that maps the tapped view to a fixed flag, hands
 * it to the listener set with setListener, and then dismisses the dialog.
 */
package com.prirotor.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prirotor.app.R;

import java.util.Calendar;

public class DialogFragmentLongClick extends DialogFragment {
    private final static String TAG = "DFLongClick";
    private static String ARG_DEVICE_PERMISSION = "permission";
    private long mPermission;
    private static String ARG_STATUS = "status";
    private int mStatus;


    /**
     * Both values start at 0 and are replaced in onCreate when arguments exist; a permission of 0
     * lands in the default branch, which shows share and hides agree.
     */
    public DialogFragmentLongClick (){
        this.mPermission = 0;
        this.mStatus = 0;
    }
    /**
     * The values travel in the arguments Bundle rather than only in fields, so onCreate can read
     * them back when the fragment is recreated.
     */
    public static DialogFragmentLongClick newInstance(long permission, int status) {
        Bundle args = new Bundle();
        args.putLong(ARG_DEVICE_PERMISSION, permission);
        args.putInt(ARG_STATUS, status);
        DialogFragmentLongClick fragment = new DialogFragmentLongClick();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Flags passed to onClicked are 0 share, 1 rename, 2 agree, 3 time and 4 delete.
     */
    public interface  DeviceLongClickListener{
        void onClicked(int flag);
    }

    // Not kept when the system recreates the dialog (after a rotation); a choice then only closes it.
    DeviceLongClickListener mListener;

    public void setListener(DeviceLongClickListener listener){
        this.mListener = listener;
    }
    public View mShareView;
    public View mRenameView;
    public View mDeleteView;
    public View mAgreeView ;
    public View mTimeView;
    TextView mTimeTextView;

    Calendar mNow = Calendar.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to 0, the same as the constructor defaults.
        if (getArguments() != null) {
            mStatus = getArguments().getInt(ARG_STATUS, 0);
            mPermission =  getArguments().getLong(ARG_DEVICE_PERMISSION,0);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_device_long_click);
        mTimeTextView = mDialog.findViewById(R.id.device_time_content);
        mShareView = mDialog.findViewById(R.id.dl_swipe_share);
        mRenameView = mDialog.findViewById(R.id.dl_swipe_rename);
        mAgreeView = mDialog.findViewById(R.id.swipe_agree);
        mTimeView = mDialog.findViewById(R.id.dl_swipe_timeshow);
        mDeleteView = mDialog.findViewById(R.id.swipe_delete);

        // One listener serves all five rows and tells them apart by view id.
        mShareView.setOnClickListener(onClickListener);
        mRenameView.setOnClickListener(onClickListener);
        mAgreeView.setOnClickListener(onClickListener);
        mTimeView.setOnClickListener(onClickListener);
        mDeleteView.setOnClickListener(onClickListener);

        // The long is cast to int, so only its low 32 bits pick the branch. The time and delete
        // rows are never touched here and keep the layout's visibility, and rename is shown in
        // every branch.
        switch ((int)mPermission){
            case 2:
                mShareView.setVisibility(View.GONE);
                mRenameView.setVisibility(View.VISIBLE);
                // Example: permission 2 with status 0 shows agree, status 5 hides it, and status 2
                // leaves it as the layout set it.
                switch (mStatus){
                    case 0:
                        mAgreeView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        break;
                    default:
                        mAgreeView.setVisibility(View.GONE);
                        break;
                }

                break;
            // Same as permission 2, except that status 2 hides agree too, because only status 0
            // shows it here.
            case 1:
                mShareView.setVisibility(View.GONE);
                mRenameView.setVisibility(View.VISIBLE);

                if(mStatus != 0)
                    mAgreeView.setVisibility(View.GONE);
                else
                    mAgreeView.setVisibility(View.VISIBLE);

                break;
            // Any other permission, 0 included, shows share and hides agree whatever the status.
            default:
                mShareView.setVisibility(View.VISIBLE);
                mRenameView.setVisibility(View.VISIBLE);
                mAgreeView.setVisibility(View.GONE);
                break;
        }

        return mDialog;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // An id outside the five cases does nothing and leaves the dialog open.
           switch (v.getId()){
                case R.id.dl_swipe_share:
                    // Each case reports first and then dismisses, so the listener runs before the
                    // dialog starts to close.
                    if (mListener != null) mListener.onClicked(0);
                    DialogFragmentLongClick.this.dismiss();
                    break;
               case R.id.dl_swipe_rename:
                   if (mListener != null) mListener.onClicked(1);
                   DialogFragmentLongClick.this.dismiss();
                   break;
               case R.id.swipe_agree:
                   if (mListener != null) mListener.onClicked(2);
                   DialogFragmentLongClick.this.dismiss();
                   break;
               case R.id.dl_swipe_timeshow:
                   if (mListener != null) mListener.onClicked(3);
                   DialogFragmentLongClick.this.dismiss();
                   break;
               case R.id.swipe_delete:
                   if (mListener != null) mListener.onClicked(4);
                   DialogFragmentLongClick.this.dismiss();
                   break;
               default:
                   break;
            }
        }
    };
}
