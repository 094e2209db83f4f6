/*
 * Checks two separate chat components. The first starts LCIMVideoActivity with a video address in
 * its intent, after ShadowMediaPlayer is given the clip's duration and a create listener that
 * captures the player. It then drives the surface holder's callbacks twice and tears the activity
 * down, checking that the player stays started and ends in END. The second sends a location
 * message through BaseLocationMessageHandler on a public thread and checks its type, coordinates,
 * map image size and url, and that it becomes the thread's last message.
 */
package com.prirotor.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.activity.LCIMVideoActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;
import co.chatsdk.core.base.BaseLocationMessageHandler;
import co.chatsdk.core.dao.Message;
import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.session.NetworkManager;
import co.chatsdk.core.types.MessageSendProgress;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChatPiecesTest {

    @Test
    public void theVideoActivityPlaysTheGivenAddressOnItsSurface() {
        String url = "https://media.example/chat/clip.mp4";
        // Registers the address with ShadowMediaPlayer so the shadow player can prepare it;
        // MediaInfo takes the duration, 5000 ms, and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AtomicReference<MediaPlayer> created = new AtomicReference<>();
        // Captures the MediaPlayer the activity creates, so its shadow can be inspected below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.set(player));

        Intent intent = new Intent().putExtra(LCIMConstants.VIDEO_URL, url);
        ActivityController<LCIMVideoActivity> controller = Robolectric.buildActivity(LCIMVideoActivity.class, intent).setup();
        LCIMVideoActivity activity = controller.get();
        // Idling lets the posted preparation and start run before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf(created.get());
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // the host makes the surface, takes it away when the screen is left and makes it again
        // when the user comes back
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The fake holder keeps the callbacks the activity registered, and calling them by hand
        // plays the part of the system creating and destroying the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (int visit = 0; visit < 2; visit++) {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
        // Running the lifecycle down to destroy must release the player, and END is the state a
        // released MediaPlayer is in.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aLocationMessageCarriesThePlaceAndItsMapImageAndIsSentOnTheThread() {
        // The thread is created through the shared network manager and blocked on, so it exists
        // before the message is sent.
        Thread thread = NetworkManager.shared().a.publicThread.createPublicThreadWithName("0944000001").blockingGet();
        LatLng place = new LatLng(25.0330, 121.5654);

        // toList gathers every progress event the send emits, and blockingGet waits until the send
        // completes.
        List<MessageSendProgress> progress = new BaseLocationMessageHandler()
                .sendMessageWithLocation("", place, thread).toList().blockingGet();

        Message message = progress.get(0).getMessage();
        assertEquals(1, message.getType());
        assertEquals(121.5654, (double) message.valueForKey("longitude"), 0);
        assertEquals(25.0330, (double) message.valueForKey("latitude"), 0);
        // The map image is requested at 600 by 600, which also appears in its url as "600x600".
        assertEquals(600, message.valueForKey("image-width"));
        assertEquals(600, message.valueForKey("image-height"));
        String image = (String) message.valueForKey("image-url");
        // The coordinates appear as the doubles print, latitude first, so 25.0330 shows as
        // "25.033".
        assertTrue(image, image.contains("25.033,121.5654") && image.contains("600x600"));
        // The thumbnail reuses the image url.
        assertEquals(image, message.valueForKey("thumbnail-url"));
        assertSame(message, thread.getLastMessage());
        // The first and last progress events carry the same message object.
        assertSame(message, progress.get(progress.size() - 1).getMessage());
    }
}
