/*
 * Stand-in for the chat SDK's Firebase thread handler (the SDK, over Firebase, is not served here;
 * this is a small in-memory replacement): the threads held in memory, and sending a message on one.
 */
package co.chatsdk.firebase;

import co.chatsdk.core.base.AbstractThreadHandler;
import co.chatsdk.core.dao.Message;
import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.types.MessageSendProgress;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseThreadHandler extends AbstractThreadHandler {

    // every thread, shared by every adapter as the service's own store would be
    private static final List<Thread> sThreads = new CopyOnWriteArrayList<>();

    static void addThread(Thread thread) {
        sThreads.add(thread);
    }

    /**
     * A new list of the threads of the given type, in the order they were made.
     */
    public List<Thread> getThreads(int type) {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : sThreads) {
            if (thread.getType() == type) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /**
     * Dates the message and adds it to its thread, then reports it sent.
     */
    public Observable<MessageSendProgress> sendMessage(final Message message) {
        return Observable.create(new ObservableOnSubscribe<MessageSendProgress>() {
            @Override
            public void subscribe(ObservableEmitter<MessageSendProgress> emitter) {
                message.setDate(new Date());
                message.getThread().addMessage(message);
                emitter.onNext(new MessageSendProgress(message));
                emitter.onComplete();
            }
        });
    }
}
