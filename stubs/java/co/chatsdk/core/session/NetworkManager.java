/*
 * Stand-in for the chat SDK's network manager (the SDK, over Firebase, is not served here; this is
 * a small in-memory replacement): it holds the network adapter in use.
 */
package co.chatsdk.core.session;

import co.chatsdk.firebase.FirebaseNetworkAdapter;

public class NetworkManager {

    private static final NetworkManager sInstance = new NetworkManager();

    public FirebaseNetworkAdapter a = new FirebaseNetworkAdapter();

    public static NetworkManager shared() {
        return sInstance;
    }
}
