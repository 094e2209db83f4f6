/*
 * Covers the screens a user passes before the main screen: the splash, the language list and the
 * terms page, each built directly with Robolectric. Each test runs with its own cloud server;
 * tearDown waits out the app's requests, stops it, and undoes the process-wide changes a test can
 * make, the default locale and the facebook.id system property. next builds whichever screen an
 * activity last started, so one test can walk language, terms and sign-in in turn, and runSplash
 * drives the splash to its finish.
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
import android.webkit.WebView;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import standin.CloudServer;

/**
 * The way in: the splash, the language choice and the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Captured when JUnit builds the instance for a test, so it holds the default locale from
     * before that test ran.
     */
    private final Locale mLocale = Locale.getDefault();
    private CloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = AppRun.startCloud();
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
        Locale.setDefault(mLocale);
        System.clearProperty("facebook.id");
    }

    /** The screen the activity started, started as the system would. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // getNextStartedActivity consumes the intent, so each call moves on to the following
            // start; a class that is not an Activity fails at asSubclass.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the splash's counter and its two seconds run out. */
    private static SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The closing year comes from the host's calendar, so the line is checked against whatever
        // year the test runs in.
        assertEquals("Copyright \u00a9 2016-" + Calendar.getInstance().get(Calendar.YEAR) + " Acme Devices LTD. All rights reserved.",
                text(splash, R.id.copyright));
        // The count is waited for in real time with the looper idled each turn; only then does
        // idleFor push the looper's clock two seconds at once, running every task due in that
        // span.
        Await.until(() -> text(splash, R.id.splash_progress).equals("100%"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Await.until(splash::isFinishing);
        return splash;
    }

    @Test
    public void splashCountsToFullThenOpensTheLanguageChoiceOrTheMainScreen() {
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(runSplash()).getNextStartedActivity().getComponent().getClassName());

        // Signing in stores a logged-in phone account in AppPreference, and the next splash built
        // goes to the main screen instead.
        AppRun.signIn(mCloud);
        assertEquals(MainActivity.class.getName(),
                shadowOf(runSplash()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashLeftAfterItsCountAndBackBeforeItsTimeoutStillOpensTheNextScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Await.until(() -> splash.isProgressFinish);
        // Pausing and resuming after the count has finished must not lose the pending move on: two
        // seconds later the splash still finishes and starts the language list.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageSetsTheLocaleAndTheServersLanguageThenShowsTheTerms() throws Exception {
        SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        select.findViewById(R.id.ok).performClick();
        // OK with no row chosen only shows a toast; nothing is started.
        assertEquals(select.getString(R.string.select_language_no_choose), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).peekNextStartedActivity());

        // Row 3 of the list is the one the assertions below tie to nl_NL.
        shadowOf((ListView) select.findViewById(R.id.language_list)).performItemClick(3);
        select.findViewById(R.id.ok).performClick();
        assertEquals("nl_NL", AppPreference.getLanguage());
        assertEquals(new Locale("nl", "NL"), Locale.getDefault());
        // These two flags start the next screen in a new task with the old one cleared, so back
        // cannot return to the language list.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(select).peekNextStartedActivity().getFlags());

        Activity law = next(select);
        // The terms page is built after the choice, so its resources already carry the chosen
        // locale.
        assertEquals(new Locale("nl", "NL"), law.getResources().getConfiguration().getLocales().get(0));
        assertEquals("file:///android_asset/provision_2.html", shadowOf((WebView) law.findViewById(R.id.law)).getLastLoadedUrl());

        // Signing in from here tells the server the language chosen.
        law.findViewById(R.id.agree).performClick();
        Activity login = next(law);
        System.setProperty("facebook.id", "10001");
        SignInTest.facebook(login);
        // The sign-up goes out over the network and is awaited at the server; only the language
        // part of nl_NL, nl, is sent.
        Await.until(() -> mCloud.lastRequest("members_signup") != null);
        JSONObject signUp = mCloud.lastRequest("members_signup");
        assertEquals("nl", signUp.getString("lang"));
    }

    @Test
    public void termsPageForTheLanguageAgreeOpensSignInRefuseCloses() {
        AppPreference.setLanguageType(0);
        Activity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        assertEquals(law.getString(R.string.law_title), text(law, R.id.view_title));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) law.findViewById(R.id.law)).getLastLoadedUrl());

        law.findViewById(R.id.agree).performClick();
        assertEquals(LoginTypeActivity.class.getName(), shadowOf(law).getNextStartedActivity().getComponent().getClassName());
        // Agreeing starts the sign-in choice but keeps the terms page; only refusing finishes it.
        assertFalse(law.isFinishing());
        law.findViewById(R.id.refuse).performClick();
        assertTrue(law.isFinishing());
    }
}
