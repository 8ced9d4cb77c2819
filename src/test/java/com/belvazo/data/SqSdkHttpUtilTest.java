/*
 * Tests SqSdkHttpUtil's fallback path. A failed request to the SDK host is retried on each IP that
 * HttpDNS returns, with the original Host header. GET and POST keep their method, and https never
 * falls back to plain http. Failures reach onRequestError, and cached IPs are used until their TTL
 * ends. setUp starts a fake HttpDNS and a proxy LocalServer, then resets the util singleton's
 * state.
 */
package com.belvazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import httpdns.HttpDnsServer;
import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SqSdkHttpUtilTest {

    private static final String HOST = "m-api.gamesdk-cn.example";

    private HttpDnsServer dns;
    private LocalServer server;
    private SqSdkHttpUtil util;
    private String result;

    @Before
    public void setUp() throws Exception {
        // A TTL of 60 seconds keeps the IPs cached for the whole test.
        dns = new HttpDnsServer(60);
        dns.add(HOST, "192.0.2.1", "192.0.2.2");
        // The util reads the HttpDNS address from this system property.
        System.setProperty("httpdns.url", dns.url());
        // the SDK host itself and 192.0.2.1 fail, 192.0.2.2 answers
        server = new LocalServer((r, ex) -> LocalServer.reply(ex,
                r.uri.startsWith("http://192.0.2.2/") ? 200 : 500, "hello")).asProxy();
        util = SqSdkHttpUtil.getInstance(RuntimeEnvironment.getApplication());
        // The util is a singleton that outlives each test, so its last-failure time and IP cache
        // are reset here.
        util.lastDnsTimestamp = 0;
        util.ipCache.clear();
    }

    @After
    public void tearDown() {
        server.close();
        dns.stop();
        System.clearProperty("httpdns.url");
    }

    /**
     * Sends uid=7 by GET or POST and waits until a callback has set the result.
     */
    private String call(boolean post, String url) throws Exception {
        result = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "7");
        SqRequestCallBack callBack = new SqRequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                result = "ok " + response;
            }

            @Override
            public void onRequestError(String error) {
                result = "error " + error;
            }
        };
        if (post) {
            util.post(url, params, callBack);
        } else {
            util.get(url, params, callBack);
        }
        LocalServer.await(() -> result != null);
        return result;
    }

    @Test
    public void aFailingPostIsRetriedOnEachHttpDnsIpWithItsHost() throws Exception {
        assertEquals("ok hello", call(true, "http://" + HOST + "/sdk/login"));

        assertEquals(3, server.requests.size());
        assertEquals("http://" + HOST + "/sdk/login", server.requests.get(0).uri);
        assertEquals("http://192.0.2.1/sdk/login", server.requests.get(1).uri);
        assertEquals("http://192.0.2.2/sdk/login", server.requests.get(2).uri);
        for (LocalServer.Recorded request : server.requests) {
            assertEquals("POST", request.method);
            assertEquals(HOST, request.headers.getFirst("Host"));
            // POST sends the form body with a trailing '&'.
            assertEquals("uid=7&", request.body);
        }

        // within a minute of the failure the SDK hosts skip the normal route
        assertEquals("ok hello", call(true, "http://" + HOST + "/sdk/pay"));
        // Index 3 is the first try of the second call, which goes straight to the first IP.
        assertEquals("http://192.0.2.1/sdk/pay", server.requests.get(3).uri);
    }

    @Test
    public void getStaysAGetOnBothRoutes() throws Exception {
        assertEquals("ok hello", call(false, "http://" + HOST + "/sdk/info"));

        // GET puts the parameters into the query string.
        assertEquals("http://" + HOST + "/sdk/info?uid=7", server.requests.get(0).uri);
        // Index 2 is the third try, after the host and 192.0.2.1.
        assertEquals("http://192.0.2.2/sdk/info?uid=7", server.requests.get(2).uri);
        for (LocalServer.Recorded request : server.requests) {
            assertEquals("GET", request.method);
        }
    }

    @Test
    public void anHttpsRequestIsNeverRetriedOverPlainHttp() throws Exception {
        // the https proxy is this server, which takes no CONNECT, so each https attempt fails
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        try {
            assertEquals("error 网络请求失败", call(true, "https://" + HOST + "/sdk/pay"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // No request reached the server, so no plain-http retry was made.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failuresOfTheRetriesAndOfHttpDnsReachOnRequestError() throws Exception {
        // HTTP DNS now returns only the failing IP, so every try fails.
        dns.add(HOST, "192.0.2.1");
        assertEquals("error 网络请求失败", call(true, "http://" + HOST + "/a"));

        // a host HttpDNS does not know gets an empty answer, which is no JSON
        assertTrue(call(true, "http://s-api.gamesdk-cn.example/a").startsWith("error "));

        try (LocalServer badDns = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, "192.0.2.1;192.0.2.2,60"))) {
            System.setProperty("httpdns.url", badDns.url("/d"));
            // The reply is not JSON, and the error message includes the raw body.
            assertEquals("error DNS exception 192.0.2.1;192.0.2.2,60", call(true, "http://pvt-api.gamesdk-cn.example/a"));
        }
    }

    @Test
    public void cachedIpsAreUsedUntilTheirTtlEnds() throws Exception {
        // A one-second TTL, so the test can outlast it.
        HttpDnsServer shortDns = new HttpDnsServer(1);
        try {
            shortDns.add(HOST, "192.0.2.2");
            System.setProperty("httpdns.url", shortDns.url());
            call(true, "http://" + HOST + "/a");
            shortDns.add(HOST, "192.0.2.3", "192.0.2.2");

            call(true, "http://" + HOST + "/b");
            assertEquals("http://192.0.2.2/b", server.requests.get(server.requests.size() - 1).uri);

            // Sleeps past the one-second TTL so the next call asks HttpDNS again.
            Thread.sleep(1100);
            call(true, "http://" + HOST + "/c");
            assertEquals("http://192.0.2.3/c", server.requests.get(server.requests.size() - 2).uri);
        } finally {
            shortDns.stop();
        }
    }
}
