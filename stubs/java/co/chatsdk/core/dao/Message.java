/*
 * Stand-in for the chat SDK's message (the SDK, over Firebase, is not served here; this is a small
 * in-memory replacement): its type, thread, sender, send date and its values by key ("text" holds
 * a text message's text).
 */
package co.chatsdk.core.dao;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Message {

    private final String mEntityID;
    private final int mType;
    private final Thread mThread;
    private final String mSenderID;
    private final Map<String, Object> mValues = Collections.synchronizedMap(new HashMap<String, Object>());
    private volatile Date mDate;

    public Message(String entityID, int type, Thread thread, String senderID) {
        mEntityID = entityID;
        mType = type;
        mThread = thread;
        mSenderID = senderID;
    }

    public String getEntityID() {
        return mEntityID;
    }

    public int getType() {
        return mType;
    }

    public Thread getThread() {
        return mThread;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setValueForKey(Object value, String key) {
        mValues.put(key, value);
    }

    public Object valueForKey(String key) {
        return mValues.get(key);
    }

    /**
     * The text of a text message; "" for other messages (a location or an image).
     */
    public String getText() {
        Object text = mValues.get("text");
        return text == null ? "" : text.toString();
    }
}
