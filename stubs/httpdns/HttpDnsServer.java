// Stand-in for the HttpDNS service that SqSdkHttpUtil asks (its enterprise query /d?dn=..&id=..&ttl=1):
// a small local server on this machine. It decrypts dn with the key of HttpDNSUtils and answers
// {"ips":[...],"ttl":N} for the hosts it is given, and an empty body for any other.
package httpdns;

import com.belvazo.data.HttpDNSUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class HttpDnsServer {

    private final HttpServer server;
    private final Map<String, String[]> hosts = new ConcurrentHashMap<>();
    private final int ttl;

    public HttpDnsServer(int ttl) throws IOException {
        this.ttl = ttl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", this::answer);
        server.start();
    }

    public void add(String host, String... ips) {
        hosts.put(host, ips);
    }

    /** The value for the "httpdns.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/d";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = "";
        try {
            String dn = null;
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("dn=")) {
                    dn = URLDecoder.decode(pair.substring(3), "UTF-8");
                }
            }
            String[] ips = hosts.get(decrypt(dn));
            if (ips != null) {
                body = new JSONObject().put("ips", new JSONArray(ips)).put("ttl", ttl).toString();
            }
        } catch (Exception e) {
            body = "";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(HttpDNSUtils.HTTP_DNS_KEY.getBytes("UTF-8"))));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
