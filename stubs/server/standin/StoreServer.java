/*
 * Stand-in for the app store's listing page (https://play.google.com/store/apps/details?id=...),
 * from which the about screen reads the newest version; the store is not rebuilt here. It serves
 * one port on this machine as the JVM's HTTPS proxy (https.proxyHost, https.proxyPort): it answers
 * the CONNECT, then speaks TLS under a certificate for the store's host that keytool makes once a
 * run, and which the run's HTTPS connections are made to trust. The page it serves shows the
 * version the run gives it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StoreServer {

    public static final String HOST = "play.google.com";
    private static final String PASSWORD = "standin";

    /** the store's key and certificate: made once a run */
    private static File sKeyStore;

    /** the version the listing shows; null leaves it off the page */
    public volatile String version;

    private final ServerSocket mServer;
    private final SSLSocketFactory mTls;
    private final SSLSocketFactory mTrusting;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    private StoreServer() throws IOException, GeneralSecurityException {
        makeCertificate();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(sKeyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        mTls = context.getSocketFactory();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("store", keys.getCertificate("store"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, trustManagers.getTrustManagers(), null);
        mTrusting = trusting.getSocketFactory();
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts the stand-in on a free port, its listing showing this version, points the JVM's
     * HTTPS proxy at it and makes HTTPS connections trust its certificate.
     */
    public static StoreServer start(String version) throws IOException, GeneralSecurityException {
        StoreServer server = new StoreServer();
        server.version = version;
        Thread thread = new Thread(server::serve, "store-standin");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.mServer.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.mTrusting);
        return server;
    }

    /**
     * Stops serving. The proxy setting stays, so that a late fetch fails here rather than leaving
     * this machine.
     */
    public void stop() throws IOException {
        mServer.close();
    }

    /** The request line of every page asked for so far, oldest first. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private static synchronized void makeCertificate() throws IOException, GeneralSecurityException {
        if (sKeyStore != null) {
            return;
        }
        File dir = Files.createTempDirectory("store-standin").toFile();
        File keyStore = new File(dir, "store.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "store", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        sKeyStore = keyStore;
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                answer(socket);
            } catch (IOException e) {
                // a closed server ends the loop; a broken connection ends only itself
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        // CONNECT play.google.com:443 HTTP/1.1
        String[] connect = readHead(socket.getInputStream()).split(" ");
        OutputStream plain = socket.getOutputStream();
        if (connect.length < 2 || !connect[0].equals("CONNECT") || !connect[1].equals(HOST + ":443")) {
            plain.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        plain.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        plain.flush();
        try (SSLSocket tls = (SSLSocket) mTls.createSocket(socket, HOST, 443, false)) {
            tls.setUseClientMode(false);
            String request = readHead(tls.getInputStream());
            mRequests.add(request);
            String[] parts = request.split(" ");
            boolean listing = parts.length > 1 && parts[1].startsWith("/store/apps/details?id=");
            byte[] body = (listing ? listingPage() : "").getBytes(StandardCharsets.UTF_8);
            OutputStream out = tls.getOutputStream();
            out.write(((listing ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                    + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }
    }

    /** The listing's facts, each value in an element of class "htlgb"; the seventh is the version. */
    private String listingPage() {
        String[][] facts = {{"Updated", "January 1, 2024"}, {"Size", "12M"}, {"Installs", "10,000+"},
                {"Content rating", "Everyone"}, {"Requires Android", "5.0 and up"}, {"Offered by", "PriroTor"},
                {"Current Version", version}};
        StringBuilder page = new StringBuilder("<html><head><title>PriroTor</title></head><body><dl>");
        for (String[] fact : facts) {
            if (fact[1] == null) {
                continue;
            }
            page.append("<dt>").append(fact[0]).append("</dt><dd class=\"htlgb\">").append(fact[1]).append("</dd>");
        }
        return page.append("</dl></body></html>").toString();
    }

    /** The first line of a request whose head ends with an empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0d0a0d0a) {
                break;
            }
        }
        String text = head.toString(StandardCharsets.US_ASCII);
        int end = text.indexOf("\r\n");
        return end < 0 ? text : text.substring(0, end);
    }
}
