/*
 * Stand-in for the chat SDK's Firebase public-thread handler (the SDK, over Firebase, is not
 * served here; this is a small in-memory replacement): it makes public threads.
 */
package co.chatsdk.firebase;

import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.interfaces.ThreadType;

import io.reactivex.Single;

import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebasePublicThreadHandler {

    public Single<Thread> createPublicThreadWithName(final String name) {
        return Single.fromCallable(new Callable<Thread>() {
            @Override
            public Thread call() {
                Thread thread = new Thread(UUID.randomUUID().toString(), name, ThreadType.Public);
                FirebaseThreadHandler.addThread(thread);
                return thread;
            }
        });
    }
}
