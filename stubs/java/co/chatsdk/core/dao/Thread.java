/*
 * Stand-in for the chat SDK's thread (a chat room; the SDK, over Firebase, is not served here;
 * this is a small in-memory replacement): its name, type and the messages sent on it.
 */
package co.chatsdk.core.dao;

import co.chatsdk.core.session.ChatSDK;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Thread {

    private final String mEntityID;
    private final String mName;
    private final int mType;
    private final List<Message> mMessages = new CopyOnWriteArrayList<>();

    public Thread(String entityID, String name, int type) {
        mEntityID = entityID;
        mName = name;
        mType = type;
    }

    public String getEntityID() {
        return mEntityID;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public void addMessage(Message message) {
        mMessages.add(message);
    }

    public Message getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public Date getLastMessageAddedDate() {
        Message last = getLastMessage();
        return last == null ? null : last.getDate();
    }

    /**
     * The messages others sent after the current user's last message on this thread.
     */
    public int getUnreadMessagesCount() {
        String userID = ChatSDK.auth().currentUserID();
        int count = 0;
        for (Message message : mMessages) {
            if (userID != null && userID.equals(message.getSenderID())) {
                count = 0;
            } else {
                count++;
            }
        }
        return count;
    }
}
