/*
 * Sends GET and POST requests through HttpUtil. When one fails, it retries against IP addresses
 * looked up over HTTP DNS, calling each IP in turn with the original Host header until one
 * succeeds or the list runs out. A failure on one of the listed API hosts stamps lastDnsTimestamp.
 * For the next minute, new requests to listed hosts skip the normal path and start directly with
 * the IP fallback, except URLs containing the tracking domain. Lookup results are cached per host
 * in ipCache until their TTL ends. The caller's SqRequestCallBack gets one success or one error
 * per request.
 */
package com.belvazo.data;

import android.content.Context;
import android.util.Log;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// 请求管理，解决DNS攻击问题，对请求异常的接口进行降级
public class SqSdkHttpUtil {

    private static final String TAG = "SqSdkHttpUtil";
    // 用于HttpDns
    private static final String HTTP_DNS_URL = "http://119.29.29.29/d";
    /**
     * Passed as the id query parameter of every lookup.
     */
    private static final String HTTP_DNS_ID = "YOUR_HTTPDNS_ID";

    private static SqSdkHttpUtil instance;

    /**
     * Length of the attack window in milliseconds, checked by isDNSAttack.
     */
    private static final long EFFECTIVE_TIME = 60000; // 一分钟
    private static final String METHOD_GET = "get";
    private static final String METHOD_POST = "post";

    /**
     * Starts at 0, so the window stays closed until the first failure on a listed host.
     */
    long lastDnsTimestamp; // 最后一次检测攻击DNS的时间戳

    private Context mContext;
    /**
     * Keyed by the host from getHost; a lookup replaces the entry, and downGradeRequest drops it
     * once its TTL has passed.
     */
    Map<String, IpModel> ipCache;

    private SqSdkHttpUtil(Context ctx) {
        this.mContext = ctx;
        ipCache = new HashMap<>();
    }

    /**
     * The application context is kept so the singleton holds no activity; the first caller's
     * context is the one used.
     */
    public static SqSdkHttpUtil getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SqSdkHttpUtil.class) {
                if (instance == null) {
                    instance = new SqSdkHttpUtil(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Compared by exact String.equals against the URL's host, which excludes port and path; only
     * these hosts open the window or skip straight to the fallback.
     */
    private static final String[] hosts = {
            "m.api.m.gamesdk.example",
            "s.api.m.gamesdk.example",
            "mpay.api.m.gamesdk.example",
            "spay.api.m.gamesdk.example",
            "pvt.api.m.gamesdk.example",
            "m-api.gamesdk-cn.example",
            "s-api.gamesdk-cn.example",
            "mpay-api.gamesdk-cn.example",
            "spay-api.gamesdk-cn.example",
            "pvt-api.gamesdk-cn.example"
    };

    public void post(final String url, final HashMap<String, String> params,
                     final SqRequestCallBack callBack) {
        // Skips the normal attempt only when all three hold: the window is open, the URL lacks the
        // tracking domain, and the host is listed.
        if (isDNSAttack() && !url.contains("track.gamesdk-cn.example") && needRetry(getHost(url))) {

            downGradeRequest(METHOD_POST, url, params, callBack);

        } else {
            HttpUtil httpUtil = HttpUtil.getInstance(mContext);
            httpUtil.post(url, params, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String response) {
                    callBack.onRequestSuccess(response);
                }

                @Override
                public void onRequestError(String error) {
                    // Only listed hosts open the window, but any failed request, listed or not,
                    // still falls back to HTTP DNS.
                    if (needRetry(getHost(url))) {
                        lastDnsTimestamp = System.currentTimeMillis();
                    }
                    downGradeRequest(METHOD_POST, url, params, callBack);
                }
            });
        }

    }

    public void get(final String url, final HashMap<String, String> params,
                    final SqRequestCallBack callBack) {
        // Same gating and fallback as post, with the GET method kept for the retries.
        if (isDNSAttack() && !url.contains("track.gamesdk-cn.example") && needRetry(getHost(url))) {

            downGradeRequest(METHOD_GET, url, params, callBack);

        } else {
            HttpUtil httpUtil = HttpUtil.getInstance(mContext);
            httpUtil.get(url, params, new HttpRequestCallBack() {
                @Override
                public void onRequestSuccess(String response) {
                    callBack.onRequestSuccess(response);
                }

                @Override
                public void onRequestError(String error) {
                    if (needRetry(getHost(url))) {
                        lastDnsTimestamp = System.currentTimeMillis();
                    }
                    downGradeRequest(METHOD_GET, url, params, callBack);
                }
            });
        }
    }

    final void downGradeRequest(final String method, final String url, final HashMap<String, String> params,
                                final SqRequestCallBack callBack) {
        String host = getHost(url);
        final IpModel ipModel = ipCache.get(host);
        if (ipModel != null) {
            if (ipModel.isEffective()) {
                // Each new DownGradeRequest starts at index 0, so every cached IP is tried again
                // for this request.
                DownGradeRequest request = new DownGradeRequest(method, url, ipModel, params, callBack);
                retry(request);
            } else {
                ipCache.remove(host);
                // 缓存的IP已过期，重新解析
                httpDNS(method, url, params, callBack);
            }
        } else {
            httpDNS(method, url, params, callBack);
        }
    }

    /**
     * Takes the next unused IP. An error on that IP calls retry again, which advances the index,
     * so with three IPs the request gets at most three attempts before the caller sees the
     * failure.
     */
    final void retry(final DownGradeRequest downGradeRequest) {
        Log.e(TAG, "retry --> " + downGradeRequest.ipIndex);
        final String ip = downGradeRequest.getRetryIp();
        if (ip != null) {
            // Swaps the host for the IP but keeps protocol, port, path and query.
            String url = exchangeHost(ip, downGradeRequest.url);
            if (downGradeRequest.method.equals(METHOD_GET)) {
                Map<String, String> headers = new HashMap<>();
                // The original name goes in the Host header so the server at that IP can still
                // tell which site is meant.
                headers.put("Host", getHost(downGradeRequest.url));

                HttpUtil.getInstance(mContext).get(url, downGradeRequest.params, headers,
                        new HttpRequestCallBack() {
                            @Override
                            public void onRequestSuccess(String response) {
                                downGradeRequest.callBack.onRequestSuccess(response);
                            }

                            @Override
                            public void onRequestError(String error) {
                                retry(downGradeRequest);
                            }
                        });

            } else {
                Map<String, String> headers = new HashMap<>();
                headers.put("Host", getHost(downGradeRequest.url));
                HttpUtil.getInstance(mContext).post(url, downGradeRequest.params, headers,
                        new HttpRequestCallBack() {
                            @Override
                            public void onRequestSuccess(String response) {
                                downGradeRequest.callBack.onRequestSuccess(response);
                            }

                            @Override
                            public void onRequestError(String error) {
                                retry(downGradeRequest);
                            }
                        });
            }
        } else {
            // Every IP has been tried, or the lookup returned none.
            downGradeRequest.callBack.onRequestError("网络请求失败");
        }
    }

    private void httpDNS(final String reqMethod, final String url,
                         final HashMap<String, String> params, final SqRequestCallBack callBack) {

        final String host = getHost(url);
        // The base address can be replaced through the httpdns.url system property; the host
        // passes through HttpDNSUtils.enEBC before it is sent as dn.
        String dnsUrl = System.getProperty("httpdns.url", HTTP_DNS_URL) + "?dn=" + HttpDNSUtils.enEBC(host)
                + "&id=" + HTTP_DNS_ID + "&ttl=1";
        HttpUtil.getInstance(mContext).get(dnsUrl, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                log("HttpDns Resp： ip = " + response + ",  host = " + host);
                // A body containing a semicolon counts as a failed lookup. Any other body must be
                // JSON with an ips array of strings and an integer ttl in seconds, or the catch
                // below reports the JSONException.
                if (response != null && !response.contains(";")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("ips");
                        String ips[] = new String[jsonArray.length()];
                        for (int i = 0; i < ips.length; i++) {
                            ips[i] = jsonArray.getString(i);
                        }
                        IpModel ipModel = new IpModel(ips, jsonObject.getInt("ttl"),
                                System.currentTimeMillis());
                        ipCache.put(host, ipModel);
                        DownGradeRequest downGradeRequest = new DownGradeRequest(
                                reqMethod, url, ipModel, params, callBack);
                        // ipModel is never null here, so this fails only on TTL: with ttl 0, an
                        // elapsed 0 seconds is not below 0, and the caller gets the DNS error.
                        if (downGradeRequest.ipModel != null && downGradeRequest.ipModel.isEffective()) {
                            retry(downGradeRequest);
                        } else {
                            callBack.onRequestError("DNS exception " + response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "JSONException");
                        callBack.onRequestError(e.getMessage());
                    }
                } else {
                    callBack.onRequestError("DNS exception " + response);
                }
            }

            @Override
            public void onRequestError(String error) {
                callBack.onRequestError(error);
            }
        });
    }

    /**
     * Returns an empty string, never null, for a null, empty or malformed URL; the empty host
     * matches no listed host, so needRetry is false.
     */
    final String getHost(String url) {
        String host = "";
        if (url != null && !"".equals(url)) {
            try {
                URL mUrl = new URL(url);
                host = mUrl.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        log("getHost url: " + url + ", host: " + host);
        return host;
    }

    /**
     * Rebuilds the URL with the IP as host. A URL with port 8080 and path /p?q=1 keeps both, and
     * the -1 that getPort gives when no port is set means the default port. A malformed input
     * yields an empty string.
     */
    private String exchangeHost(String ip, String url) {
        log("exchangeHost ip --> " + ip + ", url --> " + url);
        URL mUrl;
        String requestUrl = "";
        try {
            mUrl = new URL(url);
            log(mUrl.getProtocol());


            String path = mUrl.getFile();
            log(path);
            requestUrl = new URL(mUrl.getProtocol(), ip, mUrl.getPort(), path).toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        log(requestUrl);
        return requestUrl;
    }

    final void log(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * With a stamp at time t, a call at t + 59,999 ms is inside the window and one at t + 60,000
     * ms is not.
     */
    private boolean isDNSAttack() {
        return System.currentTimeMillis() - lastDnsTimestamp < EFFECTIVE_TIME;
    }

    /**
     * Linear scan; host must not be null, which getHost guarantees.
     */
    final boolean needRetry(String host) {
        boolean need = false;
        for (int i = 0; i < hosts.length; i++) {
            if (host.equals(hosts[i])) {
                need = true;
                break;
            }
        }
        return need;
    }

    // downgrade request
    static class DownGradeRequest {
        String method;
        String url;
        IpModel ipModel;
        HashMap<String, String> params;
        SqRequestCallBack callBack;

        // 重试的标记
        int ipIndex;

        DownGradeRequest(String method, String url, IpModel ipModel, HashMap<String, String> params,
                         SqRequestCallBack callBack) {
            super();
            this.method = method;
            this.url = url;
            this.ipModel = ipModel;
            this.params = params;
            this.callBack = callBack;
        }

        /**
         * ipIndex counts the IPs handed out so far; the post-increment returns ips[0] first and
         * null once all are used.
         */
        String getRetryIp() {
            if (ipIndex < ipModel.ips.length) {
                return ipModel.ips[ipIndex++];
            }
            return null;
        }
    }

    // 从HttpDns获取的IP信息
    static class IpModel {
        private String ips[];
        private int ttl;
        private long requestTimestamp;

        IpModel(String ips[], int ttl, long requestTimestamp) {
            super();
            this.ips = ips;
            this.ttl = ttl;
            this.requestTimestamp = requestTimestamp;
        }

        /**
         * Age is cut to whole seconds: with ttl 60, an entry 59,999 ms old is still valid and one
         * 60,000 ms old is not.
         */
        boolean isEffective() {
            // 小于设定的有效时间后，认为是有效的
            return ((System.currentTimeMillis() - requestTimestamp) / 1000) < ttl;
        }

    }

}
