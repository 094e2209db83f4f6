/*
 * Shows an introductory step screen whose only control is a next button. The button hands the
 * device picture id and device type to the parent activity's fragmentDetect. Both values travel
 * through the fragment arguments: newInstance stores them and onCreate reads them back, so they
 * survive fragment recreation. The parent activity's title bar is hidden while this screen is
 * resumed and shown again when it pauses.
 */
package com.prirotor.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;

public class StepFragment extends BaseFragment {

    private static String DEVICE_PIC_ID = "device_pic_id";
    private static String DEVICE_TYPE = "device_type";

    /**
     * These stay -1 and 0 only if the fragment was created without arguments; newInstance always
     * sets both.
     */
    private int devicePicId = -1;
    private int deviceType = 0;

    public static StepFragment newInstance(int devicePicId, int deviceType) {
        StepFragment stepFragment = new StepFragment();
        Bundle args = new Bundle();
        args.putInt(DEVICE_PIC_ID, devicePicId);
        args.putInt(DEVICE_TYPE, deviceType);
        stepFragment.setArguments(args);
        return stepFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            devicePicId = getArguments().getInt(DEVICE_PIC_ID);
            deviceType = getArguments().getInt(DEVICE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step, null, false);
        TextView mNext = view.findViewById(R.id.step_next);
        // Get the icon image from drawable
        int theme = AppPreference.getAppThemeColorType() == 1 ?
                R.drawable.prirotor_demo_icon : R.drawable.prirotor_demo_icon_s;
        Drawable image = ContextCompat.getDrawable(requireContext(), theme);
        if (image != null) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon gets
            // a fixed 30 by 30 pixel box. Stored theme value 1 picks the first icon; any other
            // value picks the _s icon.
            image.setBounds(0, 0, 30, 30);
            mNext.setCompoundDrawables(image, null, null, null);
        }
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the values restored in onCreate from the arguments, so a recreated fragment
                // still passes the right device.
                mParentActivity.fragmentDetect(devicePicId, deviceType);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mParentActivity.titleHide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // show action bar when leave fragment
        mParentActivity.titleShow();
    }

    @Override
    protected String onCreatePageTitle() {
        // No title text is supplied; the title bar is hidden while this page is resumed anyway.
        return null;
    }

}
