// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (com.umeng.umsdk:common): the real UMID is issued by
// Umeng's servers after init, which can't be reached here, so this one keeps a locally generated id per install.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String SP_NAME = "umeng_common_stand_in";

    public static boolean isInit = false;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Remembers the init; the UMID is created on the first init of an install.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sp.getString("umid", null) == null) {
            sp.edit().putString("umid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        isInit = true;
    }

    /**
     * The UMID, or null before init (as the real SDK before its first server answer).
     */
    public static String getUMIDString(Context context) {
        if (!isInit) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("umid", null);
    }
}
