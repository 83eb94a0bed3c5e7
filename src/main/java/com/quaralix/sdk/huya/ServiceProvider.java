package com.quaralix.sdk.huya;

/**
 * What HYServiceRegistry.initServiceProvider accepts. getService reads the services map of a
 * ServiceRegistryImpl, so that is the implementation to pass.
 */
public interface ServiceProvider {
}
