// Stand-in for the RTMP client net.butterflytv.rtmp_client (an Android JNI build): it opens a real TCP
// connection to the host and port of the rtmp:// URL (1935 when none is given) and holds it open.
package net.butterflytv.rtmp_client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RTMPMuxer {
    /** What open answers when the connection stands. */
    public static final int CONNECTED = 134;

    private Socket socket;

    /** Connects to the server of the URL; answers CONNECTED, or a negative value when that fails. */
    public int open(String url, int width, int height) {
        try {
            URI uri = URI.create(url);
            if (uri.getHost() == null) {
                return -2;
            }
            Socket connection = new Socket();
            connection.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
            socket = connection;
            return CONNECTED;
        } catch (IllegalArgumentException e) {
            return -2;
        } catch (IOException e) {
            return -1;
        }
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
