/*
 * Created once by WebViewManager.init and shared by the whole web container. It bundles a settable
 * logger, one background thread and AppSetting, which reads process, manifest and package facts
 * from the application context. Each AppSetting getter queries the system on every call; no value
 * is cached.
 */
package com.tencent.connect.webview.build;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.tencent.connect.webview.interfaces.LogInterface;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * web容器用到的宿主服务：日志、后台线程和应用信息
 */
public class WebViewPluginClient {

    public LogInterface mLog;

    /**
     * One instance per client, so all background tasks of the container share one thread.
     */
    public final WebThread mThread = new WebThread();

    public final AppSetting mAppSetting;

    public WebViewPluginClient(Context context) {
        // Keeps only the application context, so AppSetting holds no Activity.
        mAppSetting = new AppSetting(context.getApplicationContext());
    }

    /**
     * 后台线程：任务按提交顺序立即在同一个线程上执行
     */
    public static class WebThread {

        /**
         * A single worker thread: tasks run one after another in submit order, never at the same
         * time.
         */
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

        public void postImmediately(Runnable task) {
            mExecutor.execute(task);
        }
    }

    /**
     * 宿主应用的信息，读自进程、应用清单和包信息
     */
    public static class AppSetting {

        /** 加在 UserAgent 里的本容器标识 */
        private static final String EXTRA_UA = "OpenWebView";

        /** 渠道名取自应用清单 application 下这个 meta-data */
        private static final String META_CHANNEL = "channel";

        private final Context mContext;

        AppSetting(Context context) {
            mContext = context;
        }

        public String getProcessName() {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Either the service or its process list can be missing; both cases drop to the
            // manifest fallback below.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Picks the entry whose pid is this process, since an app can run several
                    // processes.
                    if (process.pid == Process.myPid()) {
                        return process.processName;
                    }
                }
            }
            // The process name declared for the application, used when the running list has no
            // match.
            return mContext.getApplicationInfo().processName;
        }

        public boolean isDebugVersion() {
            // True only when the debuggable bit is set in the application flags.
            return (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        public String getChannelName() {
            try {
                Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (metaData != null && metaData.get(META_CHANNEL) != null) {
                    // String.valueOf also turns a numeric meta-data value into text, e.g. 123
                    // becomes "123".
                    return String.valueOf(metaData.get(META_CHANNEL));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Empty when the key is missing, has a null value, or the package lookup fails.
            return "";
        }

        public String getExtraUA() {
            return EXTRA_UA;
        }

        public String getAppName() {
            return String.valueOf(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
        }

        public String getSubVersion() {
            PackageInfo info = getPackageInfo();
            // An empty string, not null, when the package info cannot be read.
            return info == null ? "" : info.versionName;
        }

        public int getVersionCode() {
            PackageInfo info = getPackageInfo();
            return info == null ? 0 : info.versionCode;
        }

        private PackageInfo getPackageInfo() {
            try {
                return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Null tells both version getters to fall back to "" or 0.
                return null;
            }
        }
    }
}
