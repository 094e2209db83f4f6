/*
 * Robolectric tests of the customer-service screens of OtherActivity: the two service menus and
 * their rows, the store page, the live chat with its device spinner and image picker, and the
 * agent chat list. Each test starts a cloud server and signs in; open builds a fresh activity and
 * keeps its controller, which the chat test uses to pause and resume. Pages that carry data hold
 * it as encrypted JSON after "?data=" in their address, which addressData decrypts with CryptUtils
 * for the asserts. Waits that depend on the cloud go through Await, while tap and back idle the
 * main looper themselves.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.chatsdk.core.dao.Message;
import co.chatsdk.core.dao.Thread;
import co.chatsdk.core.session.NetworkManager;
import co.chatsdk.ui.manager.BaseInterfaceAdapter;

import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.OtherActivity;
import com.prirotor.app.utilities.CryptUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private CloudServer mCloud;
    private CloudState.Account mAccount;
    private OtherActivity mActivity;
    /**
     * Kept so a test can pause and resume the activity around a picked result.
     */
    private ActivityController<OtherActivity> mController;

    @Before
    public void setUp() throws IOException {
        mCloud = AppRun.startCloud();
        mAccount = AppRun.signIn(mCloud);
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
    }

    /**
     * Tests set the language preference before calling this, so the activity is created with it.
     */
    private void open() {
        mController = Robolectric.buildActivity(OtherActivity.class).setup();
        mActivity = mController.get();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // Idling the main looper after each click or back press runs the fragment transactions
        // they post, so titles and views can be read at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.view_title)).getText().toString();
    }

    private static String shownHtml(WebView page) {
        // Data of the last loadDataWithBaseURL call, or null while none has happened; used to wait
        // for the HTML pages.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        return shown == null ? null : shown.data;
    }

    /** The JSON the page's address carries, encrypted, after "?data=". */
    private static JSONObject addressData(String url) {
        try {
            // The encrypted text begins six characters past the index of "?data=", the length of
            // that marker; a JSONException is rethrown as an AssertionError that carries the URL.
            return new JSONObject(CryptUtils.decrypt(url.substring(url.indexOf("?data=") + 6)));
        } catch (JSONException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The device the chat page was last loaded for. */
    private static String chatDevice(WebView chat) {
        String url = shadowOf(chat).getLastLoadedUrl();
        // optString gives an empty string when device_id is missing; null means no page has loaded
        // yet.
        return url == null ? null : addressData(url).optString("device_id");
    }

    @Test
    public void theServiceMenusOpenTheirRowsAndTheGuideAndFaqFollowTheLanguage() {
        // Language type 3 is set before opening, and the guide and FAQ must then show the records
        // set for that language, not the one under the other key.
        AppPreference.setLanguageType(3);
        mCloud.records.setPage("1fcad45f-3c5c-f749-be15-e00fedb7f65e", "d890bbb8-e7a6-5fbe-09e0-da8bed6664ce", "Guide", "<p>Guide</p>");
        mCloud.records.setPage("1fcad45f-3c5c-f749-be15-e00fedb7f65n", "d890bbb8-e7a6-5fbe-09e0-da8bed6664cn", "Gids", "<p>Gids</p>");
        mCloud.records.setPage("1fcad45f-3c5c-f749-be15-e00fedb7f65n", "e8438ae5-6925-4918-85bb-437575ade5en", "Vragen", "<p>Vragen</p>");
        open();

        tap(R.id.service);
        assertEquals(mActivity.getString(R.string.other_service), title());
        // For this language type the store row only shows a toast.
        tap(R.id.store);
        assertEquals(mActivity.getString(R.string.maintain), ShadowToast.getTextOfLatestToast());
        tap(R.id.other_connect);
        assertNotNull(mActivity.findViewById(R.id.other_service_chat));
        back();
        // After the warranty page, two back presses leave it and then the service menu.
        tap(R.id.warranty);
        assertEquals(mActivity.getString(R.string.other_warranty), title());
        assertNotNull(mActivity.findViewById(R.id.camera_scanner));
        back();
        back();

        tap(R.id.service2);
        assertEquals(mActivity.getString(R.string.other_service2), title());
        // The guide and FAQ load their HTML asynchronously, so each waits for loadDataWithBaseURL
        // data before comparing.
        tap(R.id.guide);
        WebView guide = mActivity.findViewById(R.id.knowledge);
        Await.until(() -> shownHtml(guide) != null);
        assertEquals("<p>Gids</p>", shownHtml(guide));
        assertEquals(mActivity.getString(R.string.other_guide), title());
        back();
        tap(R.id.quest);
        WebView faq = mActivity.findViewById(R.id.knowledge);
        Await.until(() -> shownHtml(faq) != null);
        assertEquals("<p>Vragen</p>", shownHtml(faq));
        assertEquals(mActivity.getString(R.string.other_quest), title());
    }

    @Test
    public void theStoreOpensForLanguageTypeZeroWithTheSignInData() throws Exception {
        // With language type 0 the store opens as a web page instead of a toast, and the title bar
        // hides while it shows.
        AppPreference.setLanguageType(0);
        open();
        tap(R.id.service);
        tap(R.id.store);

        View titleBar = mActivity.findViewById(R.id.title_show_layout);
        assertEquals(View.GONE, titleBar.getVisibility());
        String store = shadowOf((WebView) mActivity.findViewById(R.id.store)).getLastLoadedUrl();
        assertTrue(store, store.startsWith("https://www.store.example/?data="));
        // The store address carries the sign-in data: the web_login api, type "1", the signed-in
        // phone and its country code.
        JSONObject signIn = addressData(store);
        assertEquals("web_login", signIn.getString("api"));
        assertEquals("1", signIn.getString("type"));
        assertEquals(AppRun.PHONE, signIn.getString("phone"));
        assertEquals("886", signIn.getString("country_code"));
        // Going back shows the title bar again.
        back();
        assertEquals(View.VISIBLE, titleBar.getVisibility());
    }

    /** Opens the live-chat page from the service menu and waits for its chat to load. */
    private WebView openLiveChat() {
        open();
        tap(R.id.service);
        tap(R.id.other_connect);
        WebView chat = mActivity.findViewById(R.id.other_service_chat);
        // The chat page loads after the screen gets its data from the cloud, so the wait is on its
        // first URL.
        Await.until(() -> shadowOf(chat).getLastLoadedUrl() != null);
        return chat;
    }

    @Test
    public void liveChatLoadsTheChatForTheChosenDeviceAndTakesAPickedImage() throws Exception {
        // Two devices fill the spinner; the chat starts for the first one, and its address also
        // carries the phone.
        CloudState.Device bedroom = mCloud.state.addDevice(mAccount, "Bedroom");
        CloudState.Device office = mCloud.state.addDevice(mAccount, "Office");
        mCloud.records.servicePhones.add("0800123456");
        WebView chat = openLiveChat();
        Spinner devices = mActivity.findViewById(R.id.select_the_machine);
        assertEquals(2, devices.getAdapter().getCount());
        // The last request sent is others_service_get.
        assertEquals("others_service_get", mCloud.requests().get(mCloud.requests().size() - 1).formaction());
        String url = shadowOf(chat).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/service_online/?data="));
        assertEquals(bedroom.devicesId, chatDevice(chat));
        assertEquals(AppRun.PHONE, addressData(url).getString("phone"));

        // Picking the second device reloads the chat for it.
        devices.setSelection(1);
        Await.until(() -> office.devicesId.equals(chatDevice(chat)));

        // the page asks for a file: the image picker opens, and the picked image reaches the page
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The chrome client is called as the page would call it; picked::set receives the chosen
        // URIs.
        shadowOf(chat).getWebChromeClient().onShowFileChooser(chat, picked::set, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        // while the picker covers the page, the page does not poll for it
        OtherServiceChatFragment page = (OtherServiceChatFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_view);
        // While paused, no poll that hands the picked image to the page may be queued.
        mController.pause();
        assertFalse(page.handler.hasCallbacks(page.updateUriToWebView));
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picker's result arrives while paused; resuming and idling then pass it to the
        // callback as a one-element array.
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        mController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[]{image}, picked.get());
    }

    @Test
    public void liveChatWithoutDevicesSaysSoAndLoadsTheChat() {
        // With no devices the spinner shows its no-device text and the chat loads with device id
        // "0".
        WebView chat = openLiveChat();
        Spinner devices = mActivity.findViewById(R.id.select_the_machine);
        assertEquals("沒有機器", ((TextView) devices.getSelectedView()).getText().toString());
        assertEquals("0", chatDevice(chat));
    }

    @Test
    public void theAgentChatListShowsThePublicThreadsNewestFirstAndOpensOne() {
        // Threads are created through the chat SDK before the activity opens, so the list finds
        // them when built.
        long now = System.currentTimeMillis();
        Thread earlier = NetworkManager.shared().a.publicThread.createPublicThreadWithName("0933000001").blockingGet();
        Thread later = NetworkManager.shared().a.publicThread.createPublicThreadWithName("0933000002").blockingGet();
        // The earlier thread gets two text messages two hours ago, 1 and 2 ms apart; the later
        // thread gets one message of type 2 an hour ago.
        for (int i = 1; i <= 2; i++) {
            Message question = new Message("q" + i, 0, earlier, "0933000001");
            question.setValueForKey("Is the filter in stock? " + i, "text");
            question.setDate(new Date(now - 7200_000L + i));
            earlier.addMessage(question);
        }
        Message photo = new Message("p", 2, later, "0933000002");
        photo.setDate(new Date(now - 3600_000L));
        later.addMessage(photo);
        open();
        // The chat list is opened by calling the activity directly rather than through a menu tap.
        mActivity.fragmentCustomerChatList();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(mActivity.getString(R.string.other_service_chat_list), title());
        RecyclerView list = mActivity.findViewById(R.id.chat_list);
        List<String> names = new ArrayList<>();
        // Reads the name of each row the RecyclerView has laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.chat_name)).getText().toString());
        }
        // The thread whose last message is newer comes first.
        assertTrue(names.toString(), names.indexOf("0933000002") < names.indexOf("0933000001"));
        View first = list.getChildAt(names.indexOf("0933000001"));
        // The earlier thread's row shows its last message, that message's time as MM/dd hh:mm on a
        // 12-hour clock, and an unread count of 2 for its two messages.
        assertEquals("Is the filter in stock? 2", ((TextView) first.findViewById(R.id.chat_last_message)).getText().toString());
        assertEquals(new SimpleDateFormat("MM/dd hh:mm").format(new Date(now - 7200_000L + 2)),
                ((TextView) first.findViewById(R.id.chat_last_message_time)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.char_unread_count)).getText().toString());
        View second = list.getChildAt(names.indexOf("0933000002"));
        // For the type 2 message the row shows a fixed notice instead of message text.
        assertEquals("對方新增了圖片", ((TextView) second.findViewById(R.id.chat_last_message)).getText().toString());

        // Tapping a row starts the chat action with the thread's entity id as an extra.
        second.findViewById(R.id.chat_list_item).performClick();
        Intent chat = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BaseInterfaceAdapter.ACTION_CHAT, chat.getAction());
        assertEquals(later.getEntityID(), chat.getStringExtra(BaseInterfaceAdapter.THREAD_ENTITY_ID));
    }
}
