/*
 * Shows the settings menu: five rows in the setup layout, each opening a sub-page. onCreateView
 * inflates the layout and attaches one shared click listener to every row. The listener maps the
 * clicked view's id to a navigation method on the parent activity, and the page title comes from a
 * string resource.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirotor.app.R;

public class OtherSetUpFragment extends BaseFragmentForOther {

    /**
     * One listener serves all rows by switching on the clicked view's id; an id not listed is
     * ignored.
     */
    View.OnClickListener mMyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_number:
                    mParentActivity.fragmentAccount();
                    break;
                case R.id.unit_setting:
                    mParentActivity.fragmentUnitSetting();
                    break;
                case R.id.sleeping_time:
                    mParentActivity.fragmentSleepingTime();
                    break;
                case R.id.setup_off_time:
                    mParentActivity.fragmentOffTime();
                    break;
                case R.id.setup_ultra_mode:
                    mParentActivity.fragmentUltraClear();
                    break;
            }
        }
    };

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_set_up);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_setup, null, false);

        // Each of these ids must exist in fragment_other_setup, because the listener is attached
        // below without a null check.
        View accountView = rootView.findViewById(R.id.account_number);
        View unitView = rootView.findViewById(R.id.unit_setting);
        View sleepingTime = rootView.findViewById(R.id.sleeping_time);
        View setupOffTime = rootView.findViewById(R.id.setup_off_time);
        View setupUltraMode = rootView.findViewById(R.id.setup_ultra_mode);

        accountView.setOnClickListener(mMyListener);
        unitView.setOnClickListener(mMyListener);
        sleepingTime.setOnClickListener(mMyListener);
        setupOffTime.setOnClickListener(mMyListener);
        setupUltraMode.setOnClickListener(mMyListener);

        return rootView;
    }
}
