/*
 * Stand-in for the chat SDK's Firebase file-storage module (the SDK, over Firebase, is not served
 * here; this is a small in-memory replacement). Nothing of this app uploads files through it, so
 * activating it only marks it active.
 */
package co.chatsdk.firebase.file_storage;

public class FirebaseFileStorageModule {

    private static boolean sActive;

    public static void activate() {
        sActive = true;
    }

    public static boolean isActive() {
        return sActive;
    }
}
