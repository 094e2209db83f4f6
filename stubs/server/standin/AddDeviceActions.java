/*
 * The cloud stand-in's actions for the add-device flow (the device's report check, registering a device).
 */
package standin;

public class AddDeviceActions {

    AddDeviceActions(CloudServer server) {
    }
}
