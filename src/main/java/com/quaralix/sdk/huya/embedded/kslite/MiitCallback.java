package com.quaralix.sdk.huya.embedded.kslite;

import java.lang.reflect.Method;

/**
 * Handler of the older MSA SDK listener, OnSupport(boolean isSupport, IdSupplier supplier); the
 * supplier is the second argument. Stores and wakes like MiitCallbackOne.
 */
public final class MiitCallback extends MiitCallbackOne {

    public MiitCallback(long beginWait, String[] out, Object lock, boolean[] done) {
        super(beginWait, out, lock, done);
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("OnSupport".equals(method.getName()) && args != null && args.length == 2) {
            deliver(method.getParameterTypes()[1], args[1]);
            return null;
        }
        return objectMethod(proxy, method, args);
    }
}
