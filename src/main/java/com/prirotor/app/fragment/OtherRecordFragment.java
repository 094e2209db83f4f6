/*
 * Shows two entries, environment record and device record, each opening its own page through the
 * parent activity. Both views share mMyListener, which chooses the parent method by the id of the
 * tapped view.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirotor.app.R;

public class OtherRecordFragment extends BaseFragmentForOther {

    /**
     * Bound in onCreateView; each is registered with the shared mMyListener.
     */
    TextView mEnvironmentView, mDeviceRecord;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_record);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_record, null, false);

         mEnvironmentView = view.findViewById(R.id.environment_record);
         mEnvironmentView.setOnClickListener(mMyListener);

         mDeviceRecord = view.findViewById(R.id.device_record);
         mDeviceRecord.setOnClickListener(mMyListener);

        return view;
    }


    /**
     * Created along with the fragment, so it already exists when onCreateView registers it. Taps
     * from any view id other than the two cases do nothing.
     */
    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatches on the view id: device_record opens fragmentDeviceRecord and
            // environment_record opens fragmentEnvironment.
            switch (v.getId()) {

                case R.id.device_record:
                    OtherRecordFragment.this.mParentActivity.fragmentDeviceRecord();
                    break;

                case R.id.environment_record:
                    OtherRecordFragment.this.mParentActivity.fragmentEnvironment();
                    break;

            }
        }
    };
}
