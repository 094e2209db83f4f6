/*
 * Stand-in for the chat SDK's send report (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement): the message being sent.
 */
package co.chatsdk.core.types;

import co.chatsdk.core.dao.Message;

public class MessageSendProgress {

    private final Message mMessage;

    public MessageSendProgress(Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }
}
