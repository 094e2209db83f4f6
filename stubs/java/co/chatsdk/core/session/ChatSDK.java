/*
 * Stand-in for the chat SDK's entry point (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement): the configuration, sign-in, threads and the SDK's own screens.
 * It works before initialize, on an in-memory store that every adapter shares.
 */
package co.chatsdk.core.session;

import co.chatsdk.core.error.ChatSDKException;
import co.chatsdk.firebase.FirebaseAuthenticationHandler;
import co.chatsdk.firebase.FirebaseNetworkAdapter;
import co.chatsdk.firebase.FirebaseThreadHandler;
import co.chatsdk.ui.manager.BaseInterfaceAdapter;

public class ChatSDK {

    private static Configuration sConfiguration = new Configuration.Builder(null).build();
    private static BaseInterfaceAdapter sInterfaceAdapter = new BaseInterfaceAdapter(null);

    public static void initialize(Configuration configuration, FirebaseNetworkAdapter networkAdapter, BaseInterfaceAdapter interfaceAdapter) throws ChatSDKException {
        sConfiguration = configuration;
        NetworkManager.shared().a = networkAdapter;
        sInterfaceAdapter = interfaceAdapter;
    }

    public static Configuration config() {
        return sConfiguration;
    }

    public static FirebaseAuthenticationHandler auth() {
        return NetworkManager.shared().a.auth;
    }

    public static FirebaseThreadHandler thread() {
        return NetworkManager.shared().a.thread;
    }

    public static BaseInterfaceAdapter ui() {
        return sInterfaceAdapter;
    }
}
