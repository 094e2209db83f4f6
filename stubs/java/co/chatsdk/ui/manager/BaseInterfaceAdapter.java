/*
 * Stand-in for the chat SDK's screens (the SDK, over Firebase, is not served here; its chat
 * screen is not rebuilt): opening a chat starts an intent naming the thread.
 */
package co.chatsdk.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BaseInterfaceAdapter {

    public static final String ACTION_CHAT = "co.chatsdk.ui.CHAT";
    public static final String THREAD_ENTITY_ID = "thread_entity_id";

    // each screen is started with the context given to its call
    public BaseInterfaceAdapter(Context context) {
    }

    public void startChatActivityForID(Context context, String threadEntityID) {
        Intent intent = new Intent(ACTION_CHAT);
        intent.putExtra(THREAD_ENTITY_ID, threadEntityID);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
