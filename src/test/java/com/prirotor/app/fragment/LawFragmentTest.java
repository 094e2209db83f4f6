/*
 * Checks that the law page's WebView loads a bundled asset chosen by the language preference.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.activities.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawFragmentTest {

    /**
     * The language type is set before the settings screen opens and the law row is tapped, so the
     * load reflects it; the WebView's last loaded URL is returned.
     */
    private static String lawPage(int languageType) {
        AppPreference.setLanguageType(languageType);
        OtherActivity activity = SettingsScreen.open(0);
        SettingsScreen.tap(activity, R.id.law);
        return shadowOf((WebView) activity.findViewById(R.id.law)).getLastLoadedUrl();
    }

    @Test
    public void thePageForTheChosenLanguageShows() {
        // Type 0 loads privacy.html and type 2 loads provision_2.html.
        assertEquals("file:///android_asset/privacy.html", lawPage(0));
        assertEquals("file:///android_asset/provision_2.html", lawPage(2));
    }
}
