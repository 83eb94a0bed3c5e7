package com.quaralix.sdk.huya;

/**
 * Handed to DeviceInfo.init() and kept in DeviceInfo.listener. Nothing in the SDK calls it yet.
 */
public interface DeviceInfoListener {
}
