/*
 * Checks luckAi's streaming call against a local JDK HttpServer. ws_msgByJs must hand each chunk
 * to the success callback as it arrives, then send a done event, pass the caller's headers on,
 * report HTTP errors through fail, and go quiet when it is replaced or closed. The /stream handler
 * holds back its last chunk until the release latch opens, so a test can act while a stream is in
 * progress. stop opens the latch before stopping the server, so no handler thread stays blocked.
 */
package uts.sdk.modules.luckAi;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.TestHost;
import io.dcloud.uts.UTSJSONObject;

@RunWith(RobolectricTestRunner.class)
public class LuckAiTest {
    private final TestHost host = new TestHost().uts();
    private final TestHost.UtsCallback success = new TestHost.UtsCallback();
    private final TestHost.UtsCallback fail = new TestHost.UtsCallback();
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile String authorization;
    /**
     * Set by serve, which every test calls, so stop always has a server to stop.
     */
    private HttpServer server;

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    /** Serves /stream as chunks sent apart (the last one once released), and /broken as HTTP 500. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stream", exchange -> {
            // Recorded on the server's thread; the field is volatile so the test thread sees the
            // header once done has arrived.
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Length 0 selects a chunked body with no fixed length, so each flush can reach the
            // client on its own.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (String chunk : new String[]{"你好", "，世界"}) {
                    out.write(chunk.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(300);
                }
                // Waits up to 10 s for the test to release; on timeout the "!" is written anyway.
                release.await(10, TimeUnit.SECONDS);
                out.write("!".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException ignored) {
            }
        });
        server.createContext("/broken", exchange -> {
            // -1 means the 500 response has no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String event(Object result) {
        return ((AICallbackResult) result).getEvent();
    }

    private static String data(Object result) {
        return ((AICallbackResult) result).getData();
    }

    @Test
    public void wsMsgStreamsTheChunksThenDone() throws Exception {
        UTSJSONObject header = new UTSJSONObject();
        header.set("Authorization", "Bearer k");
        assertTrue(IndexKt.ws_msgByJs(serve() + "/stream", header, new UTSJSONObject(), success, fail));

        assertEquals("你好", data(success.next(5)));
        // Every chunk is reported with the msg event, as this second one shows.
        AICallbackResult second = success.next(5);
        assertEquals("msg", second.getEvent());
        assertEquals("，世界", second.getData());
        // Releasing only after two chunks have arrived keeps the "!" from joining them.
        release.countDown();
        assertEquals("!", data(success.next(5)));
        assertEquals("done", event(success.next(5)));
        assertEquals("Bearer k", authorization);
        assertTrue(fail.calls.payloads.isEmpty());
    }

    @Test
    public void aNewStreamReplacesTheRunningOne() throws Exception {
        String base = serve();
        IndexKt.ws_msgByJs(base + "/stream", new UTSJSONObject(), new UTSJSONObject(), success, fail);
        assertEquals("你好", data(success.next(5)));

        TestHost.UtsCallback next = new TestHost.UtsCallback();
        // The second call starts while the first stream's handler waits on the latch; from then on
        // only next receives data, and the first callback gets nothing more, not even done.
        IndexKt.ws_msgByJs(base + "/stream", new UTSJSONObject(), new UTSJSONObject(), next, fail);
        // Both handlers wait on the same latch, so one countDown frees them both.
        release.countDown();
        assertEquals("你好", data(next.next(5)));
        assertEquals("，世界", data(next.next(5)));
        assertEquals("!", data(next.next(5)));
        assertEquals("done", event(next.next(5)));
        assertTrue(success.calls.payloads.isEmpty());
    }

    @Test
    public void wsMsgReportsAnHttpError() throws Exception {
        IndexKt.ws_msgByJs(serve() + "/broken", new UTSJSONObject(), new UTSJSONObject(), success, fail);
        AICallbackResult error = fail.next(5);
        assertEquals("error", error.getEvent());
        assertEquals("HTTP错误: 500", error.getData());
        assertTrue(success.calls.payloads.isEmpty());
    }

    @Test
    public void closeAiMsgStopsTheStream() throws Exception {
        IndexKt.ws_msgByJs(serve() + "/stream", new UTSJSONObject(), new UTSJSONObject(), success, fail);
        assertEquals("你好", data(success.next(5)));

        // Closing while the handler waits, then releasing it, makes the server send the rest; the
        // sleep and the main looper idle give any late delivery a chance to show up.
        IndexKt.closeAiMsgByJs();
        release.countDown();
        Thread.sleep(1000);
        TestHost.idle();
        // neither the chunks still sent nor done
        assertTrue(success.calls.payloads.isEmpty());
        assertTrue(fail.calls.payloads.isEmpty());
    }
}
