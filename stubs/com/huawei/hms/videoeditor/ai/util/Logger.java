// Stand-in for the Huawei video editor SDK: its logger, writing to Android's log.
package com.huawei.hms.videoeditor.ai.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
