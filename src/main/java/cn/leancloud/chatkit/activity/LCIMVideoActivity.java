/*
 * Plays a video full screen on a SurfaceView, taking its URL from the intent's
 * LCIMConstants.VIDEO_URL extra. onCreate builds and prepares the MediaPlayer and registers the
 * listeners. The surface callbacks attach the player to the surface when it is created and detach
 * it when it is destroyed. onDestroy releases the player. The mp field is shared by all of these
 * callbacks.
 */
package cn.leancloud.chatkit.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.utils.LCIMConstants;

import java.io.IOException;

public class LCIMVideoActivity extends AppCompatActivity {
  SurfaceView surfaceView;
  SurfaceHolder surfaceHolder;
  MediaPlayer mp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lcim_chat_video_brower_layout);
    surfaceView = findViewById(R.id.surfaceView);
    surfaceHolder = surfaceView.getHolder();
    // From API 11 the platform sets this type automatically and ignores the call.
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    mp = new MediaPlayer();
    String url = getIntent().getStringExtra(LCIMConstants.VIDEO_URL);
    try {
      mp.setDataSource(url);
      // prepare() blocks until the player is ready. An IOException is only printed, and setup goes
      // on.
      mp.prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }
    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
      }
    });
    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells the player that the info event was not handled here.
        return false;
      }
    });

    surfaceHolder.addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("video", "surfaceCreated");
        // Uses the activity's holder field, which is the same holder this callback receives.
        mp.setDisplay(LCIMVideoActivity.this.surfaceHolder);
      }

      @Override
      public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("video", "surfaceChanged");
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("video", "surfaceDestroyed");
        // The surface goes whenever the screen is left; the player stays for the surface that
        // comes back, and is released with the activity.
        if (mp != null) {
        mp.setDisplay(null);}
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A released player cannot be used again, although mp still refers to it.
    mp.release();
  }
}
