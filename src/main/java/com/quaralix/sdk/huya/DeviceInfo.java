/*
 * Gathers device, app, locale, network and location attributes into a map of strings. Each
 * attribute is a CachedValue bound to this instance with a label and a supplier that computes it
 * from a Context, and getDeviceInfo reads each one and flattens the results. init must run first:
 * it sets the context and listener, creates the LocationHelper that the location supplier reads,
 * and then reads the OAID and Android ID once.
 */
package com.quaralix.sdk.huya;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.quaralix.sdk.huya.base.sdk.HYServiceRegistry;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DeviceInfo implements DeviceInfoSource {
    /**
     * These three are set by init and stay null until it runs.
     */
    public Context context = null;
    public DeviceInfoListener listener = null;
    public LocationHelper cache = null;

    public final CachedValue qone =
            new CachedValue(this, "Qone", IdSources::getQone);
    public final CachedValue oaid =
            new CachedValue(this, "Oaid", IdSources::getOaid);
    public final CachedValue androidId =
            new CachedValue(this, "AndroidId", IdSources::getAndroidId);
    /**
     * getDeviceInfo reads this only when androidId gives null or an empty string.
     */
    public final CachedValue androidIdFallback =
            new CachedValue(this, null, null);
    public final CachedValue appInfo =
            new CachedValue(this, null, IdSources::getAppInfo);
    public final CachedValue cpu =
            new CachedValue(this, "Cpu", IdSources::getCpuInfo);
    public final CachedValue memory =
            new CachedValue(this, "Memory", IdSources::getMemoryInfo);
    public final CachedValue storage =
            new CachedValue(this, "Storage", new ValueSupplier(DeviceInfo::getRomSize));
    /**
     * osName and osVersion share the label "Os", just as the two Locale values share theirs and
     * the four NetworkType values share theirs.
     */
    public final CachedValue osName =
            new CachedValue(this, "Os", new ValueSupplier(context -> "Android"));
    public final CachedValue osVersion =
            new CachedValue(this, "Os", new ValueSupplier(context -> Build.VERSION.RELEASE));
    public final CachedValue screen =
            new CachedValue(this, "Screen", new ValueSupplier(ScreenInfo::getResolution));
    public final CachedValue brand =
            new CachedValue(this, "Brand", new ValueSupplier(context -> Build.BRAND));
    public final CachedValue model =
            new CachedValue(this, "Model", new ValueSupplier(context -> Build.MODEL));
    public final CachedValue systemLanguage =
            new CachedValue(this, "Locale", new ValueSupplier(DeviceInfo::getLanguage));
    public final CachedValue systemTimezone =
            new CachedValue(this, "Locale", new ValueSupplier(DeviceInfo::getTimeZoneId));
    /**
     * The supplier dereferences cache, which stays null until init creates it.
     */
    public final CachedValue location =
            new CachedValue(this, "Location", new ValueSupplier(context -> cache.getLocation()));
    public final CachedValue networkType =
            new CachedValue(this, "NetworkType", new ValueSupplier(NetworkInfo::getNetworkType));
    public final CachedValue operator =
            new CachedValue(this, "NetworkType", new ValueSupplier(NetworkInfo::getOperator));
    public final CachedValue gateway =
            new CachedValue(this, "NetworkType", null);
    public final CachedValue accessNetwork =
            new CachedValue(this, "NetworkType", new ValueSupplier(
                    context -> {
                        // the access network type is never available: the lookup always ends in an exception
                        Objects.requireNonNull(HYServiceRegistry.getService(ConnectivityService.class));
                        throw new ClassCastException();
                    }));
    public final CachedValue userAgent =
            new CachedValue(this, "UserAgent", new ValueSupplier(UserAgentSource::getUserAgent));

    /**
     * Fills a raw map in a fixed order, then copies into a second map every entry whose key and
     * value are both non-null, with the value turned into its toString form. A key whose value is
     * null is missing from the result rather than present, for example gps when no location is
     * known, or pkgname and appname when appInfo gives null.
     */
    public final HashMap getDeviceInfo() {
        HashMap hashMap = new HashMap<String, Object>();
        hashMap.put("event_time", System.currentTimeMillis());
        // TextUtils.isEmpty is true for both null and "", so either case falls through to the
        // fallback.
        String androidId = (String) this.androidId.get(false, -1);
        if (TextUtils.isEmpty(androidId)) {
            androidId = (String) this.androidIdFallback.get(false, -1);
        }
        hashMap.put("android_id", androidId);
        // The OAID is the only value read with true as the first argument.
        hashMap.put("oaid", oaid.get(true, -1));
        hashMap.put("qone", qone.get(false, -1));
        hashMap.put("appid", "");
        AppInfo appInfo = (AppInfo) this.appInfo.get(false, -1);
        hashMap.put("pkgname", appInfo == null ? null : appInfo.packageName);
        AppInfo appInfoForName = (AppInfo) this.appInfo.get(false, -1);
        if (appInfoForName != null) {
            hashMap.put("appname", appInfoForName.appName);
        }
        hashMap.put("model", model.get(false, -1));
        hashMap.put("brand", brand.get(false, -1));
        hashMap.put("resolution", screen.get(false, -1));
        // If storage gives null, requireNonNull makes getDeviceInfo throw NullPointerException
        // instead of dropping rom_size.
        hashMap.put("rom_size", Objects.requireNonNull((Long) storage.get(false, -1)));
        MemoryInfo ramInfo = (MemoryInfo) memory.get(false, -1);
        // A missing MemoryInfo becomes 0.0f, which the final loop turns into "0.0", so ram_size
        // and memory are never dropped.
        hashMap.put("ram_size", (ramInfo == null ? 0.0f : ramInfo.ramSize));
        CpuInfo cpuInfo = (CpuInfo) cpu.get(false, -1);
        hashMap.put("cpu", (cpuInfo == null ? null : cpuInfo.name));
        // memory is read a second time, with 60 * 1000 as the second argument, for the memory
        // figure; ram_size above came from the read with -1.
        MemoryInfo memoryInfo = (MemoryInfo) memory.get(false, 60 * 1000);
        hashMap.put("memory", (memoryInfo == null ? 0.0f : memoryInfo.memory));
        hashMap.put("system_language", systemLanguage.get(false, 60 * 1000));
        hashMap.put("system_timezone", systemTimezone.get(false, 60 * 1000));
        hashMap.put("os_name", osName.get(false, -1));
        hashMap.put("os_version", osVersion.get(false, -1));
        hashMap.put("gateway", gateway.get(false, 60 * 1000));
        hashMap.put("ua", userAgent.get(false, -1));
        hashMap.put("access_network", accessNetwork.get(false, 60 * 1000));
        hashMap.put("net_type", networkType.get(false, 60 * 1000));
        hashMap.put("operator", operator.get(false, 60 * 1000));
        // The ip_* keys, appid and sdk_version hold constant empty strings, which are non-null and
        // so always reach the result.
        hashMap.put("ip_country", "");
        hashMap.put("ip_province", "");
        hashMap.put("ip_city", "");
        Location location = (Location) this.location.get(false, 60 * 1000);
        if (location != null) {
            hashMap.put("gps", location.getLatitude() + "," + location.getLongitude());
        }
        hashMap.put("sdk_version", "");
        // keep only complete entries, with their values as strings
        HashMap stringHashMap = new HashMap<String, String>();
        // The raw map is untyped, hence the cast; a rom_size Long of 57344 comes out as "57344".
        for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) hashMap.entrySet())) {
            if (entry.getKey() != null && entry.getValue() != null) {
                stringHashMap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return stringHashMap;
    }

    /**
     * Returns the total size of the data partition in MiB: block size times block count, divided
     * by 1024 twice with integer division. For 4096-byte blocks and 14,680,064 blocks that is
     * 60,129,542,144 bytes, or 57344. Any failure is logged and gives 0.
     */
    public static Long getRomSize(Context context) {
        long size = 0;
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(dataDir.getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            size = blockSize * blockCount / 1024 / 1024;
        } catch (Throwable t) {
            Log.e("StorageEnvironment", LogFormatter.format(t, "Failed to read ROM size"));
        }
        return size;
    }

    /**
     * Returns the country code of the default Locale; Locale.getCountry returns an empty string
     * when none is set.
     */
    public static String getCountry(Context context) {
        final Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getLanguage(Context context) {
        final Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Returns the zone ID from a Calendar in the default time zone, for example "Europe/Berlin".
     */
    public static String getTimeZoneId(Context context) {
        return Calendar.getInstance().getTimeZone().getID();
    }

    /**
     * The order matters: cache must exist before anything reads location, and oaid and androidId
     * are read only after context is set.
     */
    public final void init(Context context, final DeviceInfoListener listener) {
        this.context = context;
        this.listener = listener;
        cache = new LocationHelper(context);
        oaid.get(false, -1);
        androidId.get(false, -1);
    }
}
