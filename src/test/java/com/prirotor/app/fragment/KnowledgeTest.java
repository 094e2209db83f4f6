/*
 * Robolectric tests for the knowledge list opened from OtherActivity, with pages stored in the
 * cloud's records under one config id. The list fetches the titles into seven rows, and tapping a
 * row fetches that page's html into the WebView. PAGES, ROWS and TITLES are parallel arrays, so
 * page i belongs to row i and title resource i. Each test builds a fresh activity through
 * openKnowledge, and tap idles the main looper so each click's posted work has run.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.ServerSocket;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    /**
     * Config key under which every page is stored.
     */
    private static final String CONFIG = "c0d4ae73-b37e-76db-4148-9da2e6f3d619";
    /**
     * Page ids in row order, matching ROWS.
     */
    private static final String[] PAGES = {"8f3594e6-2bf0-06f7-0cb8-543ba2fd2a65", "7dcb49de-db2a-0723-60af-3b3cb981e23e",
            "b275f5e1-93d0-9cb4-3567-58a06666b756", "32887b12-3c84-30a2-96fe-ba228c9c5fc0", "41ad5b0d-15f4-86f2-fbd2-984f4d48afe6",
            "bd1297f1-a944-c895-f197-cbe21929cee6", "cab3428e-b68a-dd46-78b5-3eb0d3afd9b0"};
    private static final int[] ROWS = {R.id.knowledge_1, R.id.knowledge_2, R.id.knowledge_3, R.id.knowledge_4,
            R.id.knowledge_5, R.id.knowledge_6, R.id.knowledge_7};
    /**
     * Title resources shown in the bar while page i is open.
     */
    private static final int[] TITLES = {R.string.other_knowledge_1, R.string.other_knowledge_2, R.string.other_knowledge_3,
            R.string.other_knowledge_4, R.string.other_knowledge_5, R.string.other_knowledge_6, R.string.other_knowledge_7};

    private CloudServer mCloud;
    /**
     * Set by openKnowledge; tap and text rely on it, so openKnowledge must run first in each test.
     */
    private OtherActivity mActivity;

    @Before
    public void setUp() throws IOException {
        mCloud = AppRun.startCloud();
        AppRun.signIn(mCloud);
        // the knowledge list opens for language type 0 only
        AppPreference.setLanguageType(0);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // Runs the click's posted work before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return mActivity.findViewById(id);
    }

    private void openKnowledge() {
        mActivity = Robolectric.buildActivity(OtherActivity.class).setup().get();
        tap(R.id.knowledge);
    }

    private static String shownHtml(WebView page) {
        // Null until some html has been loaded into the view.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        return shown == null ? null : shown.data;
    }

    @Test
    public void theListShowsTheTitlesAndEachRowOpensItsPage() {
        for (int i = 0; i < PAGES.length; i++) {
            // Titles "Article 1" to "Article 7", each page body numbered to match its title.
            mCloud.records.setPage(CONFIG, PAGES[i], "Article " + (i + 1), "<p>Clean air " + (i + 1) + "</p>");
        }
        openKnowledge();
        Await.until(() -> text(R.id.knowledge_7).getText().toString().equals("Article 7"));
        assertEquals("Article 1", text(R.id.knowledge_1).getText().toString());
        assertEquals(mActivity.getString(R.string.other_knowledge), text(R.id.view_title).getText().toString());

        for (int i = 0; i < ROWS.length; i++) {
            // Back returns to the list, which refills asynchronously, so each round waits for the
            // first title before tapping the next row.
            Await.until(() -> text(R.id.knowledge_1).getText().toString().equals("Article 1"));
            tap(ROWS[i]);
            WebView page = mActivity.findViewById(R.id.knowledge);
            String html = "<p>Clean air " + (i + 1) + "</p>";
            Await.until(() -> html.equals(shownHtml(page)));
            assertEquals(mActivity.getString(TITLES[i]), text(R.id.view_title).getText().toString());
            // The detail request names that row's page id.
            assertEquals(PAGES[i], mCloud.lastRequest("others_app_config_detail_get").optString("app_config_detail_id"));
            mActivity.onBackPressed();
            // Idles so the back navigation completes before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRowWithoutTitleIsHiddenAndAFailedPageShowsTheError() throws IOException {
        mCloud.records.setPage(CONFIG, PAGES[0], "Article 1", "<p>Clean air</p>");
        // An empty title must hide its row, as checked on knowledge_2 below.
        mCloud.records.setPage(CONFIG, PAGES[1], "", "<p>Draft</p>");
        openKnowledge();
        Await.until(() -> text(R.id.knowledge_2).getVisibility() == View.GONE);
        assertEquals("Article 1", text(R.id.knowledge_1).getText().toString());

        // the cloud no longer answers: nothing listens where the proxy points
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        tap(R.id.knowledge_1);
        WebView page = mActivity.findViewById(R.id.knowledge);
        Await.until(() -> shownHtml(page) != null);
        // The failure is rendered as the error string wrapped in h2.
        assertEquals("<h2>" + mActivity.getString(R.string.other_knewledge_web_error) + "</h2>", shownHtml(page));
    }
}
