/*
 * Stand-in for the chat SDK's thread handler base (the SDK, over Firebase, is not served here;
 * this is a small in-memory replacement): it makes new messages from the current user.
 */
package co.chatsdk.core.base;

import co.chatsdk.core.dao.Message;
import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.session.ChatSDK;

import java.util.UUID;

public abstract class AbstractThreadHandler {

    /**
     * A message of the given type on the thread, from the current user; it is added to the
     * thread when it is sent.
     */
    public static Message newMessage(int type, Thread thread) {
        return new Message(UUID.randomUUID().toString(), type, thread, ChatSDK.auth().currentUserID());
    }
}
