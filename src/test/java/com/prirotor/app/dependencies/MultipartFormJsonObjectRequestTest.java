/*
 * Checks CustomMultipartEntity and MultipartFormJsonObjectRequest. A JDK HttpServer on a free
 * loopback port records what it receives while one text part is posted through the application's
 * restful service. The test then compares the request's content type with the entity's, checks the
 * exact part headers and closing boundary, and checks that the byte count, the entity's content
 * length and the progress listener's last value agree. A second test gives a part whose writeTo
 * throws and expects the error listener with code 0 and no hit on the server. A third writes a
 * browser-compatible entity straight to a stream.
 */
package com.prirotor.app.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirotor.app.Application;
import com.prirotor.app.Await;
import com.prirotor.app.dependencies.IRestfulServiceProvider.AbstractBaseRequest.RequestMethod;
import com.prirotor.app.dependencies.restfulserviceprovider.CustomMultipartEntity;
import com.prirotor.app.dependencies.restfulserviceprovider.MultipartFormJsonObjectRequest;
import com.prirotor.app.dependencies.restfulserviceprovider.multipart.ContentBody;
import com.prirotor.app.dependencies.restfulserviceprovider.multipart.HttpMultipartMode;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MultipartFormJsonObjectRequestTest {

    /** A text part, as a caller hands one in. */
    private static ContentBody textBody(String filename, String text) {
        // Encoded once, so getContentLength and writeTo agree; a null filename makes the part a
        // plain form field.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new ContentBody() {
            public String getFilename() { return filename; }
            public void writeTo(OutputStream out) throws IOException { out.write(bytes); }
            public String getMimeType() { return "text/plain"; }
            public String getCharset() { return "UTF-8"; }
            public String getTransferEncoding() { return "8bit"; }
            public long getContentLength() { return bytes.length; }
        };
    }

    @Test
    public void postsThePartsCountsTheBytesAndGetsTheReply() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        AtomicReference<String> contentType = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread, and the atomic references hand what it saw
            // to the test thread.
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] reply = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            // The reply length is sent up front, so the response has a fixed length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            AtomicLong transferred = new AtomicLong();
            // The listener is handed a running count of bytes written; set keeps only the latest,
            // which at the end must equal the total.
            CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.STRICT, transferred::set);
            entity.addPart("note", textBody("note.txt", "filter changed"));
            AtomicReference<JSONObject> response = new AtomicReference<>();
            // No error listener is given here, so only the success path is observed.
            Application.getRestfulService().execute(new MultipartFormJsonObjectRequest(RequestMethod.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", entity, response::set, null), this);
            Await.until(() -> response.get() != null);

            assertEquals("success", response.get().getString("status"));
            // Pulls the boundary out of the content type by taking the text after "boundary=" up
            // to the next semicolon; the pattern needs a semicolon after the boundary, so it
            // relies on a further parameter following it.
            String boundary = entity.getMultipartContentType().replaceAll(".*boundary=([^;]+);.*", "$1");
            assertEquals(entity.getMultipartContentType(), contentType.get());
            // STRICT mode writes every header of a part, including Content-Type with its charset
            // and Content-Transfer-Encoding, each line ended by CRLF and a blank line before the
            // body.
            assertTrue(received.get().startsWith("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"note\"; filename=\"note.txt\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n"
                    + "Content-Transfer-Encoding: 8bit\r\n\r\n"
                    + "filter changed\r\n"));
            assertTrue(received.get().endsWith("--" + boundary + "--\r\n"));
            // The received text is re-encoded to UTF-8 and compared with the content length; the
            // body here is ASCII, so this matches the bytes that were sent.
            assertEquals(entity.getContentLength(), received.get().getBytes(StandardCharsets.UTF_8).length);
            assertEquals(entity.getContentLength(), transferred.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPartThatCannotBeWrittenFailsTheRequest() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.STRICT, num -> { });
            entity.addPart("photo", new ContentBody() {
                public String getFilename() { return "photo.jpg"; }
                public void writeTo(OutputStream out) throws IOException { throw new IOException("file gone"); }
                public String getMimeType() { return "image/jpeg"; }
                public String getCharset() { return null; }
                public String getTransferEncoding() { return "binary"; }
                // The part claims 10 bytes even though writeTo writes none before throwing.
                public long getContentLength() { return 10; }
            });
            AtomicInteger error = new AtomicInteger(-1);
            AtomicReference<JSONObject> response = new AtomicReference<>();
            Application.getRestfulService().execute(new MultipartFormJsonObjectRequest(RequestMethod.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", entity, response::set,
                    (code, body) -> error.set(code)), false, this);
            Await.until(() -> error.get() != -1 || response.get() != null);

            // Error code 0 with no server hit means the request failed while its body was being
            // written, before any status came back.
            assertEquals(0, error.get());
            assertEquals(0, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void browserModeNamesTheTypeOfFilePartsOnly() throws Exception {
        // In BROWSER_COMPATIBLE mode the field without a filename gets only its
        // Content-Disposition, and the file part gets a Content-Type but no transfer-encoding
        // line.
        CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, num -> { });
        entity.addPart("field", textBody(null, "v"));
        entity.addPart("file", textBody("a.txt", "w"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        entity.writeTo(out);
        // Written straight to memory with no server; all the content is ASCII, so the string
        // length equals the byte count and can stand for the content length.
        String body = out.toString("UTF-8");

        assertTrue(body.contains("name=\"field\"\r\n\r\nv\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nw\r\n"));
        assertEquals(body.length(), entity.getContentLength());
    }
}
