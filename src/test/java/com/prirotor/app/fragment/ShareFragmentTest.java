/*
 * Drives the main screen against an in-process cloud server to test device sharing from both
 * sides: the owner managing Bedroom's members, and an invited member accepting a share. setUp
 * starts the cloud, signs in and gives the account one device, Bedroom, and tearDown stops the
 * cloud again. The helpers `view`, `text` and `string` read from `screen`, so each test must first
 * build a `MainScreen`, directly or through `openShareScreen`. `member` polls the share list until
 * a row shows a phone number. Each test checks both what the UI shows and the records in
 * `cloud.state` that the app's requests changed.
 */
package com.prirotor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.R;
import com.prirotor.app.activities.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.CloudServer;
import standin.CloudState;

/** Sharing a device, from the main screen's list: the owner's side and the invited member's. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    private CloudServer cloud;
    private CloudState.Account me;
    private CloudState.Device bedroom;
    /**
     * Stays null until a test or `openShareScreen` builds the main screen; `view`, `text` and
     * `string` dereference it, so calling them earlier fails.
     */
    private MainScreen screen;

    @Before
    public void setUp() throws IOException {
        cloud = AppRun.startCloud();
        me = AppRun.signIn(cloud);
        // Every test starts with this one device registered to the signed-in account; the share
        // tests add their members to it.
        bedroom = cloud.state.addDevice(me, "Bedroom");
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(cloud);
    }

    private View view(int id) {
        return screen.current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(int id, Object... args) {
        return screen.activity.getString(id, args);
    }

    /** The owner's share screen, opened from the row's swipe action, with its member list loaded. */
    private void openShareScreen() {
        screen = new MainScreen();
        View row = screen.row("Bedroom");
        screen.swipe(row, -300);
        row.findViewById(R.id.dl_swipe_share).performClick();
        // Three things must all hold before the screen counts as loaded: the share fragment has
        // replaced the list, the member-list request has reached the cloud, and the progress
        // overlay is hidden.
        Await.until(() -> screen.current() instanceof ShareFragment && cloud.lastRequest("devices_share_get") != null
                && screen.activity.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        // The app sends the device id as a string, so it is compared with the id's decimal text.
        assertEquals(String.valueOf(bedroom.deviceId), cloud.lastRequest("devices_share_get").optString("device_id"));
    }

    /** The member row showing this phone number, once the list shows it. */
    private View member(String phone) {
        ListView list = (ListView) view(R.id.share_list);
        // A one-element array lets the polling lambda hand the row back, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        Await.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.share_list_name);
                // A row only counts while the list itself is shown; if several rows match, the
                // loop keeps the last one.
                if (list.isShown() && phone.equals(name.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Add, pick the country at this index of the list, Next. */
    private void startInvite(int country) {
        view(R.id.add_share_user).performClick();
        ((Spinner) view(R.id.country)).setSelection(country);
        Await.until(() -> true);
        view(R.id.access).performClick();
    }

    @Test
    public void ownerSeesMembersInvitesReinvitesAndRemoves() {
        CloudState.Account ann = cloud.state.addAccount(CloudState.TYPE_PHONE, "955555555");
        ann.countryCode = "886";
        // Status "1" is shown as OK and "2" as NO, and permission "1" as R/W; the reinvite below
        // shows that status "0" is shown as waiting.
        cloud.state.addShare(bedroom, "955555555", "886", "1").status = "1";
        CloudState.Share bob = cloud.state.addShare(bedroom, "933333333", "886", "2");
        bob.status = "2";
        openShareScreen();

        View annRow = member("955555555");
        assertEquals(ann.memberId, text(annRow, R.id.share_list_id));
        assertEquals("OK", text(annRow, R.id.share_list_status));
        assertEquals("R/W", text(annRow, R.id.share_list_permission));
        assertEquals("NO", text(member("933333333"), R.id.share_list_status));
        // Only Ann holds permission "1" and only Bob permission "2", so one place of each kind is
        // taken; deleting Ann below raises the controllable count from 7 to 8.
        assertEquals(string(R.string.share_controlable_view_text, 7), text(R.id.share_controllable));
        assertEquals(string(R.string.share_readable_view_text, 29), text(R.id.share_readable));

        // Reinviting Bob resets his share's status on the cloud to "0", and his row then reads
        // waiting.
        member("933333333").findViewById(R.id.swipe_share_reinvite).performClick();
        Await.until(() -> text(member("933333333"), R.id.share_list_status).equals("waiting"));
        assertEquals("0", bob.status);

        member("955555555").findViewById(R.id.swipe_share_delete).performClick();
        Await.until(() -> text(R.id.share_controllable).equals(string(R.string.share_controlable_view_text, 8)));
        // Only Bob's row is left once Ann is removed.
        assertEquals(1, ((ListView) view(R.id.share_list)).getCount());

        // Country index 1 is the entry that gives the invite area code 886, as the later check on
        // the created record shows.
        startInvite(1);
        assertTrue(view(R.id.add_layout).isShown());
        ((TextView) view(R.id.enter_phone_edit)).setText("911111111");
        view(R.id.click_readable).performClick();
        view(R.id.confirm_view).performClick();
        assertEquals("R", text(member("911111111"), R.id.share_list_permission));
        // The invite's record is read by its position in the cloud's share list.
        CloudState.Share invited = cloud.state.shares.get(2);
        assertEquals("886", invited.areaCode);
        // Choosing readable stores permission "2", which the member row shows as R.
        assertEquals("2", invited.permission);
        assertEquals("0", invited.status);
    }

    @Test
    public void anInvitationIsRefusedWithoutCountryWithAnOverlongNumberNoPermissionOrNoPlaceLeft() {
        // Eight permission-"1" shares take every controllable place, so the counter reads 0.
        for (int i = 0; i < 8; i++) {
            cloud.state.addShare(bedroom, "90000000" + i, "886", "1").status = "1";
        }
        openShareScreen();
        assertEquals(string(R.string.share_controlable_view_text, 0), text(R.id.share_controllable));

        // Pressing Next with country index 0 is refused with a toast, and the add form goes no
        // further.
        startInvite(0);
        assertEquals(string(R.string.login_type_already_have_account), ShadowToast.getTextOfLatestToast());
        startInvite(4);
        ((TextView) view(R.id.enter_phone_edit)).setText("8190123456789012");
        view(R.id.confirm_view).performClick();
        assertEquals(string(R.string.authentic_phone_error_pattern), ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.enter_phone_edit)).setText("9012345678");
        view(R.id.confirm_view).performClick();
        assertEquals(string(R.string.share_permission_not_choice), ShadowToast.getTextOfLatestToast());
        // Once controllable is chosen, the invite fails only because no controllable place is
        // left.
        view(R.id.click_controlable).performClick();
        view(R.id.confirm_view).performClick();
        assertEquals(string(R.string.share_not_enough_number), ShadowToast.getTextOfLatestToast());
        // No insert request reached the cloud, because every refusal above happens in the app
        // before any call is made.
        assertNull(cloud.lastRequest("devices_share_insert"));
    }

    @Test
    public void invitedMemberSeesTheInvitationAcceptsItAndOpensTheDevice() {
        CloudState.Account ann = cloud.state.addAccount(CloudState.TYPE_PHONE, "955555555");
        ann.name = "Ann";
        CloudState.Device office = cloud.state.addDevice(ann, "Office");
        // The share is addressed to this phone's number and country code, and its status is left
        // unset, so the Office row shows the approval badge.
        CloudState.Share share = cloud.state.addShare(office, AppRun.PHONE, me.countryCode, "1");
        screen = new MainScreen();

        View badge = screen.row("Office").findViewById(R.id.dl_need_approve_frame);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        Await.until(() -> screen.current() instanceof ShareFragment && view(R.id.invite_layout).isShown());
        // In the expected text, Ann's name is padded with a space on each side.
        assertEquals(string(R.string.share_new_user_invite, " Ann ", "955555555", "Office"), text(R.id.invited_content));

        view(R.id.agree).performClick();
        Await.until(() -> screen.current() instanceof HomeFragment);
        // Agreeing sets the share's status on the cloud to "1".
        assertEquals("1", share.status);
        // The list is refreshed until the badge is gone; only then does a tap on the row open the
        // device instead of the invitation.
        MainScreen.refreshUntil(() -> screen.row("Office").findViewById(R.id.dl_need_approve_frame).getVisibility() != View.VISIBLE);
        screen.row("Office").findViewById(R.id.bottom_wrapper).performClick();
        // The started activity's device_id extra must be Office's id; 0 would mean the extra is
        // missing.
        assertEquals(office.deviceId, shadowOf(screen.activity).getNextStartedActivity().getLongExtra("device_id", 0));
    }
}
