/*
 * Builds the menu page of the "other" section. It inflates one layout, finds seven tappable rows
 * and binds each one to a navigation call on the host activity it inherits from
 * BaseFragmentForOther. The knowledge row first checks the stored language type and shows a short
 * toast instead of navigating when that type is not 0. A public static flag records whether the
 * page is between onResume and onPause.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prirotor.app.AppPreference;
import com.prirotor.app.Application;
import com.prirotor.app.R;

public class OtherFragment extends BaseFragmentForOther {
    /**
     * True only while a fragment of this class is resumed. Being static, it is shared by every
     * instance, so the last instance to resume or pause decides its value.
     */
    public static boolean isOpen = false;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root view gets no layout parameters from a
        // parent here; the host attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_other, null, false);
        View knowledge = v.findViewById(R.id.knowledge);
        View service = v.findViewById(R.id.service);
        View service2 = v.findViewById(R.id.service2);
        View record = v.findViewById(R.id.record);
        View setUp = v.findViewById(R.id.set_up);
        View law = v.findViewById(R.id.law);
        View version = v.findViewById(R.id.version);

        knowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only language type 0 opens the knowledge page; any other value shows the
                // maintain message. The toast uses the application context, not this fragment's
                // context.
                if (AppPreference.getLanguageType() == 0) {
                    mParentActivity.fragmentKnowledge();
                } else {
                    Toast.makeText(Application.getInstance(), getString(R.string.maintain), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The remaining rows forward straight to the host activity with no checks.
        service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentService2();
            }
        });
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentService();
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentRecord();
            }
        });
        setUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentSetUp();
            }
        });
        law.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentLaw();
            }
        });
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentAbout();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOpen = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isOpen = false;
    }
}
