/*
 * The callback side of ZuiDeviceIdReader's bind-and-wait handshake; it holds no state beyond the
 * reader.
 */
package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound binder to the reader's one-slot queue, where readZuiDeviceId() is waiting in
 * poll().
 */
public final class DeviceIdServiceConnection implements ServiceConnection {
    public final ZuiDeviceIdReader reader;

    public DeviceIdServiceConnection(ZuiDeviceIdReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // put blocks while the one-slot queue is full, so a second connection that arrives
            // before the reader polls would wait here.
            this.reader.deviceIdQueue.put(iBinder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
