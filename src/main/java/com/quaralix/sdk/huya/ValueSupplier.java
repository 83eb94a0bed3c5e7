package com.quaralix.sdk.huya;

import android.content.Context;

import java.util.function.Function;

/**
 * Adapts a function of the Context to CachedValue.Supplier, handing it the owner's context.
 */
public final class ValueSupplier implements CachedValue.Supplier {
    public final Function<Context, Object> fn;

    public ValueSupplier(Function<Context, Object> fn) {
        this.fn = fn;
    }

    @Override
    public final Object get(DeviceInfoSource owner) {
        return fn.apply(((DeviceInfo) owner).context);
    }
}
