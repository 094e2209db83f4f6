/*
 * Sends a location as a chat message. On subscription it builds a message for the thread and
 * stores the coordinates and a square map image URL in its values. It emits one progress event for
 * that message, then forwards the thread handler's send progress into the same emitter. The work
 * runs on the single-thread scheduler.
 */
package co.chatsdk.core.base;

import co.chatsdk.core.dao.Message;
import co.chatsdk.core.handlers.LocationMessageHandler;
import co.chatsdk.core.rx.ObservableConnector;
import co.chatsdk.core.session.ChatSDK;
import co.chatsdk.core.types.MessageSendProgress;
import co.chatsdk.core.utils.GoogleUtils;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class BaseLocationMessageHandler implements LocationMessageHandler {
    @Override
    public Observable<MessageSendProgress> sendMessageWithLocation(final String path, final LatLng latLng, final co.chatsdk.core.dao.Thread thread) {
        return Observable.create((ObservableOnSubscribe<MessageSendProgress>) e -> {
            // Message type 1: location
            Message message = AbstractThreadHandler.newMessage(1,  thread);

            // The one value serves as both width and height, so a size of 600 asks for a 600 by
            // 600 map image.
            int size = ChatSDK.config().imageMaxThumbnailDimension;

            String encodedURL = GoogleUtils.getMapImageURL(latLng, size, size);

            message.setValueForKey(latLng.longitude, "longitude");
            message.setValueForKey(latLng.latitude, "latitude");

            message.setValueForKey(size, "image-width");
            message.setValueForKey(size, "image-height");
            message.setValueForKey(encodedURL, "image-url");

            // The same map URL serves as both the full image and the thumbnail.
            message.setValueForKey(encodedURL, "thumbnail-url");

            e.onNext(new MessageSendProgress(message));

            new ObservableConnector<MessageSendProgress>().connect(ChatSDK.thread().sendMessage(message), e);

        }).subscribeOn(Schedulers.single());
    }

}
