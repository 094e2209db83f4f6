/*
 * Stand-in for the chat SDK's Rx helper (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement): it passes everything an observable emits on to an emitter.
 */
package co.chatsdk.core.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ObservableConnector<T> {

    public void connect(Observable<T> observable, final ObservableEmitter<T> emitter) {
        observable.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                emitter.setDisposable(d);
            }

            @Override
            public void onNext(T t) {
                emitter.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                emitter.onError(e);
            }

            @Override
            public void onComplete() {
                emitter.onComplete();
            }
        });
    }
}
