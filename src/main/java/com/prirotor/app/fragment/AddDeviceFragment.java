/*
 * Shows the add-device screen with two theme-tinted add buttons, each of which passes a device
 * image and an index to the parent activity's fragmentStep.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;

public class AddDeviceFragment extends BaseFragment {
    ImageView mAddButton;
    ImageView mAdd2Button;
    ImageView mFlatView;
    ImageView mFatView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device, null, false);

        int addImageId;
        // Theme type 1 uses prirotor_add and every other value uses the _s variant. Both buttons
        // share the one chosen image.
        if (AppPreference.getAppThemeColorType() == 1) {
            addImageId = R.drawable.prirotor_add;
        } else {
            addImageId = R.drawable.prirotor_add_s;
        }

        mAddButton = view.findViewById(R.id.add_button);
        mAddButton.setImageResource(addImageId);
        mAdd2Button = view.findViewById(R.id.add_button2);
        mAdd2Button.setImageResource(addImageId);
        mFlatView = view.findViewById(R.id.add_flat);
        mFatView = view.findViewById(R.id.add_fat);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button selects the flat image with index 0, and the second selects the
                // fat image with index 1.
                mParentActivity.fragmentStep(R.drawable.app_flat,0);
            }
        });

        mAdd2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentStep(R.drawable.app_fat,1);
            }
        });
        return view;
    }


    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.add_device_title);
    }
}
