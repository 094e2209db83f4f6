/*
 * Mirrors BaseFragment for fragments hosted by InteractiveActivityForOther. It stores the host
 * when attached, sets the action bar title from onCreatePageTitle after the activity is created,
 * and shows toasts so that a new one cancels the one this fragment showed before.
 */
package com.prirotor.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirotor.app.activities.InteractiveActivityForOther;

public abstract class BaseFragmentForOther extends Fragment{

    protected InteractiveActivityForOther mParentActivity;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // Attaching to any other activity type throws a ClassCastException that names the host
            // class.
            mParentActivity = (InteractiveActivityForOther) activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + InteractiveActivityForOther.class.getName());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mParentActivity.setActionbarTitle(onCreatePageTitle());
    }

    protected abstract String onCreatePageTitle();

    public void showToast(String string) {
        // Only the latest toast from this fragment stays visible.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
