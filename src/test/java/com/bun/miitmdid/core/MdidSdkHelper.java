// Test stand-in for the MSA SDK's com.bun.miitmdid.core.MdidSdkHelper (found by OaidFetcher through reflection).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /** Id that the next InitSdk hands to its listener 100 ms later from another thread; null answers "not supported" (1008612) at once. */
    public static volatile String nextOaid = null;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        final String id = nextOaid;
        if (id == null) {
            return 1008612;
        }
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            listener.onSupport(() -> id);
        }).start();
        return 0;
    }
}
