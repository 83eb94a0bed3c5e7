package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device id from the ZUI device id service.
 */
public final class ZuiDeviceIdReader {
    public final Context context;
    public final LinkedBlockingQueue<IBinder> deviceIdQueue = new LinkedBlockingQueue<>(1);
    public final DeviceIdServiceConnection deviceIdServiceConnection = new DeviceIdServiceConnection(this);

    public ZuiDeviceIdReader(Context context) {
        this.context = context;
    }

    /**
     * Binds, waits for a binder, reads the id, then unbinds. Returns "" if binding is refused or
     * fails or reading throws, and never returns null.
     */
    public final String readZuiDeviceId() {
        String str = "";
        try {
            Intent intent = new Intent();
            intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
            if (this.context.bindService(intent, this.deviceIdServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    // Waits at most 3 s. Because the connection callback arrives on the main
                    // thread, this must run off the main thread.
                    str = new ZuiDeviceIdStub(this.deviceIdQueue.poll(3, TimeUnit.SECONDS)).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Unbinding in finally releases the connection on every path after a
                    // successful bind.
                    this.context.unbindService(this.deviceIdServiceConnection);
                }
            }
        } catch (Exception e2) {
            // binding failed; the id stays empty
        }
        return str != null ? str : "";
    }
}
