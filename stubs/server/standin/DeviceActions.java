/*
 * The cloud stand-in's "devices" actions.
 */
package standin;

import org.json.JSONArray;

class DeviceActions {

    static void register(CloudServer server) {
        CloudState state = server.state;

        server.register("devices_get", request -> {
            if (request.account == null) {
                return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "member not found");
            }
            JSONArray rows = new JSONArray();
            for (CloudState.Device device : state.devices) {
                if (device.owner == request.account) {
                    rows.put(state.ownerRow(device));
                }
            }
            return CloudServer.Reply.success(rows);
        });
    }
}
