/*
 * The cloud stand-in's actions for the add-device flow (the device's report check, registering a device).
 * A device is named here by its own id, its hotspot's MAC in hex. Registering a device that is
 * already registered (to anyone) first answers "0002" with the row's owner and number; the same
 * account's next devices_inherit for that device takes it over as a new row of its own.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AddDeviceActions {

    /** the answer to registering a device that is registered already */
    public static final String CODE_REGISTERED = "0002";

    /** the devices online at the cloud, by their own ids: each reports all the time */
    public final Set<String> online = Collections.synchronizedSet(new HashSet<>());

    private final CloudState mState;
    /** "member id/device's own id" of each account told that the device is registered already */
    private final Set<String> mTold = new HashSet<>();

    AddDeviceActions(CloudServer server) {
        mState = server.state;
        server.register("check_devices_detail", this::checkDevicesDetail);
        server.register("devices_inherit", this::devicesInherit);
    }

    /** The device's detail: the time of its last report, 0 for a device that never reported. */
    private CloudServer.Reply checkDevicesDetail(CloudServer.Request request) throws JSONException {
        String devicesId = request.data.optString("device_id");
        JSONObject detail = new JSONObject();
        detail.put("devices_id", devicesId);
        detail.put("modifytime", online.contains(devicesId) ? System.currentTimeMillis() : 0);
        return CloudServer.Reply.success(detail);
    }

    /**
     * Registers the device to the account, named and typed as posted, and answers its row.
     */
    private CloudServer.Reply devicesInherit(CloudServer.Request request) throws JSONException {
        if (request.account == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "member not found");
        }
        String devicesId = request.data.optString("device_id");
        CloudState.Device registered = null;
        for (CloudState.Device device : mState.devices) {
            if (device.devicesId.equals(devicesId)) {
                registered = device;
            }
        }
        String told = request.account.memberId + "/" + devicesId;
        if (registered != null && !mTold.remove(told)) {
            mTold.add(told);
            JSONObject owner = new JSONObject();
            owner.put("member_id", registered.owner.memberId);
            owner.put("device_id", registered.deviceId);
            return new CloudServer.Reply(CODE_REGISTERED, "device already registered", owner);
        }
        if (registered != null) {
            mState.devices.remove(registered);
        }
        CloudState.Device device = mState.addDevice(request.account, request.data.optString("device_name"), devicesId);
        device.setField("device_ip", request.data.optString("device_ip"));
        device.setField("now_ver", request.data.optString("ver"));
        device.setField("device_type", request.data.optString("device_type"));
        return CloudServer.Reply.success(new JSONArray().put(mState.ownerRow(device)));
    }
}
