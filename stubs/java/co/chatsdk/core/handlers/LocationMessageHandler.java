/*
 * Stand-in for the chat SDK's location-message handler type (the SDK, over Firebase, is not served
 * here; this is a small in-memory replacement).
 */
package co.chatsdk.core.handlers;

import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.types.MessageSendProgress;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;

public interface LocationMessageHandler {

    Observable<MessageSendProgress> sendMessageWithLocation(String path, LatLng latLng, Thread thread);
}
