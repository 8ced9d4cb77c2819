// Stand-in for the QQ SDK's log (com.tencent.open.log.OpenLog) that BrowserActivity writes to:
// sends the line to the system log.
package com.tencent.open.log;

import android.util.Log;

public class OpenLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
