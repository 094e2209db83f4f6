/*
 * Stand-in for a purifier's side of the add-device flow (a device, not rebuilt here). On its
 * hotspot the device listens at 192.168.1.1:80 for the line "apply,<ssid>,2,<password>,", then
 * joins that network and reports to the cloud. This serves a SOCKS5 endpoint on a free port; the
 * JVM's socksProxyHost and socksProxyPort point the app's raw socket at it, so the app's address
 * stays as written. The device joins the network when it is one of the networks in its reach and
 * the password is that network's; from then on it counts as online at the cloud stand-in, under its
 * own id (its hotspot's MAC in hex, as the app sends it).
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceServer {

    private static final String TAG = "DeviceServer";

    /** the device's own id: its hotspot's MAC without colons, upper-cased, as the app sends it */
    public final String devicesId;
    /** the WiFi networks in the device's reach, by name, with their passwords */
    public final Map<String, String> networks = Collections.synchronizedMap(new HashMap<>());
    /** every line the device received, oldest first */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    private final CloudServer mCloud;
    private final ServerSocket mServer;

    private DeviceServer(CloudServer cloud, String mac) throws IOException {
        mCloud = cloud;
        devicesId = mac.replace(":", "").toUpperCase();
        mServer = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts the device with this hotspot MAC on a free port and points the JVM's SOCKS proxy at it.
     */
    public static DeviceServer start(CloudServer cloud, String mac) throws IOException {
        DeviceServer device = new DeviceServer(cloud, mac);
        Thread thread = new Thread(device::acceptAll, TAG);
        thread.setDaemon(true);
        thread.start();
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(device.mServer.getLocalPort()));
        return device;
    }

    public void stop() throws IOException {
        mServer.close();
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
    }

    private void acceptAll() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                serve(socket);
            } catch (IOException e) {
                // a closed server ends the loop; a broken connection waits for the next one
            }
        }
    }

    /** Answers the SOCKS5 greeting and CONNECT, then reads the line the app writes. */
    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        if (in.readUnsignedByte() != 5) {
            return;
        }
        in.skipNBytes(in.readUnsignedByte());
        out.write(new byte[]{5, 0});
        in.readUnsignedByte();
        in.readUnsignedByte();
        in.readUnsignedByte();
        int addressType = in.readUnsignedByte();
        in.skipNBytes(addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte());
        in.readUnsignedShort();
        out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
        String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
        if (line != null) {
            lines.add(line);
            apply(line.split(",", -1));
        }
    }

    /** "apply,<ssid>,2,<password>,": join the network when it is in reach and the password is right. */
    private void apply(String[] fields) {
        if (fields.length >= 4 && fields[0].equals("apply")
                && fields[3].equals(networks.get(fields[1]))) {
            mCloud.adding.online.add(devicesId);
        }
    }
}
