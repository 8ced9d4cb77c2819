/*
 * Keeps one value per key, and a later trace of the same key overwrites the earlier one. Values
 * come either from the caller or from the uptime clock.
 */
package com.tencent.connect.webview.tracer;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录网页加载各阶段的耗时和时间点
 */
public class WebViewTracer {

    /**
     * Concurrent map, so stages can be traced from any thread; it rejects null keys.
     */
    private final Map<String, Long> mTraces = new ConcurrentHashMap<String, Long>();

    public void trace(String key, long value) {
        mTraces.put(key, value);
    }

    /**
     * 记下当前的开机时长
     */
    public void traceState(String key) {
        trace(key, SystemClock.uptimeMillis());
    }

    /**
     * 没记过的 key 取 0
     */
    public long fetchTraceTime(String key) {
        Long value = mTraces.get(key);
        return value == null ? 0 : value;
    }
}
