/*
 * The cloud stand-in's actions for the settings screens (members_update).
 */
package standin;

public class SettingsActions {

    SettingsActions(CloudServer server) {
    }
}
