package com.prirotor.app;

import com.android.volley.RequestQueue;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;

import standin.CloudServer;
import standin.CloudState;

/**
 * The host's part in a run of the app: the stand-ins up, an account signed in, the sounds known to
 * the media player.
 */
public class AppRun {

    public static final String PHONE = "912345678";

    /** Lets MediaPlayer.create play each of the app's raw sounds, as a phone would. */
    public static void registerSounds() {
        for (Field field : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Application.getInstance().getPackageName() + "/" + field.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(300, 0));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The cloud stand-in, with the sounds registered too. */
    public static CloudServer startCloud() throws IOException {
        registerSounds();
        return CloudServer.start();
    }

    /** An account at the cloud stand-in that signed in on this phone by its number. */
    public static CloudState.Account signIn(CloudServer cloud) {
        CloudState.Account account = cloud.state.addAccount(CloudState.TYPE_PHONE, PHONE);
        account.countryCode = "886";
        AppPreference.setLoginType(CloudState.TYPE_PHONE);
        AppPreference.setPhone(PHONE);
        AppPreference.setCountryCode(account.countryCode);
        AppPreference.setMemberId(account.memberId);
        AppPreference.setIsLogin(true);
        return account;
    }

    /**
     * Stops the cloud stand-in once the app has no request left: each is cancelled, and those
     * already on the wire come back first, so that no answer reaches the next run.
     */
    public static void stopCloud(CloudServer cloud) {
        RequestQueue queue = ReflectionHelpers.getField(Application.getRestfulService(), "mRequestQueue");
        // cancelled on each turn, so that what the app's handlers ask for meanwhile goes too
        Await.until(() -> {
            queue.cancelAll(request -> true);
            return answered();
        });
        cloud.stop();
    }

    /** Whether every request the app has made is done, its answer handled on the main thread. */
    public static boolean answered() {
        RequestQueue queue = ReflectionHelpers.getField(Application.getRestfulService(), "mRequestQueue");
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        synchronized (current) {
            return current.isEmpty();
        }
    }
}
