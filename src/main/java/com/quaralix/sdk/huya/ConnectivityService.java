package com.quaralix.sdk.huya;

/**
 * Registry key of the host's connectivity service (HYServiceRegistry.getService). DeviceInfo
 * only checks that one is registered.
 */
public interface ConnectivityService {
}
