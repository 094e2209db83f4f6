/*
 * Tests the application's restful service with FormUrlEncodedJsonObjectRequest, whose single form
 * field "data" carries the request JSON encrypted by CryptUtils. One test posts to the local cloud
 * server, which answers with an encrypted device list. The others point a JDK HttpServer on
 * loopback at a fixed status and body, to check retry counting, cancelling by tag and a non-JSON
 * reply, and also try a port nobody listens on. The listeners write into shared atomic fields that
 * the test thread reads only after its wait.
 */
package com.prirotor.app.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirotor.app.Application;
import com.prirotor.app.AppPreference;
import com.prirotor.app.AppRun;
import com.prirotor.app.Await;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestMethod;
import com.prirotor.app.dependencies.restfulserviceprovider.FormUrlEncodedJsonObjectRequest;
import com.prirotor.app.utilities.CryptUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.CloudState;

@RunWith(RobolectricTestRunner.class)
public class RestfulServiceProviderTest {

    private CloudServer mCloud;
    private HttpServer mLocal;
    /**
     * Counts every request the local server gets across all the execute calls in a test, which is
     * how retries are counted.
     */
    private final AtomicInteger mLocalHits = new AtomicInteger();

    private final AtomicReference<JSONObject> mResponse = new AtomicReference<>();
    private final AtomicInteger mResponses = new AtomicInteger();
    /**
     * -1 means no error yet, because 0 is itself a code the listener is given when no server
     * answered.
     */
    private final AtomicInteger mErrorCode = new AtomicInteger(-1);

    @Before
    public void setUp() throws Exception {
        mCloud = CloudServer.start();
        mLocal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mLocal.start();
    }

    @After
    public void tearDown() {
        AppRun.stopCloud(mCloud);
        mLocal.stop(0);
    }

    /**
     * Both listeners are wired to the shared fields, so results are read only through them.
     */
    private FormUrlEncodedJsonObjectRequest request(String url, JSONObject data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", CryptUtils.encrypt(data.toString()));
        return new FormUrlEncodedJsonObjectRequest(RequestMethod.POST, url, params,
                response -> {
                    mResponse.set(response);
                    mResponses.incrementAndGet();
                },
                (errorCode, body) -> mErrorCode.set(errorCode));
    }

    /** Answers every request on the local server with this status and body. */
    private String localAnswering(int status, String body) {
        // HttpServer refuses a second context for the same path, so each test calls this at most
        // once.
        mLocal.createContext("/", exchange -> {
            mLocalHits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            // try-with-resources closes the body stream, which ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + mLocal.getAddress().getPort() + "/";
    }

    @Test
    public void postsToTheCloudAndGetsItsReply() throws Exception {
        CloudState.Account account = mCloud.state.addAccount(CloudState.TYPE_PHONE, "912345678");
        mCloud.state.addDevice(account, "Bedroom");
        // The login type and phone reach the posted data through AppPreference, so the cloud looks
        // up the account added above.
        AppPreference.setLoginType("1");
        AppPreference.setPhone("912345678");

        JSONObject data = new JSONObject().put("api", "devices").put("formaction", "devices_get")
                .put("type", AppPreference.getLoginType()).put("phone", AppPreference.getPhone());
        // The request is sent to this address yet recorded by mCloud, which keeps the url as
        // requested.
        Application.getRestfulService().execute(request("http://203.0.113.10/api/", data), this);
        Await.until(() -> mResponses.get() == 1);

        assertEquals("0000", mResponse.get().getString("code"));
        // The reply's data field is itself encrypted JSON, and decrypting it gives the device
        // rows.
        JSONArray rows = new JSONArray(CryptUtils.decrypt(mResponse.get().getString("data")));
        assertEquals("Bedroom", rows.getJSONObject(0).getString("device_name"));
        CloudServer.Request received = mCloud.requests().get(0);
        // The service adds an os header to the request.
        assertEquals("android", received.headers.getFirst("os"));
        assertEquals("http://203.0.113.10/api/", received.url);
    }

    @Test
    public void retriesOnlyWhenAsked() throws Exception {
        String url = localAnswering(401, "");
        // With false a 401 is tried once, giving one hit.
        Application.getRestfulService().execute(request(url, new JSONObject()), false, this);
        Await.until(() -> mErrorCode.get() == 401);
        assertEquals(1, mLocalHits.get());

        // Reset because mErrorCode still holds 401, which would end the next wait at once.
        mErrorCode.set(0);
        Application.getRestfulService().execute(request(url, new JSONObject()), this);
        Await.until(() -> mErrorCode.get() == 401);
        // Without the flag the same 401 is tried again: hits go from 1 to 3, so this call made two
        // attempts.
        assertEquals(3, mLocalHits.get());
    }

    @Test
    public void cancelAllDropsTheReply() throws Exception {
        String url = localAnswering(200, "{}");
        Application.getRestfulService().execute(request(url, new JSONObject()), "cancelled");
        // Cancelling by tag drops the first request's reply, while the second, filed under another
        // tag, is still answered.
        Application.getRestfulService().cancelAll("cancelled");
        Application.getRestfulService().execute(request(url, new JSONObject()), "kept");
        Await.until(() -> mLocalHits.get() >= 1 && mResponses.get() == 1);
        // The pause gives a late reply to the cancelled request time to arrive, so a count of 1
        // shows it never reached the listener.
        Thread.sleep(300);
        Await.until(() -> true);
        assertEquals(1, mResponses.get());
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheErrorListener() throws Exception {
        // A 200 with an HTML body cannot be parsed as JSON, so the error listener gets status 200
        // and the success listener never runs.
        Application.getRestfulService().execute(request(localAnswering(200, "<html>busy</html>"), new JSONObject()), this);
        Await.until(() -> mErrorCode.get() != -1 || mResponses.get() > 0);
        assertEquals(200, mErrorCode.get());
        assertEquals(0, mResponses.get());
    }

    @Test
    public void aRequestNobodyAnswersReachesTheErrorListener() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port that was free a moment ago with
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Application.getRestfulService().execute(request("http://127.0.0.1:" + closedPort + "/", new JSONObject()), false, this);
        Await.until(() -> mErrorCode.get() != -1);
        // no status: no server answered
        assertEquals(0, mErrorCode.get());
        assertFalse(mResponses.get() > 0);
        // The failed request never reached the cloud server either.
        assertTrue(mCloud.requests().isEmpty());
    }
}
