/*
 * Sends a report through ReportClient to a LocalServer acting as a proxy, and checks both
 * callbacks. On success the server's body is passed on; a server error gives -1. The report helper
 * blocks until a callback has written the result.
 */
package com.belvazo.bugless.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ReportClientTest {

    /**
     * A one-element array, so the anonymous callback can write the result the test reads.
     */
    private final String[] result = new String[1];

    private void report(String json) throws Exception {
        ReportClient.getInstance(RuntimeEnvironment.getApplication()).report(json, new ReportCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = "ok " + response;
            }

            @Override
            public void onFailure(int code, String error) {
                result[0] = "failed " + code;
            }
        });
        // Waits until either callback has stored something.
        LocalServer.await(() -> result[0] != null);
    }

    @Test
    public void reportPostsTheJsonAndHandsOnTheAnswer() throws Exception {
        // As a proxy, the server receives requests meant for the real report host, so the recorded
        // uri is absolute.
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, "{\"ret\":0}")).asProxy()) {
            report("{\"crash\":\"NullPointerException\"}");

            assertEquals("ok {\"ret\":0}", result[0]);
            LocalServer.Recorded request = server.requests.get(0);
            assertEquals("POST", request.method);
            assertEquals("http://track2.gamesdk-cn.example/api/bugless/", request.uri);
            assertEquals("{\"crash\":\"NullPointerException\"}", request.body);
            assertEquals("application/json; charset=utf-8", request.headers.getFirst("Content-Type"));
        }
    }

    @Test
    public void aFailingServerGivesMinusOne() throws Exception {
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 500, "")).asProxy()) {
            report("{}");

            // A 500 from the server reaches onFailure as -1, not as the HTTP status.
            assertEquals("failed -1", result[0]);
        }
    }
}
