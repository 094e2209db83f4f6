/*
 * Runs UpdateTurn with one step from a started activity and checks its progress dialog. The dialog
 * must show with its sync message right after execute, still be showing when the completion
 * listener runs, and be dismissed afterward. The listener records the dialog state and sets a
 * flag, and the test waits on that flag before checking the elapsed time.
 */
package com.prirotor.app.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.prirotor.app.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UpdateTurnTest {

    @Test
    public void showsItsDialogThroughTheStepsThenCallsTheListener() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean shownAtCompletion = new AtomicBoolean();
        AtomicBoolean completed = new AtomicBoolean();
        // Taken before execute, so the elapsed time covers the whole task.
        long start = System.nanoTime();
        new UpdateTurn(() -> {
            // Read inside the listener, so it records whether the dialog was still up at the
            // moment of the callback.
            shownAtCompletion.set(ShadowProgressDialog.getLatestDialog().isShowing());
            completed.set(true);
        }, caller).execute(1);

        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("資料同步中...", shadowOf(dialog).getMessage().toString());
        Await.until(completed::get);
        // one step of 100 sleeps of 30 ms
        assertTrue(System.nanoTime() - start >= 3000_000_000L);
        assertTrue(shownAtCompletion.get());
        assertFalse(dialog.isShowing());
    }
}
