package com.quaralix.sdk.huya;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.quaralix.sdk.huya.embedded.kslite.OaidFetcher;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Suppliers of the id, app, CPU and memory values of DeviceInfo. Each reads the Context of its
 * owner, so DeviceInfo.init() must have run.
 */
public final class IdSources {
    /**
     * True while a worker thread started by getOaid is fetching.
     */
    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    private static Context context(DeviceInfoSource owner) {
        return ((DeviceInfo) owner).context;
    }

    /**
     * No Qone source exists on this build; the report carries "".
     */
    public static Object getQone(DeviceInfoSource owner) {
        return "";
    }

    /**
     * Gives OaidFetcher.oaidGet ("" until an id is found). The vendor readers wait for binder
     * callbacks that arrive on the main thread, so on the main thread the fetch runs on a worker
     * thread (one at a time) and this returns the id known so far; elsewhere it fetches first.
     */
    public static String getOaid(DeviceInfoSource owner) {
        final Context context = context(owner);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            OaidFetcher.fetchOaid(context);
        } else if (fetching.compareAndSet(false, true)) {
            new Thread(() -> {
                try {
                    OaidFetcher.fetchOaid(context);
                } finally {
                    fetching.set(false);
                }
            }, "oaid-fetch").start();
        }
        return OaidFetcher.oaidGet;
    }

    public static String getAndroidId(DeviceInfoSource owner) {
        return Settings.Secure.getString(context(owner).getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static AppInfo getAppInfo(DeviceInfoSource owner) {
        Context context = context(owner);
        ApplicationInfo info = context.getApplicationInfo();
        return new AppInfo(context.getPackageName(), info.loadLabel(context.getPackageManager()).toString());
    }

    public static CpuInfo getCpuInfo(DeviceInfoSource owner) {
        return new CpuInfo(Build.HARDWARE);
    }

    /**
     * Total and available RAM in MiB, from ActivityManager.
     */
    public static MemoryInfo getMemoryInfo(DeviceInfoSource owner) {
        ActivityManager am = (ActivityManager) context(owner).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return new MemoryInfo(info.totalMem / 1024f / 1024f, info.availMem / 1024f / 1024f);
    }
}
