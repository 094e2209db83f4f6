/*
 * Stand-in for the chat SDK's error (the SDK, over Firebase, is not served here; this is a small
 * in-memory replacement).
 */
package co.chatsdk.core.error;

public class ChatSDKException extends Exception {

    public ChatSDKException(String message) {
        super(message);
    }
}
