/*
 * The cloud stand-in's device list and device settings: devices_get and devices_update.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeviceActions {

    /** the payload fields that name the request, the account and the device rather than a change */
    private static final Set<String> REQUEST_FIELDS = new HashSet<>(Arrays.asList(
            "api", "formaction", "type", "email", "phone", "country_code", "openid", "lang", "device_id",
            "permission", "data"));

    /** the fields that command the purifier itself rather than the cloud's record of it */
    private static final Set<String> COMMAND_FIELDS = new HashSet<>(Arrays.asList("enable", "auto", "sleep", "dac"));

    private final CloudState mState;

    DeviceActions(CloudServer server) {
        mState = server.state;
        server.register("devices_get", this::devicesGet);
        server.register("devices_update", this::devicesUpdate);
    }

    private CloudServer.Reply devicesGet(CloudServer.Request request) throws JSONException {
        if (request.account == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "member not found");
        }
        // a device_id asks for that one device only (the firmware dialog follows its device so)
        long only = request.data.optLong("device_id", -1);
        JSONArray rows = new JSONArray();
        for (CloudState.Device device : mState.devices) {
            if (device.owner == request.account && (only == -1 || device.deviceId == only)) {
                rows.put(mState.ownerRow(device));
            }
        }
        // the devices shared with this account, while their owner keeps it as a member
        for (CloudState.Share share : mState.shares) {
            if (share.isMember(request.account) && share.trash.equals("0")
                    && (only == -1 || share.device.deviceId == only)) {
                rows.put(mState.memberRow(share));
            }
        }
        return CloudServer.Reply.success(rows);
    }

    /**
     * Applies every field of the app's payload to the device: a reading the device reports (dac,
     * the fan's speed) to its readings, the rest to its row. A command to the purifier (power, auto, sleep, speed) reaches only a device that is
     * online; the purifier then reports the mode and fan level it runs.
     */
    private CloudServer.Reply devicesUpdate(CloudServer.Request request) throws JSONException {
        CloudState.Device device = mState.findDevice(request.data.optLong("device_id", -1));
        if (request.account == null || device == null || device.owner != request.account) {
            return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "no permission");
        }
        boolean command = false;
        for (String field : COMMAND_FIELDS) {
            command |= request.data.has(field);
        }
        if (command && !device.online) {
            return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "device not reachable");
        }
        for (Iterator<String> keys = request.data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (REQUEST_FIELDS.contains(key)) {
                continue;
            }
            if (device.airData.has(key)) {
                device.setReading(key, request.data.get(key));
            } else {
                device.setField(key, request.data.get(key));
            }
        }
        if (command) {
            report(device);
        }
        return CloudServer.Reply.success(new JSONArray().put(mState.ownerRow(device)));
    }

    /**
     * What the purifier reports once it runs a command: its mode letter (A auto, O sleep, M a
     * speed the user set) and, as the first digit of cfm_order, the fan level (dac) it runs at;
     * the last two digits, the filter's state, stay.
     */
    private static void report(CloudState.Device device) {
        String model = device.row.optInt("auto") == 1 ? "A" : device.row.optInt("sleep") == 1 ? "O" : "M";
        device.setReading("model", model);
        device.setReading("cfm_order", String.format("%d%02d", device.airData.optInt("dac"),
                device.airData.optInt("cfm_order") % 100));
    }
}
