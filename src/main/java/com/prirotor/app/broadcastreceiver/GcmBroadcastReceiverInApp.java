/*
 * Overrides onReceive with an empty body and never calls GcmReceiver's own handling, so every
 * delivered intent stops here.
 */
package com.prirotor.app.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

/**
 * in-app廣播接收器
 * */
public class GcmBroadcastReceiverInApp extends GcmReceiver{

    private static final String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
