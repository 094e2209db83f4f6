/*
 * The cloud stand-in's actions for the settings screens (members_update).
 */
package standin;

import org.json.JSONException;

public class SettingsActions {

    SettingsActions(CloudServer server) {
        server.register("members_update", this::membersUpdate);
    }

    /**
     * Keeps the account's changed profile. The account is the one the sign-in fields name; the
     * "new_" fields change the rest, so the sign-in key itself stays.
     */
    private CloudServer.Reply membersUpdate(CloudServer.Request request) throws JSONException {
        CloudState.Account account = request.account;
        if (account == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "member not found");
        }
        if (request.data.has("new_name")) {
            account.name = request.data.getString("new_name");
        }
        if (request.data.has("new_phone")) {
            account.phone = request.data.getString("new_phone");
        }
        if (request.data.has("new_email")) {
            account.email = request.data.getString("new_email");
        }
        return CloudServer.Reply.success(null);
    }
}
