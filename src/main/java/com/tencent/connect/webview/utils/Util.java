/*
 * Static helpers for the web-view layer: opening the system browser, matching hosts against
 * wildcard rules, classifying the active network for a user-agent suffix, reading and deleting
 * files, escaping text as JS string literals, cutting host names down to a given number of labels,
 * and masking sensitive keys in URLs, cookies and stack traces. getExtraUserAgentString builds on
 * getNetWorkTypeString, which maps the code from getNetWorkType and getMobileNetwork, and it reads
 * app settings from the plugin client held by WebViewManager. getSpecifiedLevelDomain logs its
 * result through that same client, masking the URL with filterKeyForLog first. The class has no
 * fields, so no helper carries state between calls.
 */
package com.tencent.connect.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.build.WebViewPluginClient;
import com.tencent.connect.webview.constant.WebViewConstant;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Util {

    /**
     * 拉起系统内置浏览器
     *
     * @param context
     * @param url
     */
    public static final void callSystemBrowser(final Context context, String url) {
        // CATEGORY_BROWSABLE limits the intent to activities that accept links opened from a
        // browser context.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            // Only ActivityNotFoundException is caught and logged; any other exception from
            // startActivity reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有可处理该Intent的Activity
            WebViewManager.getInstance().getClient().mLog.e("Util", e.getMessage());
        }

    }

    /**
     * 判断域名domain2是否匹配规则domain1
     * <p>
     * domain1 为 * 时匹配任意域名；为 *.* 时匹配任意包含 . 的域名；
     * <p>
     * 以 * 开头时按域名层级做后缀匹配；以 * 结尾时做前缀匹配；否则要求两者完全相等
     *
     * @param domain1 匹配规则
     * @param domain2 待匹配的域名
     * @return 是否匹配
     */
    public static boolean isDomainMatch(String domain1, String domain2) {
        // Null or empty rule or host never matches, even for the "*" rule.
        if (TextUtils.isEmpty(domain1) || TextUtils.isEmpty(domain2)) {
            return false;
        }

        if ("*".equals(domain1)) {
            // 通配符，匹配任意
            return true;
        } else if ("*.*".equals(domain1)) {
            // 匹配任意包含.的域名
            int index1 = domain2.indexOf('.');
            if (index1 == -1) {
                // domain2是一级域名，不支持
                return false;
            }
            return true;
        } else if (domain1.startsWith("*")) {
            // 域名后缀匹配
            String suffix = domain1.substring(1);
            if (suffix.length() == 0 || suffix.charAt(0) == '.') {
                // Rules like "*.example.com" become the suffix ".example.com", so "a.example.com"
                // matches but the bare "example.com" does not.
                return domain2.endsWith(suffix);
            }
            // A suffix without a leading dot must equal the host or follow a dot in it:
            // "*example.com" matches "example.com" and "a.example.com" but not "myexample.com".
            // All comparisons here are case-sensitive.
            return domain2.equals(suffix) || domain2.endsWith("." + suffix);
        } else if (domain1.endsWith("*")) {
            // 域名的前缀匹配，不建议
            return domain2.startsWith(domain1.substring(0, domain1.length() - 1));
        } else {
            // 完全相等
            return domain2.equals(domain1);
        }
    }

    /**
     * 获取解码器版本
     *
     * @return 版本号数组，系统版本过低时为null
     */
    public static int[] getDecoderVersion() {
        // Maps the running API level to a fixed four-element array. Levels below
        // ICE_CREAM_SANDWICH return null, and every level above KITKAT shares one array. Each call
        // returns a fresh array, so a caller may modify it.
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return new int[]{0, 1, 2, 0};
        } else if (Build.VERSION_CODES.JELLY_BEAN == sdkVersion) {
            return new int[]{0, 1, 2, 0};
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 == sdkVersion) {
            return new int[]{0, 2, 0, 0};
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR2 == sdkVersion) {
            return new int[]{0, 2, 1, 0};
        } else if (Build.VERSION_CODES.KITKAT == sdkVersion) {
            return new int[]{0, 3, 2, 0};
        } else if (sdkVersion > Build.VERSION_CODES.KITKAT) {
            return new int[]{0, 4, 1, 0};
        } else {
            return null;
        }
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return int 0 -- cable;1 -- wifi;2 -- 2G;3 -- 3G;4 -- 4G
     */
    public static int getNetWorkType(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, or one that is not connected, leaves the result at
        // WebViewConstant.NONE.
        NetworkInfo info = cm.getActiveNetworkInfo();

        int netWorkType = WebViewConstant.NONE;

        if (info != null && info.isConnected()) {
            String netType = info.getTypeName();

            // Any connected type other than WIFI or MOBILE yields CABLE, and no active connection
            // yields WebViewConstant.NONE.
            if (netType.equalsIgnoreCase("WIFI")) {
                netWorkType = WebViewConstant.WIFI;
            } else if (netType.equalsIgnoreCase("MOBILE")) {
                // A mobile connection with a default proxy host set is reported as CABLE; only a
                // proxy-free mobile link is refined into 2G, 3G or 4G.
                netWorkType = TextUtils.isEmpty(Proxy.getDefaultHost()) ? getMobileNetwork(context) : WebViewConstant.CABLE;
            } else {
                netWorkType = WebViewConstant.CABLE;
            }
        }

        return netWorkType;
    }

    /**
     * 获取网络类型 --字符串
     *
     * @param context
     * @return String -1:未知；0 -- cable;1 -- wifi;2 -- 2G;3 -- 3G;4 -- 4G
     */
    public static String getNetWorkTypeString(final Context context) {
        String netWorkType = "";

        int type = getNetWorkType(context);

        switch (type) {
            case WebViewConstant.NONE:
                // Every non-empty result starts with a space so it can be appended straight onto a
                // user-agent string.
                netWorkType = " NetType/UNKNOWN";
                break;
            case WebViewConstant.CABLE:
                // CABLE, and any code not listed here, adds nothing to the user agent.
                break;
            case WebViewConstant.WIFI:
                netWorkType = " NetType/WIFI";
                break;

            case WebViewConstant.G2:
                netWorkType = " NetType/2G";
                break;

            case WebViewConstant.G3:
                netWorkType = " NetType/3G";
                break;

            case WebViewConstant.G4:
                netWorkType = " NetType/4G";
                break;
            default:
                break;
        }

        return netWorkType;
    }

    /**
     * 获取附加的UserAgent字符串
     *
     * @param context
     * @return UserAgent
     */
    public static String getExtraUserAgentString(final Context context) {
        // A null context or a missing plugin client yields an empty suffix, so callers can append
        // the result without checks.
        if (null == context) {
            return "";
        }

        WebViewPluginClient client = WebViewManager.getInstance().getClient();
        if (client == null) {
            return "";
        }

        String netWorkType = getNetWorkTypeString(context);

        String x5Core = " X5Core/" + QbSdk.getTbsVersion(context);

        String channelName = " ChannelName/" + client.mAppSetting.getChannelName();

        // Example: extra UA "Foo", app name "Bar", sub-version "1.0" and version code 5 on Wi-Fi
        // give " Foo Bar/1.0_5 NetType/WIFI X5Core/<tbs version> ChannelName/<channel>".
        return " " + client.mAppSetting.getExtraUA() + " " +
                client.mAppSetting.getAppName() + "/" +
                client.mAppSetting.getSubVersion() + "_" +
                client.mAppSetting.getVersionCode() +
                netWorkType + x5Core + channelName;
    }

    private static int getMobileNetwork(final Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int networkType = mTelephonyManager.getNetworkType();
        // Radio types not listed below, including unknown ones, fall back to CABLE; only LTE
        // counts as 4G.
        int netWorkType = WebViewConstant.CABLE;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netWorkType = WebViewConstant.G2;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netWorkType = WebViewConstant.G2;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netWorkType = WebViewConstant.G2;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netWorkType = WebViewConstant.G2;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netWorkType = WebViewConstant.G2;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netWorkType = WebViewConstant.G4;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netWorkType = WebViewConstant.G3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netWorkType = WebViewConstant.G3;
                break;
        }

        return netWorkType;
    }

    /**
     * 读取文本文件
     *
     * @param inputStream
     * @return
     */
    public static String readFile(final InputStream inputStream) {
        try {
            // The caller keeps ownership of inputStream, which is not closed here; decoding uses
            // the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String tmp;
            String result = "";

            while ((tmp = reader.readLine()) != null) {
                // readLine drops line terminators, so "a\nb" is returned as "ab"; an empty stream
                // gives "" and any read error gives null.
                result += tmp;
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除目录及其下的所有文件
     *
     * @param path
     * @return
     */
    public static boolean deleteDirectory(final String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean bDeleteFinished = true;

        String dirPath = path;
        if (!dirPath.endsWith(File.separator)) {
            // A trailing separator is added before the File is built, so "dir" and "dir/" name the
            // same directory.
            dirPath = path + File.separator;
        }

        File dirFile = new File(dirPath);

        if (dirFile == null || (dirFile != null && !dirFile.exists())
                || (dirFile.exists() && !dirFile.isDirectory())) {
            return false;
        }

        File[] files = dirFile.listFiles();

        if (null == files) {
            return false;
        }

        // Files are deleted and subdirectories handled recursively before the directory itself,
        // because a directory must be empty before delete can remove it.
        for (int i = 0; i < files.length; i++) {
            if (null == files[i]) {
                continue;
            }

            if (files[i].isFile()) {
                deleteFile(files[i].getAbsolutePath());
            } else {
                // 删除子目录
                deleteDirectory(files[i].getAbsolutePath());
            }
        }
        // The result is true once the walk completes, whatever the individual deletes reported;
        // false comes only from an empty path, a missing or non-directory path, or an unreadable
        // listing.
        bDeleteFinished = true;

        dirFile.delete(); // 删除当前目录

        return bDeleteFinished;
    }

    /**
     * 删除单个文件
     *
     * @param path
     * @return
     */
    public static boolean deleteFile(final String path) {
        boolean bDeleteFinished = false;

        File file = new File(path);
        if (file.isFile() && file.exists()) {
            try {
                file.delete();
                // true means a regular file existed and delete was called without throwing; the
                // boolean result of delete is not consulted.
                bDeleteFinished = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bDeleteFinished;
    }


    /**
     * 字符串转为带引号并转义的JS字符串
     *
     * @param str
     * @return
     */
    public static String toJsString(final String str) {
        // null becomes the bare literal null without quotes, matching how getDeviceInfo emits
        // missing values.
        if (str == null)
            return "null";

        StringBuilder sb = new StringBuilder(1024);
        sb.append("\"");
        final int size = str.length();

        for (int i = 0; i < size; ++i) {
            char ch = str.charAt(i);
            switch (ch) {
                case '"':
                case '/':
                case '\\':
                    // Quote, slash and backslash get a backslash prefix, so a"b/c becomes
                    // "a\"b\/c".
                    sb.append('\\').append(ch);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;

                default:
                    if (ch <= 0x1F) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        sb.append("\"");
        return sb.toString();

    }

    /**
     * 获取顶级域名
     *
     * @param url
     * @return
     */
    public static String getTopLevelDomain(final String url) {
        return getSpecifiedLevelDomain(url, 1);
    }

    /**
     * 获取指定层级域名
     *
     * @param url
     * @param level should higher than 0
     * @return
     */
    public static String getSpecifiedLevelDomain(final String url, int level) {
        String rootDomain = "";

        if (!TextUtils.isEmpty(url) && level > 0) {
            try {
                Uri uri = Uri.parse(url);
                if (uri.isHierarchical()) {
                    String domain = uri.getHost();
                    if (domain != null) {
                        String[] domainItems = domain.split("\\.");
                        if (domainItems.length > 0) {
                            // topIndex picks where the kept labels start: host "a.b.example.com"
                            // splits into 4 labels, and level 2 gives 4 - 3 = 1, so the result is
                            // "b.example.com". Hosts with too few labels are returned whole
                            // because of the max with 0.
                            int topIndex = Math.max(0, domainItems.length - (level + 1));

                            StringBuilder topDomain = new StringBuilder(256);
                            topDomain.append(domainItems[topIndex]);

                            for (int i = (topIndex + 1); i < domainItems.length; i++) {
                                topDomain.append('.').append(domainItems[i]);
                            }

                            // An empty URL, a level of 0 or less, a non-hierarchical URI such as
                            // "mailto:x", a missing host or a parse exception all leave the result
                            // as "".
                            rootDomain = topDomain.toString();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WebViewPluginClient client = WebViewManager.getInstance().getClient();
        if (client != null) {
            // The outcome is logged at error level on every call, whenever the client exists, with
            // sensitive query keys masked.
            client.mLog.e("Util", "Get " + level + " level domain= " + rootDomain + " from " + filterKeyForLog(url));
        }
        return rootDomain;
    }

    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串.
     */
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Converts the full-width space U+3000 to an ordinary space; a null input throws.
            if (c[i] == 12288) {
                //全角的空格 转换为半角
                c[i] = (char) 32;
                continue;
            }

            // Full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII, e.g. full-width 'A'
            // at 65313 becomes 'A' at 65.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public static String filterKeyForShare(String url, String... params) {
        if (!TextUtils.isEmpty(url)) {
            // Removes "key=value&" after a ?, # or & and keeps that delimiter: "p?a=1&sid=x&b=2"
            // becomes "p?a=1&b=2". Key names match case-insensitively.
            url = url.replaceAll("(?<=\\?|#|&)((?i)sid|3g_sid|uin|sec_sig|MOBINFO|originuin)=[^&#]*&", "");
            // Removes a delimiter plus "key=value" when it ends the URL or precedes a #, so
            // "p?a=1&sid=x" becomes "p?a=1".
            url = url.replaceAll("[\\?#&]((?i)sid|3g_sid|uin|sec_sig|MOBINFO|originuin)=[^&#]*(?=#|$)", "");
            // The from parameter is dropped only when its value is exactly the fixed string in the
            // pattern, using the same two-step removal as the keys above.
            url = url.replaceAll("(?<=\\?|#|&)((?i)from)=androidqq&", "");
            url = url.replaceAll("[\\?#&]((?i)from)=androidqq(?=#|$)", "");
            for (String param : params) {
                // Each extra param is removed as a literal substring anywhere in the URL, not as a
                // regex or a parameter name.
                url = url.replace(param, "");
            }
        }
        return url;
    }

    public static String filterKeyForLog(String url, String... params) {
        if (!TextUtils.isEmpty(url)) {
            // Only non-empty values are masked, and names are matched anywhere in the text, so
            // "originuin=5" also becomes "originuin=****".
            url = url.replaceAll("((?i)sid|uin|sec_sig|MOBINFO)=[^&#]+", "$1=****");
        }
        return url;
    }

    public static String filterKeyForCookie(String cookie, String... params) {
        if (!TextUtils.isEmpty(cookie)) {
            String keyChain = "key|token|uin|sid|sig|STwxWeb";
            String regex = null;
            if (params == null || params.length == 0) {
                // Keeps the first and last character of each matching value and collapses the
                // middle into one "*": "token=abcdef; x=1" becomes "token=a*f; x=1", while values
                // of one or two characters stay unchanged.
                regex = "(?<=(" + keyChain + ")=\\S)[^; ]+(?=[^;$])";
            } else {
                StringBuilder builder = new StringBuilder("");
                for (String param : params) {
                    if (!TextUtils.isEmpty(param)) {
                        // Extra names are added to the alternation as raw regex text, so any regex
                        // metacharacters in them act as regex syntax.
                        builder.append("|").append(param);
                    }
                }
                regex = String.format("(?<=(" + keyChain + "%s)=\\S)[^; ]+(?=[^;$])", builder.toString());
            }
            cookie = cookie.replaceAll(regex, "*");
        }
        return cookie;
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        Throwable t = tr;
        while (t != null) {
            // Returns an empty string when any throwable in the cause chain is an
            // UnknownHostException, so such failures produce no trace text.
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 删除目录下全部文件
     *
     * @param file 文件件
     * @return boolean 始终返回false
     */
    public static boolean delDirFile(File file) {
        if (file != null && file.exists() && file.isDirectory()) {

            // Only regular files directly inside the directory are deleted; subdirectories, their
            // contents and the directory itself remain.
            String[] tempList = file.list();
            File temp = null;
            if (tempList != null) {
                String path = file.getAbsolutePath();
                for (int i = 0; i < tempList.length; i++) {
                    // The separator is added only when the absolute path lacks one, so child paths
                    // never get a doubled separator.
                    if (path.endsWith(File.separator)) {
                        temp = new File(path + tempList[i]);
                    } else {
                        temp = new File(path + File.separator + tempList[i]);
                    }
                    if (temp.isFile()) {
                        temp.delete();
                    }
                }
            }
        }
        return false;
    }

}
