/*
 * Tests the menus of OtherActivity, opened with no device id, against a local cloud server that is
 * started and signed into before each test. Each tap goes through SettingsScreen, which lets the
 * main looper settle, so the fragment in the content view can be checked at once. eachRowOpens
 * takes pairs of a row id and the fragment class it should show, and uses Back after each pair to
 * check that the given menu returns.
 */
package com.prirotor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.R;
import com.prirotor.app.fragment.AccountFragment;
import com.prirotor.app.fragment.CustomerServiceFragment;
import com.prirotor.app.fragment.CustomerServiceFragment2;
import com.prirotor.app.fragment.DeviceRecordFragment;
import com.prirotor.app.fragment.LawFragment;
import com.prirotor.app.fragment.OtherAboutFragment;
import com.prirotor.app.fragment.OtherEnvironmentFragment;
import com.prirotor.app.fragment.OtherFragment;
import com.prirotor.app.fragment.OtherKnowlegeFragment;
import com.prirotor.app.fragment.OtherOffTimeFragment;
import com.prirotor.app.fragment.OtherRecordFragment;
import com.prirotor.app.fragment.OtherSetUpFragment;
import com.prirotor.app.fragment.OtherSleepTimeFragment;
import com.prirotor.app.fragment.OtherUltraFragment;
import com.prirotor.app.fragment.UnitSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

    private CloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        // Only the signed-in state is needed; the returned account goes unused.
        AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /** Taps each row of the menu on screen and Back after it: the row's screen shows, then the menu again. */
    private void eachRowOpens(OtherActivity activity, Class<?> menu, Object... rowsAndScreens) {
        // The arguments must come in pairs: an odd count ends in an ArrayIndexOutOfBoundsException
        // at i + 1.
        for (int i = 0; i < rowsAndScreens.length; i += 2) {
            SettingsScreen.tap(activity, (Integer) rowsAndScreens[i]);
            // assertSame on classes passes only on the exact class, not a subclass.
            assertSame(rowsAndScreens[i + 1], SettingsScreen.current(activity).getClass());
            SettingsScreen.tap(activity, R.id.back);
            assertSame(menu, SettingsScreen.current(activity).getClass());
        }
    }

    @Test
    public void eachRowOpensItsScreenAndBackReturns() {
        // Opened without a device id, so the activity reports 0.
        OtherActivity activity = SettingsScreen.open(0);
        assertEquals(0, activity.getDeviceID());
        assertSame(OtherFragment.class, SettingsScreen.current(activity).getClass());
        assertEquals("Me", ((TextView) activity.findViewById(R.id.view_title)).getText().toString());

        eachRowOpens(activity, OtherFragment.class,
                R.id.service, CustomerServiceFragment.class,
                R.id.service2, CustomerServiceFragment2.class,
                R.id.law, LawFragment.class,
                R.id.version, OtherAboutFragment.class);

        // The settings row opens a submenu with its own title; Back at the end returns to the top
        // menu before the records row is tried.
        SettingsScreen.tap(activity, R.id.set_up);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.view_title)).getText().toString());
        eachRowOpens(activity, OtherSetUpFragment.class,
                R.id.account_number, AccountFragment.class,
                R.id.unit_setting, UnitSettingFragment.class,
                R.id.sleeping_time, OtherSleepTimeFragment.class,
                R.id.setup_off_time, OtherOffTimeFragment.class,
                R.id.setup_ultra_mode, OtherUltraFragment.class);
        SettingsScreen.tap(activity, R.id.back);

        SettingsScreen.tap(activity, R.id.record);
        eachRowOpens(activity, OtherRecordFragment.class,
                R.id.environment_record, OtherEnvironmentFragment.class,
                R.id.device_record, DeviceRecordFragment.class);
    }

    @Test
    public void knowledgeOpensOnlyInTraditionalChinese() {
        // With language type 2 the knowledge row shows the maintain toast and the menu stays.
        AppPreference.setLanguageType(2);
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.knowledge);
        assertEquals(activity.getString(R.string.maintain), ShadowToast.getTextOfLatestToast());
        assertSame(OtherFragment.class, SettingsScreen.current(activity).getClass());

        // The same activity is tapped again after the change, so the language type is read at tap
        // time, not when the activity opens.
        AppPreference.setLanguageType(0);
        SettingsScreen.tap(activity, R.id.knowledge);
        assertSame(OtherKnowlegeFragment.class, SettingsScreen.current(activity).getClass());
    }
}
