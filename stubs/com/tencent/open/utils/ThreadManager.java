// Stand-in for the QQ SDK's thread helper (com.tencent.open.utils.ThreadManager) that OpenWebViewBuilder
// uses: a handler on the main looper, and one background thread for file work.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static Handler sMainHandler;

    private static final ExecutorService FILE_THREAD = Executors.newSingleThreadExecutor();

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void executeOnFileThread(Runnable task) {
        FILE_THREAD.execute(task);
    }
}
