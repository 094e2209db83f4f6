package com.prirotor.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prirotor.app.Await;
import com.prirotor.app.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The main screen as a user sees it: MainActivity started as the sign-in screens start it, its
 * device list's rows found by their names, touched, swiped and long-pressed.
 */
public class MainScreen {

    public MainActivity activity;
    private final ActivityController<MainActivity> mController;

    public MainScreen() {
        mController = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        activity = mController.get();
    }

    /** Turns the phone: the system makes the activity anew and restores its fragments. */
    public void recreate() {
        mController.recreate();
        activity = mController.get();
    }

    /** Lets timed work (the 3-second refreshes, animations) run for this long. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock run on, so the list refreshes as it does every 3 seconds, until the condition holds. */
    public static void refreshUntil(BooleanSupplier condition) {
        Await.until(() -> {
            wait(500);
            return condition.getAsBoolean();
        });
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    public ListView list() {
        return activity.findViewById(R.id.devicelist);
    }

    /** The row showing this name, once the list shows it. */
    public View row(String name) {
        View[] found = new View[1];
        Await.until(() -> (found[0] = findRow(name)) != null);
        return found[0];
    }

    public View findRow(String name) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.isShown() && name.equals(((TextView) row.findViewById(R.id.dl_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Drags the row sideways by dx pixels and lets it settle: right opens pin and open-at-start, left the rest. */
    public void swipe(View row, float dx) {
        long start = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        wait(300);
    }

    /** Long-presses the row and answers the menu it opens with one of its entries. */
    public void menu(View row, int entry) {
        row.findViewById(R.id.bottom_wrapper).performLongClick();
        DialogFragment menu = dialog("dialogFragmentLongClick");
        menu.getDialog().findViewById(entry).performClick();
        Await.until(() -> true);
    }

    /** The home list's dialog with this tag, once it shows. */
    public DialogFragment dialog(String tag) {
        Fragment home = current();
        DialogFragment[] found = new DialogFragment[1];
        Await.until(() -> (found[0] = (DialogFragment) home.getChildFragmentManager().findFragmentByTag(tag)) != null
                && found[0].getDialog() != null && found[0].getDialog().isShowing());
        return found[0];
    }
}
