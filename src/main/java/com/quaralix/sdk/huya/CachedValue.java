package com.quaralix.sdk.huya;

import android.text.TextUtils;
import android.util.Log;

/**
 * One device property, read lazily through its supplier and kept for the age given to get().
 * A null supplier, or a supplier that throws, gives null.
 */
public final class CachedValue {

    /**
     * Reads the value for an owner. ValueSupplier adapts a function of the owner's Context.
     */
    public interface Supplier {
        Object get(DeviceInfoSource owner);
    }

    public final DeviceInfoSource owner;
    public final String label;
    public final Supplier supplier;
    private boolean loaded = false;
    private long loadedAt = 0L;
    private Object value = null;

    public CachedValue(DeviceInfoSource owner, String label, Supplier supplier) {
        this.owner = owner;
        this.label = label;
        this.supplier = supplier;
    }

    /**
     * Gives the kept value while it is younger than maxAgeMs (-1 keeps it for good), else reads it
     * again. With retryIfEmpty a kept null or "" is read again whatever its age, so an id that was
     * not ready at the first read (oaid) can still arrive later.
     */
    public final synchronized Object get(boolean retryIfEmpty, long maxAgeMs) {
        long now = System.currentTimeMillis();
        boolean fresh = loaded && (maxAgeMs < 0 || now - loadedAt < maxAgeMs);
        boolean empty = value == null || (value instanceof String && TextUtils.isEmpty((String) value));
        if (fresh && !(retryIfEmpty && empty)) {
            return value;
        }
        value = read();
        loaded = true;
        loadedAt = now;
        return value;
    }

    private Object read() {
        if (supplier == null) {
            return null;
        }
        try {
            return supplier.get(owner);
        } catch (Throwable t) {
            // a failed read counts as "no value"; the report drops null entries. Logged at debug
            // level because some reads fail by design (access network).
            Log.d(label == null ? "CachedValue" : label, LogFormatter.format(t, "Failed to read " + label));
            return null;
        }
    }
}
