/*
 * Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm is not served here): a
 * plain broadcast receiver for push messages, which no push service delivers in this build.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
