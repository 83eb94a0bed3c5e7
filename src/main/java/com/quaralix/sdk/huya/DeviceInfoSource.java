package com.quaralix.sdk.huya;

/**
 * Marks an owner of CachedValue instances. ValueSupplier and IdSources read the Context from the
 * owner, which is a DeviceInfo.
 */
public interface DeviceInfoSource {
}
