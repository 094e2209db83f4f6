/*
 * Stand-in for the vendor's cloud API (http://203.0.113.x/api/), which commands the purifiers and
 * is not rebuilt here. It serves one HTTP port on this machine; the JVM's http.proxyHost and
 * http.proxyPort point the app's requests at it, so the app's addresses stay as written.
 * A request is a form whose "data" field is the app's CryptUtils payload: a JSON object naming
 * "api" and "formaction". The answer is {status, code, message, data}, data encrypted the same way.
 * It keeps its accounts and devices in memory (CloudState) and answers from them.
 */
package standin;

import com.prirotor.app.utilities.CryptUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServer {

    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_FAIL = "0001";
    public static final String CODE_NO_PERMISSION = "0003";

    /** What an action answers: a code, a message, and the data to encrypt (null for none). */
    public static class Reply {
        public final String code;
        public final String message;
        public final Object data;

        public Reply(String code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public static Reply success(Object data) {
            return new Reply(CODE_SUCCESS, "success", data);
        }

        public static Reply fail(String code, String message) {
            return new Reply(code, message, null);
        }
    }

    /** One request as it arrived: its headers and the decrypted payload of its "data" field. */
    public static class Request {
        public final String url;
        public final Headers headers;
        public final JSONObject data;
        /** the account the payload's identity fields name, or null */
        public final CloudState.Account account;

        Request(String url, Headers headers, JSONObject data,
                CloudState.Account account) {
            this.url = url;
            this.headers = headers;
            this.data = data;
            this.account = account;
        }

        public String formaction() {
            return data.optString("formaction");
        }
    }

    public interface Action {
        Reply handle(Request request) throws JSONException;
    }

    public final CloudState state = new CloudState();

    /* the actions, by the screens that post them */
    public final DeviceActions devices;
    public final SettingsActions settings;
    public final RecordActions records;
    public final ShareActions shares;
    public final AddDeviceActions adding;
    public final MemberActions members;

    private final HttpServer mServer;
    private final Map<String, Action> mActions = new HashMap<>();
    /** recorded and read under the state's lock */
    private final List<Request> mRequests = new ArrayList<>();

    private CloudServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::serve);
        devices = new DeviceActions(this);
        settings = new SettingsActions(this);
        records = new RecordActions(this);
        shares = new ShareActions(this);
        adding = new AddDeviceActions(this);
        members = new MemberActions(this);
    }

    /**
     * Starts the stand-in on a free port and points the JVM's HTTP proxy at it.
     */
    public static CloudServer start() throws IOException {
        CloudServer server = new CloudServer();
        server.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Stops serving. The proxy setting stays, so that a late request of the app fails here rather
     * than leaving this machine.
     */
    public void stop() {
        mServer.stop(0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void register(String formaction, Action action) {
        mActions.put(formaction, action);
    }

    /** Every request answered so far, oldest first. */
    public List<Request> requests() {
        // under the lock a request is recorded and answered in, so every request seen is answered
        synchronized (state) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The payload of the latest request with this formaction, or null. */
    public JSONObject lastRequest(String formaction) {
        List<Request> requests = requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).formaction().equals(formaction)) {
                return requests.get(i).data;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
            JSONObject data = new JSONObject(CryptUtils.decrypt(fields.getOrDefault("data", "")));
            Request request;
            synchronized (state) {
                request = new Request(exchange.getRequestURI().toString(), exchange.getRequestHeaders(), data,
                        state.findAccount(data));
                mRequests.add(request);
                answer = answer(request).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject(Map.of("status", "fail", "code", CODE_FAIL, "message", "bad data")).toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Request request) throws JSONException {
        Action action = mActions.get(request.formaction());
        Reply reply = action == null
                ? Reply.fail(CODE_FAIL, "unknown formaction " + request.formaction())
                : action.handle(request);
        JSONObject answer = new JSONObject();
        answer.put("status", "success");
        answer.put("code", reply.code);
        answer.put("message", reply.message);
        answer.put("data", reply.data == null ? "" : CryptUtils.encrypt(reply.data.toString()));
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
