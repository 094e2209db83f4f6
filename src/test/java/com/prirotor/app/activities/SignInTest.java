/*
 * Drives LoginTypeActivity through sign-in by phone, by e-mail and by Facebook against a local
 * cloud server, without signing in first, so every account is made by the flow under test. Each
 * test checks what the server was sent, what was saved in the preferences and that MainActivity is
 * started. Screens opened for a result are finished by the test's taps, and returnResult hands
 * their result back to the sign-in screen as the system would. sendPhoneCode brings the phone
 * screen to its code-entry layout for the phone tests, and type enters digits through the
 * on-screen keypad.
 */
package com.prirotor.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.CloudServer;
import standin.CloudState;

/**
 * Signing in from the sign-in screen: by phone, by e-mail and by Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Indexed by digit value: in type, '7' - '0' is 7, which gives click_7; a character that is
     * not a digit falls outside the array and throws.
     */
    private static final int[] KEYS = {R.id.click_0, R.id.click_1, R.id.click_2, R.id.click_3, R.id.click_4,
            R.id.click_5, R.id.click_6, R.id.click_7, R.id.click_8, R.id.click_9};

    private CloudServer mCloud;
    private LoginTypeActivity mLogin;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
        mLogin = Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
        // The Facebook test sets these properties, so they are cleared here to keep them out of
        // later tests.
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.name");
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // A child that is not finishing has no final result yet to hand back.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the Facebook sign-in and lets the stand-in answer. */
    static void facebook(Activity login) {
        login.findViewById(R.id.login_facebook).performClick();
        Activity facebook = EntryTest.next(login);
        // The Facebook screen finishes by itself, either with an account or with a cancel.
        Await.until(facebook::isFinishing);
        returnResult(login, facebook);
    }

    private static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void awaitMainScreen() {
        // peek leaves the intent in place, so the next line can still take it and check it.
        Await.until(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreference.getIsLogin());
        // The first account in the server's state must be the one signed in.
        assertEquals(mCloud.state.accounts.get(0).memberId, AppPreference.getMemberId());
    }

    /** Picks Taiwan, opens the phone screen, types a number and has the code sent. */
    private Activity sendPhoneCode() {
        ((Spinner) mLogin.findViewById(R.id.country)).setSelection(1);
        // Idling lets the selection's listener run before the tap that depends on the chosen
        // country.
        shadowOf(Looper.getMainLooper()).idle();
        mLogin.findViewById(R.id.access).performClick();
        Activity phone = EntryTest.next(mLogin);
        // The number is typed with its leading 0.
        type(phone, "0912345678");
        assertEquals("0912345678", text(phone, R.id.text_phone_enter));
        phone.findViewById(R.id.confirm_before).performClick();
        Await.until(() -> phone.findViewById(R.id.after_layout).getVisibility() == View.VISIBLE);
        return phone;
    }

    @Test
    public void phoneSignInWithTheCodeSentSignsUpAndOpensTheMainScreen() throws Exception {
        Activity phone = sendPhoneCode();
        JSONObject sent = mCloud.lastRequest("members_sendsms");
        // The server gets the number without the leading 0 and the area code with a plus, and its
        // sent codes are keyed by both joined: "+886912345678".
        assertEquals("912345678", sent.getString("phone"));
        assertEquals("+886", sent.getString("phone_area_code"));

        type(phone, mCloud.members.sentCodes.get("+886912345678"));
        phone.findViewById(R.id.confirm_after).performClick();
        returnResult(mLogin, phone);
        awaitMainScreen();
        CloudState.Account account = mCloud.state.accounts.get(0);
        assertEquals(CloudState.TYPE_PHONE, AppPreference.getLoginType());
        assertEquals(account.phone, AppPreference.getPhone());
        // Both the account and the preferences keep the country code without the plus.
        assertEquals("886", account.countryCode);
        assertEquals("886", AppPreference.getCountryCode());
        assertEquals("members_signin", mCloud.requests().get(mCloud.requests().size() - 1).formaction());
    }

    @Test
    public void aNumberHandedToThePhoneScreenIsSentWithItsAreaCodeLikeATypedOne() throws Exception {
        // A number given in the intent's extras, without the leading 0 and with the area code
        // without the plus, is sent on its own once the screen is set up.
        Intent intent = new Intent().putExtra("PHONE_NUMBER", "912345678").putExtra("COUNTRY_CODE", "886");
        Robolectric.buildActivity(AuthenticPhoneActivity.class, intent).setup();
        Await.until(() -> mCloud.lastRequest("members_sendsms") != null);
        assertEquals("+886", mCloud.lastRequest("members_sendsms").getString("phone_area_code"));
    }

    @Test
    public void aNumberTypedWithItsLeading0SignsInToTheAccountStoredWithout() throws Exception {
        // The account is stored without the leading 0, yet typing 0912345678 signs into it: no
        // second account is made, and its Bedroom device shows in the list.
        CloudState.Account account = mCloud.state.addAccount(CloudState.TYPE_PHONE, "912345678");
        account.countryCode = "886";
        mCloud.state.addDevice(account, "Bedroom");
        Activity phone = sendPhoneCode();
        type(phone, mCloud.members.sentCodes.get("+886912345678"));
        phone.findViewById(R.id.confirm_after).performClick();
        returnResult(mLogin, phone);
        awaitMainScreen();
        assertEquals(1, mCloud.state.accounts.size());
        new MainScreen().row("Bedroom");
    }

    @Test
    public void phoneRefusesNoCountryAWrongOrExpiredCodeAndCancelReturnsToTheNumber() {
        // With no country picked, the tap shows a toast and opens no screen.
        mLogin.findViewById(R.id.access).performClick();
        assertEquals(mLogin.getString(R.string.login_type_already_have_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mLogin).peekNextStartedActivity());

        Activity phone = sendPhoneCode();
        String code = mCloud.members.sentCodes.get("+886912345678");
        // The correct code followed by an extra 9 is refused.
        type(phone, code + "9");
        phone.findViewById(R.id.confirm_after).performClick();
        assertEquals(phone.getString(R.string.authentic_phone_error_authentic), ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.back_layout).performClick();
        // One tap on back_layout removes that extra digit, leaving the sent code.
        assertEquals(code, text(phone, R.id.text_authentic_enter));

        // Five minutes on, the countdown shows 0:00, the code is refused as timed out, and the
        // screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("0:00", text(phone, R.id.countdown));
        phone.findViewById(R.id.confirm_after).performClick();
        assertEquals(phone.getString(R.string.authentic_timeover), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());

        // Cancel returns to the number layout with the number cleared.
        phone.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.before_layout).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.after_layout).getVisibility());
        assertEquals("", text(phone, R.id.text_phone_enter));
    }

    @Test
    public void mailRefusesAMalformedAddressThenSignsInWithTheMailedCode() {
        mLogin.findViewById(R.id.login_mail).performClick();
        Activity mail = EntryTest.next(mLogin);
        EditText address = mail.findViewById(R.id.text_e_mail_enter);
        address.setText("amy.example.com");
        mail.findViewById(R.id.confirm_before).performClick();
        assertEquals(mail.getString(R.string.authentic_email_error_pattern), ShadowToast.getTextOfLatestToast());
        // The malformed address is refused before any code request reaches the server.
        assertNull(mCloud.lastRequest("members_sendsms"));

        address.setText("amy@example.com");
        mail.findViewById(R.id.confirm_before).performClick();
        Await.until(() -> mail.findViewById(R.id.after_layout).getVisibility() == View.VISIBLE);
        ((EditText) mail.findViewById(R.id.text_authentic_enter)).setText(mCloud.members.sentCodes.get("amy@example.com"));
        mail.findViewById(R.id.confirm_after).performClick();
        returnResult(mLogin, mail);
        awaitMainScreen();
        assertEquals(CloudState.TYPE_MAIL, AppPreference.getLoginType());
        assertEquals("amy@example.com", AppPreference.getMail());
        assertEquals("amy@example.com", mCloud.state.accounts.get(0).email);
    }

    @Test
    public void facebookSignsInTheStandInsAccountOrTellsOfACancel() {
        // Without the Facebook properties, the sign-in counts as cancelled and nothing is sent to
        // the server.
        facebook(mLogin);
        assertEquals(mLogin.getString(R.string.authentic_fb_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(mCloud.requests().isEmpty());

        System.setProperty("facebook.id", "10001");
        System.setProperty("facebook.name", "Amy Chen");
        facebook(mLogin);
        assertEquals("Signed in as Amy Chen", text(mLogin, R.id.id_test));
        assertEquals("ID: 10001", text(mLogin, R.id.id2_test));
        awaitMainScreen();
        // A Facebook sign-in stores login type "3" and the Facebook id as the open id, both
        // locally and on the server's account.
        assertEquals("3", AppPreference.getLoginType());
        assertEquals("10001", AppPreference.getOpenId());
        assertEquals("10001", mCloud.state.accounts.get(0).openId);
    }
}
