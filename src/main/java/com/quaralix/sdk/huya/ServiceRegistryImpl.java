package com.quaralix.sdk.huya;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a service type to its implementation. HYServiceRegistry reads services directly, so the
 * field stays public.
 */
public final class ServiceRegistryImpl implements ServiceProvider {
    public final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * Registers impl under clazz, replacing any earlier entry. Returns this so calls can be
     * chained, e.g. initServiceProvider(new ServiceRegistryImpl().register(A.class, a)).
     */
    public final <T> ServiceRegistryImpl register(Class<T> clazz, T impl) {
        services.put(clazz, impl);
        return this;
    }
}
