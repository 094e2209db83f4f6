/*
 * Shows the installed app's version name and lets the user check the store for a newer one.
 * Tapping the check-update text runs CheckUpdate, and compareVersions compares its result with the
 * installed version. If the installed version is older, a dialog offers to open this package's
 * store page; otherwise a dialog with only a confirm button is shown. Tapping the id text hands
 * over to mParentActivity.fragmentId.
 */
package com.prirotor.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirotor.app.R;
import com.prirotor.app.asynctask.GetStoreVersion;

public class OtherAboutFragment extends BaseFragmentForOther {

    private static final String TAG = OtherAboutFragment.class.getSimpleName();

    /**
     * Set in onCreateView from the package info, and read later by CheckUpdate for the comparison.
     */
    private String versionName;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_about);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_about, container, false);
        TextView aboutVersion = v.findViewById(R.id.about_version);
        TextView aboutCheckUpdate = v.findViewById(R.id.about_check_update);
        TextView aboutId = v.findViewById(R.id.about_id);

        try {
            // Reads the versionName of this app's own package; on NameNotFoundException the field
            // stays unset and only the stack trace is printed.
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutVersion.setText(versionName);


        aboutCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckUpdate().execute();
            }
        });

        aboutId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentActivity.fragmentId();
            }
        });

        return v;
    }

    /**
     * Handles the store version string that GetStoreVersion delivers to onPostExecute.
     */
    private class CheckUpdate extends GetStoreVersion {

        @Override
        protected void onPostExecute(String latestVersion) {
            super.onPostExecute(latestVersion);
            if (latestVersion == null) {
                // the store's page could not be read
                return;
            }
            // Only a strictly newer store version offers the update. For installed 1.2 and store
            // 1.10, the second parts compare as 2 < 10, which gives -1 and the update dialog.
            if (compareVersions(versionName, latestVersion) < 0) {
                new AlertDialog
                        .Builder(getContext())
                        .setTitle(getString(R.string.other_about_update_check_title))
                        .setMessage(getString(R.string.other_about_update_check_message1) + latestVersion + getString(R.string.other_about_update_check_message2))
                        .setPositiveButton(getString(R.string.action_updata), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent goStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                                startActivity(goStore);
                            }
                        })
                        .setNegativeButton(getString(R.string.action_cancel), null)
                        .show();
            } else {
                // Equal versions, and an installed version newer than the store's, end up here.
                new AlertDialog
                        .Builder(getContext())
                        .setTitle(getString(R.string.other_about_update_check_title))
                        .setMessage(getString(R.string.other_about_update_check_message3))
                        .setPositiveButton(getString(R.string.action_confirm), null)
                        .show();
            }
        }
    }

    // Compares dotted versions part by part as numbers, a missing part counting as 0
    private static int compareVersions(String version, String other) {
        // Splits on literal dots, and each part must be a whole number, since Integer.parseInt
        // throws on anything else. The sign of the first differing part decides the result, so
        // comparing 1.2 with 1.2.0 returns 0.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int order = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}
