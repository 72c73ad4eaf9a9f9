// Stand-in for the host player's logger (the host is not served): writes to android.util.Log with
// the id in the message.
package com.oppo.oppoplayer.core;

import android.util.Log;

public final class Logger {
    public static void i(String tag, int id, String msg) {
        Log.i(tag, "[" + id + "] " + msg);
    }

    public static void e(String tag, int id, String msg, Throwable tr) {
        Log.e(tag, "[" + id + "] " + msg, tr);
    }
}
