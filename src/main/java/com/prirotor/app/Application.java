package com.prirotor.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.prirotor.app.dependencies.IRestfulServiceProvider;
import com.prirotor.app.dependencies.restfulserviceprovider.RestfulServiceProvider;

import java.io.File;

/**
 * The app's Application: the context every screen uses for toasts, resources and preferences, and
 * the one request queue behind every server call.
 */
public class Application extends android.app.Application {

    private static Application mInstance;

    private IRestfulServiceProvider mRestfulServiceProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static Application getInstance() {
        return mInstance;
    }

    public static synchronized IRestfulServiceProvider getRestfulService() {
        if (mInstance.mRestfulServiceProvider == null) {
            // The queue Volley.newRequestQueue builds, made here so that Volley's fallback to the
            // legacy Apache client is never loaded.
            RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(new File(mInstance.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
            mInstance.mRestfulServiceProvider = new RestfulServiceProvider(requestQueue);
        }
        return mInstance.mRestfulServiceProvider;
    }
}
