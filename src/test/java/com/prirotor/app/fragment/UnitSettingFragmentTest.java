/*
 * Tests the unit settings page reached through SettingsScreen, with a cloud started and signed in
 * around each test. One test taps the right-hand button of each unit pair and checks the button
 * colours, the value stored in AppPreference, one beep per tap from a media player that ends after
 * playing, and the colours again after the page is reopened. The other test changes the language
 * and the theme; each change is stored and offers a restart, and confirming it schedules
 * SplashActivity through AlarmManager and finishes the activity.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.activities.SettingsScreen;
import com.prirotor.app.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingFragmentTest {

    private CloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    private static OtherActivity openUnits() {
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.unit_setting);
        return activity;
    }

    private static int textColor(OtherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void eachUnitIsStoredAndRedrawnWithTheBeep() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is registered before the page opens, so every media player the taps create
        // is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        OtherActivity activity = openUnits();
        // A selected button's text is white and an unselected one's is the primary blue; the first
        // check shows that the left button, value 1, is selected at the start.
        int white = activity.getColor(R.color.white);
        int blue = activity.getColor(R.color.colorPrimary);
        // the left button of each pair is 1, the right one 2
        int[][] pairs = {{R.id.CMH, R.id.CFM}, {R.id.c, R.id.f}, {R.id.hcho_mg, R.id.hcho_ppm}, {R.id.general, R.id.especially}};
        for (int[] pair : pairs) {
            assertEquals(white, textColor(activity, pair[0]));
            // Tapping the right button moves the white to it and turns the left one blue.
            SettingsScreen.tap(activity, pair[1]);
            assertEquals(blue, textColor(activity, pair[0]));
            assertEquals(white, textColor(activity, pair[1]));
        }
        // All four unit types now hold 2 after the four right-hand taps.
        assertEquals(2, AppPreference.getWindSpeedType());
        assertEquals(2, AppPreference.getTemperatureType());
        assertEquals(2, AppPreference.getHCHO_UnitType());
        assertEquals(2, AppPreference.getPM2_5ThemeColorType());
        DataSource beep = DataSource.toDataSource("android.resource://com.prirotor.app/" + R.raw.beep_06);
        // Exactly four players means one per tap and none from opening the page.
        assertEquals(4, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(beep, player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
        // each beep's player is let go once it has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // Leaving and reopening the page redraws the buttons from the stored types, so each
        // right-hand button is still white.
        SettingsScreen.tap(activity, R.id.back, R.id.unit_setting);
        for (int[] pair : pairs) {
            assertEquals(white, textColor(activity, pair[1]));
        }
    }

    @Test
    public void aNewLanguageOrThemeRestartsTheAppThroughTheSplash() {
        OtherActivity activity = openUnits();
        ((Spinner) activity.findViewById(R.id.language_list)).setSelection(1);
        // Idling the main looper lets the spinner's selection callback run before the stored
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Language index 1 stores type 1 and the locale string "zh_CN".
        assertEquals(1, AppPreference.getLanguageType());
        assertEquals("zh_CN", AppPreference.getLanguage());
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.restart_app_title), shadowOf(restart).getTitle().toString());
        // The language dialog is dismissed so that the next latest dialog is the one the theme
        // change opens.
        restart.dismiss();

        // The pink theme is stored as theme type 2.
        SettingsScreen.tap(activity, R.id.app_theme_pink);
        assertEquals(2, AppPreference.getAppThemeColorType());
        restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The restart is an alarm whose pending intent targets SplashActivity, set just before the
        // activity finishes.
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
