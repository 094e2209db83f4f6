/*
 * Stand-in for the chat SDK's thread types (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement).
 */
package co.chatsdk.core.interfaces;

public interface ThreadType {

    int Private = 1;
    int Public = 2;
}
