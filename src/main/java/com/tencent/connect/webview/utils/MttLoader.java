/*
 * Opens a url in the browser package only if that package is installed and new enough. It starts
 * an ACTION_VIEW intent bound to that package.
 */
package com.tencent.connect.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * 用QQ浏览器打开网页
 */
public class MttLoader {

    private static final String QQBROWSER_PACKAGE = "com.tencent.mtt";

    /** 能打开网页链接的最低版本号（占位值） */
    private static final int MIN_VERSION_CODE = 600000;

    /**
     * 返回 0 表示已交给QQ浏览器，4 表示未安装，5 表示版本过低；装了却打不开链接的也算版本过低
     *
     * @param extras 随链接一起交给QQ浏览器的参数，可为 null
     */
    public static int loadUrl(Context context, String url, Bundle extras) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(QQBROWSER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 4;
        }
        // For example, versionCode 599999 returns 5 without trying to open anything.
        if (info.versionCode < MIN_VERSION_CODE) {
            return 5;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Binding the intent to the package keeps other apps from taking the link. If that package
        // has no matching activity, startActivity throws.
        intent.setPackage(QQBROWSER_PACKAGE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return 5;
        }
        return 0;
    }
}
