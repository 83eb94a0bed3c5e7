package com.quaralix.sdk.huya;

import android.util.Log;

/**
 * Builds a log line from a message and the stack trace of t.
 */
public final class LogFormatter {
    public static String format(Throwable t, String msg) {
        return msg + "\n" + Log.getStackTraceString(t);
    }
}
