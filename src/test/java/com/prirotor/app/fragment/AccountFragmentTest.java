/*
 * Robolectric tests of the account screen that the settings screen opens under its set-up menu.
 * setUp starts a cloud server, signs in, and gives both the server's account and the local
 * preferences the same name, so each test begins with the screen and the cloud in agreement;
 * tearDown stops that server. Each test opens the screen through openAccount and checks one path:
 * saving edits to the cloud and seeing them again, refusing a malformed phone or mail before any
 * request is sent, or logging out to the language choice in a fresh task.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.activities.SelectLanguageActivity;
import com.prirotor.app.activities.SettingsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private CloudServer mCloud;
    private CloudState.Account mAccount;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, which takes it and returns the account that
        // the tests later compare against.
        mCloud = AppRun.startCloud();
        mAccount = AppRun.signIn(mCloud);
        // Both the server's record and the local preference get the name; setting only one would
        // leave the name field and the cloud disagreeing before any edit.
        mAccount.name = "Lin";
        AppPreference.setName("Lin");
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /**
     * Opens the settings screen at index 0 and taps set_up and then account_number, so the account
     * screen is current in the returned activity.
     */
    private static OtherActivity openAccount() {
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.set_up, R.id.account_number);
        return activity;
    }

    /**
     * The generic findViewById casts at the call site, so an id whose view is not an EditText
     * fails with a ClassCastException.
     */
    private static EditText field(OtherActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aChangedNameAndMailAreSavedAndKept() {
        OtherActivity activity = openAccount();
        // The fields start from the preference name, the signed-in phone and the account's member
        // id.
        assertEquals("Lin", field(activity, R.id.edit_name).getText().toString());
        assertEquals(AppRun.PHONE, field(activity, R.id.edit_phone).getText().toString());
        assertEquals(mAccount.memberId, field(activity, R.id.edit_id).getText().toString());
        // signed in by phone: the phone is the sign-in key, locked like the member id
        assertFalse(field(activity, R.id.edit_phone).isEnabled());
        assertFalse(field(activity, R.id.edit_id).isEnabled());
        assertTrue(field(activity, R.id.edit_mail).isEnabled());

        // Only name and mail are edited; the locked phone must come back from the save unchanged.
        field(activity, R.id.edit_name).setText("Lin Mei");
        field(activity, R.id.edit_mail).setText("mei@example.com");
        SettingsScreen.tap(activity, R.id.fix);
        // Saving is over once the set-up menu is current again, and the account is read only after
        // that so the update has reached the server.
        Await.until(() -> SettingsScreen.current(activity) instanceof OtherSetUpFragment);
        assertEquals("Lin Mei", mAccount.name);
        assertEquals("mei@example.com", mAccount.email);
        assertEquals(AppRun.PHONE, mAccount.phone);

        // Already in the set-up menu, one tap reopens the account screen, which must now show the
        // saved values.
        SettingsScreen.tap(activity, R.id.account_number);
        assertEquals("Lin Mei", field(activity, R.id.edit_name).getText().toString());
        assertEquals("mei@example.com", field(activity, R.id.edit_mail).getText().toString());
    }

    @Test
    public void aMalformedPhoneOrMailIsRefused() {
        // signed in through Facebook, so neither the phone nor the mail is locked
        AppPreference.setLoginType("3");
        // The login type is set before the screen is built, so the fields' locked state comes from
        // it.
        OtherActivity activity = openAccount();
        // A phone in this shape fails the pattern check, and the toast carries the phone error.
        field(activity, R.id.edit_phone).setText("09-12");
        SettingsScreen.tap(activity, R.id.fix);
        assertEquals(activity.getString(R.string.authentic_phone_error_pattern), ShadowToast.getTextOfLatestToast());

        // With a valid phone the check goes on to the mail, which has no domain ending and fails.
        field(activity, R.id.edit_phone).setText("0912345678");
        field(activity, R.id.edit_mail).setText("mei@example");
        SettingsScreen.tap(activity, R.id.fix);
        assertEquals(activity.getString(R.string.authentic_email_error_pattern), ShadowToast.getTextOfLatestToast());
        // Neither refusal sent an update request, and the account screen is still the current one.
        assertNull(mCloud.lastRequest("members_update"));
        assertSame(AccountFragment.class, SettingsScreen.current(activity).getClass());
    }

    @Test
    public void logOutClearsTheSignInAndOpensTheLanguageChoice() {
        OtherActivity activity = openAccount();
        // The cancel button asks first; the positive button of the latest dialog confirms the
        // log-out.
        SettingsScreen.tap(activity, R.id.cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPreference.getIsLogin());
        assertEquals("", AppPreference.getLoginType());
        assertEquals("", AppPreference.getPhone());
        // The activity finishes and the language choice starts with clear-task and new-task flags;
        // the exact equality allows no other flags.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
