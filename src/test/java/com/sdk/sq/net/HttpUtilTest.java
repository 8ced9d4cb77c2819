/*
 * Runs HttpUtil against a local server that records each request it receives. GET must append the
 * parameters to the URL query, POST must send them as a form body, the headers must reach the
 * server on both, and an error status must come back through onRequestError. Both tests share one
 * callback that writes its outcome into result, and LocalServer.await polls until that slot is
 * set.
 */
package com.sdk.sq.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * A one-slot array, so the anonymous callback can write the outcome; null means no answer has
     * arrived yet.
     */
    private final String[] result = new String[1];

    private final HttpRequestCallBack callBack = new HttpRequestCallBack() {
        @Override
        public void onRequestSuccess(String response) {
            result[0] = "ok " + response;
        }

        @Override
        public void onRequestError(String error) {
            result[0] = "error";
        }
    };

    @Test
    public void getAndPostReachTheServerWithParamsAndHeaders() throws Exception {
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, "answer " + r.method)).asProxy()) {
            HttpUtil http = HttpUtil.getInstance(RuntimeEnvironment.getApplication());
            Map<String, String> params = new LinkedHashMap<>();
            params.put("uid", "7");
            params.put("v", "2");
            // Holds a non-ASCII character, a space, & and =, so the asserts below show how each of
            // the two encodings escapes them.
            params.put("name", "李 a&b=c");
            Map<String, String> headers = Collections.singletonMap("X-Sign", "abc");

            http.get("http://m-api.gamesdk-cn.example/user?x=1", params, headers, callBack);
            LocalServer.await(() -> result[0] != null);
            assertEquals("ok answer GET", result[0]);
            // GET keeps the existing x=1 and adds each param after &, in insertion order. UTF-8
            // bytes are percent-encoded and the space becomes %20.
            assertEquals("http://m-api.gamesdk-cn.example/user?x=1&uid=7&v=2&name=%E6%9D%8E%20a%26b%3Dc", server.requests.get(0).uri);
            assertEquals("abc", server.requests.get(0).headers.getFirst("X-Sign"));

            // Cleared so the next await waits for the POST's own answer instead of returning at
            // once on the GET's.
            result[0] = null;
            http.post("http://m-api.gamesdk-cn.example/login", params, headers, callBack);
            LocalServer.await(() -> result[0] != null);
            assertEquals("ok answer POST", result[0]);
            LocalServer.Recorded post = server.requests.get(1);
            assertEquals("http://m-api.gamesdk-cn.example/login", post.uri);
            // The form body encodes the same space as + rather than %20 and ends with a trailing
            // &.
            assertEquals("uid=7&v=2&name=%E6%9D%8E+a%26b%3Dc&", post.body);
            assertEquals("abc", post.headers.getFirst("X-Sign"));
        }
    }

    @Test
    public void anErrorReachesOnRequestError() throws Exception {
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 404, "")).asProxy()) {
            // A 404 status counts as failure, so the callback records "error" rather than the
            // empty body.
            HttpUtil.getInstance(RuntimeEnvironment.getApplication()).get("http://m-api.gamesdk-cn.example/none", callBack);
            LocalServer.await(() -> result[0] != null);
            assertEquals("error", result[0]);
        }
    }
}
