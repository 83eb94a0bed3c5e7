/*
 * Finds the device OAID in up to three stages and publishes a non-empty result in oaidGet. The
 * first stage picks a vendor reader by manufacturer. If that gives an empty id, the second stage
 * reflects into the MSA SDK when its listener has a one-argument onSupport. The third stage, used
 * when the listener has a two-argument OnSupport, calls initMsaSdk. All stages run on the calling
 * thread, and several can each wait up to 3 s for a service or callback.
 */
package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OaidFetcher {

    /**
     * volatile so that a value set by one thread is seen by others; a fetch that finds nothing
     * leaves the previous value in place.
     */
    public static volatile String oaidGet = "";

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void fetchOaid(Context context) {
        String oaid = "";
        try {
            if (context != null) {
                // Upper-cased in the root locale so the manufacturer matches the upper-case labels
                // regardless of how it is spelled on the device or of the device's language.
                String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
                // Manufacturers not listed fall to default, leaving oaid empty so that the MSA
                // stages are tried.
                switch (manufacturer) {
                    case "ASUS": // asus
                        oaid = new AsusDidReader(context).readAsusDid();
                        break;
                    case "BLACKSHARK": // xiaomi
                    case "XIAOMI": // xiaomi
                        try {
                            // Any reflection failure here is caught and oaid stays empty.
                            Object idProviderImpl = Class.forName("com.android.id.impl.IdProviderImpl").newInstance();
                            oaid = (String) idProviderImpl.getClass().getMethod("getOAID", Context.class).invoke(idProviderImpl, context);
                            if (oaid == null) {
                                oaid = "";
                            }
                        } catch (Exception ignore) {
                        }
                        break;
                    case "LENOVO": // lenovo
                    case "MOTOROLA": // motorola
                        oaid = new ZuiDeviceIdReader(context).readZuiDeviceId();
                        break;
                    case "FERRMEOS": // zte
                    case "ZTE": // zte
                    case "SSUI": // zte
                        oaid = new ZteIdReader(context).readOaid();
                        break;
                    case "HONOR": // honor
                        oaid = new HonorIdReader(context).readOaid();
                        break;
                    case "HUAWEI": // huawei
                        oaid = new HuaweiIdReader(context).readOaid();
                        break;
                    case "ONEPLUS": // oneplus
                    case "OPPO": // oppo
                        oaid = new OppoIdReader(context).readOaid();
                        break;
                    case "VIVO": // vivo
                        oaid = new VivoIdReader(context).readOaid();
                        break;
                    case "MEIZU": // meizu
                        oaid = new MeizuIdReader(context).readOaid();
                        break;
                    case "NUBIA": // nubia
                        oaid = new NubiaIdReader(context).readOaid();
                        break;
                    case "SAMSUNG": //samsung
                        oaid = new SamsungIdReader(context).readOaid();
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any Throwable from a vendor reader is dropped here; oaid keeps its "" start value
            // because it is assigned only when a reader returns normally.
            t.getMessage();
        }

        if (TextUtils.isEmpty(oaid)) {
            try {
                // A null context reaches here with oaid empty; getClassLoader then throws
                // NullPointerException, which is caught below, so nothing is published.
                ClassLoader cl = context.getClassLoader();
                // Loading with initialize set to false only checks that the classes exist; a
                // missing class throws and ends this stage.
                Method[] methods = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener", false, cl).getMethods();
                boolean flag = false;
                for (Method method : methods) {
                    if ("onSupport".equals(method.getName()) && method.getParameterTypes().length == 1) {
                        Class.forName("com.bun.miitmdid.core.MdidSdkHelper", false, cl);
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    try {
                        Class[] clss = new Class[]{Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener", true, cl)};
                        Class miitCls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper", true, cl);
                        final long beginWait = System.currentTimeMillis();
                        final String[] oaid_Miit = {""};
                        final boolean[] done = {false};
                        final Object lock = new Object();
                        // The handler receives the lock, the one-slot result array and the done
                        // flag that the wait below reads.
                        Object callback = Proxy.newProxyInstance(cl, clss, new MiitCallbackOne(beginWait, oaid_Miit, lock, done));
                        Method initSdk = miitCls.getMethod("InitSdk", Context.class, boolean.class, clss[0]);
                        Object res = initSdk.invoke(null, context, true, callback);
                        // A return value that is not an Integer becomes -1, which is not among the
                        // codes below, so the code goes on to wait.
                        int code = (res instanceof Integer) ? ((Integer) res).intValue() : -1;
                        // For these four return codes the stage ends at once with an empty id and
                        // no wait.
                        if (code == 1008611 || code == 1008612 || code == 1008613 || code == 1008615) {
                            oaid = "";
                        } else {
                            // wait up to 3 seconds for the callback to deliver the id
                            synchronized (lock) {
                                // The loop re-checks done after each wake-up and recomputes the
                                // time left. For example, if it is woken after 1200 ms without
                                // done being set, it waits the remaining 1800 ms, so the total
                                // stays within 3000 ms.
                                long timeout_miit = 3000L + System.currentTimeMillis();
                                while (!done[0]) {
                                    long timeRemaining = timeout_miit - System.currentTimeMillis();
                                    if (timeRemaining <= 0L) {
                                        break;
                                    }
                                    lock.wait(timeRemaining);
                                }
                            }
                            // After a timeout this is whatever the array holds, which is the
                            // initial "" unless it was replaced.
                            oaid = oaid_Miit[0];
                        }
                    } catch (Throwable t) {
                        t.getMessage();
                        oaid = "";
                    }
                }
            } catch (Throwable t) {
            }
        }

        if (TextUtils.isEmpty(oaid)) {
            try {
                ClassLoader cl = context.getClassLoader();
                Method[] methods = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener", false, cl).getMethods();
                boolean flag = false;
                for (Method method : methods) {
                    // Unlike the second stage, this stage looks for a capitalised OnSupport with
                    // two parameters.
                    if ("OnSupport".equals(method.getName()) && method.getParameterTypes().length == 2) {
                        Class.forName("com.bun.miitmdid.core.MdidSdkHelper", false, cl);
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    oaid = initMsaSdk(context);
                }
            } catch (Throwable t) {
            }
        }

        if (!TextUtils.isEmpty(oaid)) {
            oaidGet = oaid;
        }
    }

    /**
     * Makes the same reflective MSA call and 3 s wait as the second stage of fetchOaid, but with a
     * MiitCallback handler. Returns "" on any Throwable or on one of the four listed codes;
     * otherwise returns whatever the result array holds when done is set or the time runs out.
     */
    public static String initMsaSdk(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class[] clss = new Class[]{Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener", true, cl)};
            Class miitCls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper", true, cl);
            final long beginWait = System.currentTimeMillis();
            final String[] oaid_Miit = {""};
            final boolean[] done = {false};
            final Object lock = new Object();
            Object callback = Proxy.newProxyInstance(cl, clss, new MiitCallback(beginWait, oaid_Miit, lock, done));
            Method initSdk = miitCls.getMethod("InitSdk", Context.class, boolean.class, clss[0]);
            Object res = initSdk.invoke(null, context, true, callback);
            int code = (res instanceof Integer) ? ((Integer) res).intValue() : -1;
            if (code == 1008611 || code == 1008612 || code == 1008613 || code == 1008615) {
                return "";
            }
            // wait up to 3 seconds for the callback to deliver the id
            synchronized (lock) {
                long timeout_miit = 3000L + System.currentTimeMillis();
                while (!done[0]) {
                    long timeRemaining = timeout_miit - System.currentTimeMillis();
                    if (timeRemaining <= 0L) {
                        break;
                    }
                    lock.wait(timeRemaining);
                }
            }
            return oaid_Miit[0];
        } catch (Throwable t) {
            t.getMessage();
            return "";
        }
    }
}
