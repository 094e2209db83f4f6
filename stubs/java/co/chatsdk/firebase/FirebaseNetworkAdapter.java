/*
 * Stand-in for the chat SDK's Firebase network adapter (the SDK, over Firebase, is not served
 * here; this is a small in-memory replacement): its sign-in, thread and public-thread handlers.
 */
package co.chatsdk.firebase;

public class FirebaseNetworkAdapter {

    public final FirebaseAuthenticationHandler auth = new FirebaseAuthenticationHandler();
    public final FirebaseThreadHandler thread = new FirebaseThreadHandler();
    public final FirebasePublicThreadHandler publicThread = new FirebasePublicThreadHandler();
}
