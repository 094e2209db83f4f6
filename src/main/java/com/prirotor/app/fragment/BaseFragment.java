/*
 * Serves as the base for fragments hosted by InteractiveActivity. It stores the host when
 * attached, sets the action bar title from the subclass's onCreatePageTitle once the activity is
 * created, and offers a toast helper that keeps at most one of its own toasts on screen.
 */
package com.prirotor.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirotor.app.activities.InteractiveActivity;

public abstract class BaseFragment extends Fragment{

    protected InteractiveActivity mParentActivity;
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // A host of any other type fails here, and the exception is rethrown with the host's
            // class name in the message.
            mParentActivity = (InteractiveActivity) activity;
        }  catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + InteractiveActivity.class.getName());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mParentActivity.setActionbarTitle(onCreatePageTitle());
    }

    protected abstract String onCreatePageTitle();

    public void showToast(String string) {
        // Cancelling the previous toast makes a new message replace the old one instead of queuing
        // behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
