/*
 * The cloud stand-in's actions for sign-up and sign-in (verification codes, accounts):
 * members_sendsms, members_signup and members_signin.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MemberActions {

    /**
     * The last verification code sent to each phone (by its area code and number, e.g.
     * "+886912345678") or mail address: the message the user reads there.
     */
    public final Map<String, String> sentCodes = Collections.synchronizedMap(new HashMap<>());

    private final CloudState mState;
    private final Random mRandom = new Random();

    MemberActions(CloudServer server) {
        mState = server.state;
        server.register("members_sendsms", this::sendSms);
        server.register("members_signup", this::signUp);
        server.register("members_signin", this::signIn);
    }

    /** Sends a new code by SMS (type "1") or by mail (type "2"), and answers it as verifycode. */
    private CloudServer.Reply sendSms(CloudServer.Request request) throws JSONException {
        String to = CloudState.TYPE_MAIL.equals(request.data.optString("type"))
                ? request.data.optString("email")
                : request.data.optString("phone");
        if (to.isEmpty()) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "no phone number or e-mail address");
        }
        if (!CloudState.TYPE_MAIL.equals(request.data.optString("type"))) {
            to = request.data.optString("phone_area_code") + to;
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        sentCodes.put(to, code);
        return CloudServer.Reply.success(new JSONObject().put("verifycode", code));
    }

    /** Makes the account the request names; "0003" when it is there already. */
    private CloudServer.Reply signUp(CloudServer.Request request) {
        if (request.account != null) {
            return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "member exists");
        }
        String type = request.data.optString("type");
        boolean outside = !CloudState.TYPE_PHONE.equals(type) && !CloudState.TYPE_MAIL.equals(type);
        String name = CloudState.TYPE_MAIL.equals(type) ? request.data.optString("email")
                : outside ? request.data.optString("openid") : request.data.optString("phone");
        if (name.isEmpty()) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "no phone number, e-mail address or account");
        }
        CloudState.Account account = mState.addAccount(type, outside ? "" : name);
        account.countryCode = request.data.optString("country_code");
        account.openId = request.data.optString("openid");
        return CloudServer.Reply.success(null);
    }

    /** Answers the account the request names, as a one-row list. */
    private CloudServer.Reply signIn(CloudServer.Request request) throws JSONException {
        CloudState.Account account = request.account;
        if (account == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_FAIL, "member not found");
        }
        JSONObject row = new JSONObject();
        row.put("id", account.memberId);
        row.put("type", account.type);
        row.put("phone", account.phone);
        row.put("email", account.email);
        row.put("country_code", account.countryCode);
        row.put("openid", account.openId);
        return CloudServer.Reply.success(new JSONArray().put(row));
    }
}
