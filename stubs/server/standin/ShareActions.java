/*
 * The cloud stand-in's actions for the device list's sharing, renaming, deleting and firmware updates:
 * devices_delete, devices_share_get, devices_share_insert, devices_share_update and devices_ver_update.
 * The shares themselves live in CloudState, since the device list (devices_get) answers them too.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ShareActions {

    /**
     * How long a device takes, once devices_ver_update reaches it, to install the newer firmware
     * and report its version, in ms: 0 at once, a negative value never.
     */
    public volatile long firmwareInstallMillis = 0;

    private final CloudState mState;
    private final Timer mTimer = new Timer("firmware", true);

    ShareActions(CloudServer server) {
        mState = server.state;
        server.register("devices_delete", this::devicesDelete);
        server.register("devices_share_get", this::sharesGet);
        server.register("devices_share_insert", this::shareInsert);
        server.register("devices_share_update", this::shareUpdate);
        server.register("devices_ver_update", this::versionUpdate);
    }

    private CloudState.Device ownDevice(CloudServer.Request request) {
        CloudState.Device device = mState.findDevice(request.data.optLong("device_id", -1));
        return request.account != null && device != null && device.owner == request.account ? device : null;
    }

    private static CloudServer.Reply noPermission() {
        return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "no permission");
    }

    /** The owner deletes a device: the row takes the fields of the nested "data" (trash "1"). */
    private CloudServer.Reply devicesDelete(CloudServer.Request request) throws JSONException {
        CloudState.Device device = ownDevice(request);
        if (device == null) {
            return noPermission();
        }
        JSONObject changes = new JSONObject(request.data.optString("data", "{}"));
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            device.setField(key, changes.get(key));
        }
        return CloudServer.Reply.success(null);
    }

    /** The owner sees every member of the device; a member sees their own share. */
    private CloudServer.Reply sharesGet(CloudServer.Request request) throws JSONException {
        long deviceId = request.data.optLong("device_id", -1);
        boolean owner = ownDevice(request) != null;
        JSONArray rows = new JSONArray();
        for (CloudState.Share share : mState.shares) {
            if (share.device.deviceId == deviceId && share.trash.equals("0")
                    && (owner || share.isMember(request.account))) {
                rows.put(shareRow(share));
            }
        }
        if (!owner && rows.length() == 0) {
            return noPermission();
        }
        return CloudServer.Reply.success(rows);
    }

    private JSONObject shareRow(CloudState.Share share) throws JSONException {
        CloudState.Account owner = share.device.owner;
        String memberId = "";
        for (CloudState.Account account : mState.accounts) {
            if (share.isMember(account)) {
                memberId = account.memberId;
            }
        }
        JSONObject row = new JSONObject();
        row.put("id", share.id);
        row.put("device_id", share.device.deviceId);
        row.put("member_id", owner.memberId);
        row.put("member_name", owner.name);
        row.put("member_phone", owner.phone);
        row.put("share_member_id", memberId);
        row.put("share_member_phone", share.phone);
        row.put("share_phone_area_code", share.areaCode);
        row.put("permission", share.permission);
        row.put("status", share.status);
        row.put("share_device_name", share.deviceName);
        return row;
    }

    /** The owner invites a phone number to control ("1") or read ("2") the device. */
    private CloudServer.Reply shareInsert(CloudServer.Request request) throws JSONException {
        CloudState.Device device = ownDevice(request);
        if (device == null) {
            return noPermission();
        }
        String phone = request.data.optString("share_member_phone");
        String areaCode = request.data.optString("share_phone_area_code");
        String permission = request.data.optString("permission");
        if (phone.isEmpty() || !(permission.equals("1") || permission.equals("2"))) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "phone and permission required");
        }
        for (CloudState.Share share : mState.shares) {
            if (share.device == device && share.trash.equals("0") && CloudState.samePhone(share.phone, phone)
                    && share.areaCode.equals(areaCode)) {
                return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "already shared with " + phone);
            }
        }
        mState.addShare(device, phone, areaCode, permission);
        return CloudServer.Reply.success(null);
    }

    /**
     * Changes one share, named by device_share_id, or else by device_id and the member asking: its
     * status (the owner re-invites, the member accepts or leaves), trash (the owner removes the
     * member) or share_device_name (the member's own name for the device).
     */
    private CloudServer.Reply shareUpdate(CloudServer.Request request) throws JSONException {
        CloudState.Share found = null;
        for (CloudState.Share share : mState.shares) {
            if (request.data.has("device_share_id")
                    ? share.id == request.data.optLong("device_share_id")
                    : share.device.deviceId == request.data.optLong("device_id", -1)
                    && share.trash.equals("0") && share.isMember(request.account)) {
                found = share;
            }
        }
        if (found == null || !(found.device.owner == request.account || found.isMember(request.account))) {
            return noPermission();
        }
        found.status = request.data.optString("status", found.status);
        found.trash = request.data.optString("trash", found.trash);
        found.deviceName = request.data.optString("share_device_name", found.deviceName);
        return CloudServer.Reply.success(null);
    }

    /**
     * The owner, or a member who may control the device, has it install its newest firmware
     * (last_ver); the device reports that version as its now_ver after firmwareInstallMillis.
     */
    private CloudServer.Reply versionUpdate(CloudServer.Request request) {
        final CloudState.Device device = mState.findDevice(request.data.optLong("device_id", -1));
        boolean allowed = device != null && device.owner == request.account;
        for (CloudState.Share share : mState.shares) {
            allowed |= share.device == device && share.isMember(request.account) && share.trash.equals("0")
                    && share.permission.equals("1") && share.status.equals("1");
        }
        if (!allowed) {
            return noPermission();
        }
        TimerTask report = new TimerTask() {
            @Override
            public void run() {
                synchronized (mState) {
                    device.setField("now_ver", device.row.optString("last_ver"));
                }
            }
        };
        if (firmwareInstallMillis == 0) {
            report.run();
        } else if (firmwareInstallMillis > 0) {
            mTimer.schedule(report, firmwareInstallMillis);
        }
        return CloudServer.Reply.success(null);
    }
}
