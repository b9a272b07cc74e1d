// Stand-in for the RTMP client net.butterflytv.rtmp_client (an Android JNI build): it opens a real TCP
// connection to the host and port of the rtmp:// URL (1935 when none is given), does the RTMP handshake on
// it and holds it open.
package net.butterflytv.rtmp_client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.Random;

public class RTMPMuxer {
    /** What open answers when the connection stands. */
    public static final int CONNECTED = 134;
    private static final int RTMP_VERSION = 3;
    private static final int HANDSHAKE_SIZE = 1536;

    private Socket socket;

    /** Connects to the server of the URL; answers CONNECTED, or a negative value when that or the handshake fails. */
    public int open(String url, int width, int height) {
        try {
            URI uri = URI.create(url);
            if (uri.getHost() == null) {
                return -2;
            }
            Socket connection = new Socket();
            connection.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
            connection.setSoTimeout(5000);
            if (!handshake(connection)) {
                connection.close();
                return -3;
            }
            socket = connection;
            return CONNECTED;
        } catch (IllegalArgumentException e) {
            return -2;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The RTMP handshake: C0 (the version) and C1 (time, zero, random bytes) out; S0, S1 and S2 back; C2 (S1
     * echoed) out. False when the server answers another version.
     */
    private static boolean handshake(Socket connection) throws IOException {
        byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
        new Random().nextBytes(c0c1);
        c0c1[0] = RTMP_VERSION;
        Arrays.fill(c0c1, 1, 9, (byte) 0);
        OutputStream out = connection.getOutputStream();
        out.write(c0c1);
        out.flush();
        byte[] s0s1s2 = new byte[1 + 2 * HANDSHAKE_SIZE];
        new DataInputStream(connection.getInputStream()).readFully(s0s1s2);
        if (s0s1s2[0] != RTMP_VERSION) {
            return false;
        }
        out.write(s0s1s2, 1, HANDSHAKE_SIZE);
        out.flush();
        return true;
    }

    /** 1 while connected, else 0. */
    public int isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed() ? 1 : 0;
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
