/*
 * Runs a JDK HttpServer on a loopback port that records each request and hands it to a
 * test-supplied Answer. asProxy makes it the JVM-wide http proxy through system properties, and
 * close clears them again. Requests are handled on the server's thread, so they go into a
 * copy-on-write list that the test thread can read while they arrive. await spins the Robolectric
 * main looper until a condition about them holds.
 */
package support;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local HTTP server for tests. As the JVM's http proxy it receives the requests for the
 * code's own hosts (which never resolve) with their absolute URLs and Host headers.
 */
public final class LocalServer implements AutoCloseable {

    public interface Answer {
        void answer(Recorded request, HttpExchange exchange) throws IOException;
    }

    public static final class Recorded {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final String body;

        Recorded(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }
    }

    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(Answer answer) throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request is read in full and listed before the Answer runs, so it is recorded
            // before any reply reaches the client.
            Recorded recorded = new Recorded(exchange, new String(readAll(exchange.getRequestBody()), "UTF-8"));
            requests.add(recorded);
            answer.answer(recorded, exchange);
        });
        server.start();
    }

    /** Sends the JVM's http requests to this server. */
    public LocalServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Override
    public void close() {
        // Cleared even if asProxy was never called, so later tests do not send http through a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes("UTF-8"));
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 means no body, whereas 0 would announce a chunked body; closing the
        // stream ends the exchange.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turns true on the final pass still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
