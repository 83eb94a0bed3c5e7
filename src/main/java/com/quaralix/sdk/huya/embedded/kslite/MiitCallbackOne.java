package com.quaralix.sdk.huya.embedded.kslite;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler of the MSA SDK listener whose onSupport(IdSupplier) takes one parameter. It stores the
 * supplier's OAID in out[0], sets done[0] and wakes the thread waiting on lock in OaidFetcher.
 */
public class MiitCallbackOne implements InvocationHandler {
    public final long beginWait;
    public final String[] out;
    public final Object lock;
    public final boolean[] done;

    public MiitCallbackOne(long beginWait, String[] out, Object lock, boolean[] done) {
        this.beginWait = beginWait;
        this.out = out;
        this.lock = lock;
        this.done = done;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("onSupport".equals(method.getName()) && args != null && args.length == 1) {
            deliver(method.getParameterTypes()[0], args[0]);
            return null;
        }
        return objectMethod(proxy, method, args);
    }

    /**
     * Reads getOAID() through the declared supplier type (the SDK's public IdSupplier interface,
     * so an implementation class that is not public can still be called). A null supplier or id,
     * or a failing call, gives "". The waiting thread is woken in every case.
     */
    final void deliver(Class<?> supplierType, Object supplier) {
        String id = "";
        try {
            if (supplier != null) {
                Object oaid = supplierType.getMethod("getOAID").invoke(supplier);
                id = oaid == null ? "" : oaid.toString();
            }
        } catch (Throwable t) {
            Log.w("OaidFetcher", "getOAID failed: " + t);
        }
        Log.d("OaidFetcher", "MSA callback after " + (System.currentTimeMillis() - beginWait) + " ms");
        synchronized (lock) {
            out[0] = id;
            done[0] = true;
            lock.notifyAll();
        }
    }

    /**
     * Answers the Object methods that reach the proxy; anything else gives null.
     */
    static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "toString":
                return "MiitCallback@" + Integer.toHexString(System.identityHashCode(proxy));
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            default:
                return null;
        }
    }
}
