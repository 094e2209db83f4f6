/*
 * Launches the app as its manifest declares and reports the first screen past the splash. start
 * brings up the cloud server through AppRun, builds the launcher activity with open, then steps
 * the main looper until that activity starts another, which open builds in turn. The new screen's
 * shown texts, gathered by collectTexts, are printed and its window is drawn to a PNG. The server
 * is stopped in finally even if a step throws.
 */
package com.prirotor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.CloudServer;

/**
 * Starts the app as a phone would, under Robolectric: the stand-ins up, the launcher activity
 * the manifest names, the splash run out. Prints the screen it reaches and draws it to
 * target/start.png. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer cloud = AppRun.startCloud();
        try {
            Intent launch = Application.getInstance().getPackageManager()
                    .getLaunchIntentForPackage(Application.getInstance().getPackageName());
            Activity screen = open(launch);
            System.out.println("Started " + screen.getClass().getSimpleName());
            // The host's clock runs on while the splash waits out its counter and its timeout.
            while (shadowOf(screen).peekNextStartedActivity() == null) {
                // Each turn runs 100 ms of looper time; the peek leaves the intent in place for
                // getNextStartedActivity to take below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            screen = open(shadowOf(screen).getNextStartedActivity());
            // Runs what the new screen posted during setup before its texts are read and it is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();

            StringBuilder texts = new StringBuilder();
            View root = screen.getWindow().getDecorView();
            collectTexts(root, texts);
            System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + texts);
            // With the NATIVE graphics mode set on the class, the draw produces real pixels, at
            // the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File picture = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Drawn to " + picture.getAbsolutePath());
        } finally {
            cloud.stop();
        }
    }

    /**
     * asSubclass turns a component that is not an Activity into a ClassCastException here rather
     * than later.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth first; a view that is not shown is skipped with all its children, and each shown
     * TextView with text adds an indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
