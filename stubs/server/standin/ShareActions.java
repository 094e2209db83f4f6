/*
 * The cloud stand-in's actions for the device list's sharing, renaming, deleting and firmware updates.
 */
package standin;

public class ShareActions {

    ShareActions(CloudServer server) {
    }
}
