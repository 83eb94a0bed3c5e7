package com.quaralix.sdk.huya;

import android.content.Context;

/**
 * The system HTTP user agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 14; ...)".
 */
public final class UserAgentSource {
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }
}
