/*
 * Looks up service implementations by class for the whole process. initServiceProvider stores one
 * provider. getService needs that call first; it casts the provider to ServiceRegistryImpl and
 * returns that registry's services-map entry for the class.
 */
package com.quaralix.sdk.huya.base.sdk;

import com.quaralix.sdk.huya.ServiceProvider;
import com.quaralix.sdk.huya.ServiceRegistryImpl;

import java.util.Objects;

public final class HYServiceRegistry {
    public static ServiceProvider provider;

    public static synchronized void initServiceProvider(ServiceProvider provider) {
        HYServiceRegistry.provider = Objects.requireNonNull(provider, "provider");
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        if (provider == null) {
            throw new IllegalStateException("HYServiceRegistry has not been initialized");
        }
        Objects.requireNonNull(clazz, "clazz");
        ServiceRegistryImpl registry = (ServiceRegistryImpl) provider;
        // A class with no entry throws instead of returning null.
        if (!registry.services.containsKey(clazz)) {
            throw new RuntimeException(clazz + " impl not found");
        }
        return (T) registry.services.get(clazz);
    }
}
