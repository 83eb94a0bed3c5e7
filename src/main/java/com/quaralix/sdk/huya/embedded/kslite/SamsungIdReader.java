/*
 * Binds to the Samsung device id service, waits up to three seconds for its binder, reads the id
 * with one raw binder transaction and unbinds. The connection callback and readOaid run on
 * different threads and meet only through binderQueue. Any failure, from a refused bind to a
 * missing binder or a remote error, ends in an empty string.
 */
package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID from the Samsung device id service.
 */
public final class SamsungIdReader {
    public final Context context;
    /**
     * Capacity one: onServiceConnected puts the binder here on the callback thread and readOaid
     * takes it with poll on its own thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                binderQueue.put(iBinder);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public SamsungIdReader(Context context) {
        this.context = context;
    }

    /**
     * Binds, waits for the binder, reads the id, then unbinds, like AsusDidReader. Returns "" when
     * the service is absent or reading fails, never null. Must run off the main thread.
     */
    public final String readOaid() {
        String str = "";
        try {
            Intent intent = new Intent();
            intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
            if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // poll gives null after 3 s without a binder; the stub's transact then throws
                    // NullPointerException, caught below, and str stays "". The callback is
                    // delivered on the main thread, so waiting here on it would never see the
                    // binder.
                    str = new DeviceIdServiceStub(this.binderQueue.poll(3, TimeUnit.SECONDS)).getOaid();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Unbinds whether the read succeeded or threw, so the connection never
                    // outlives the call.
                    this.context.unbindService(this.connection);
                }
            }
        } catch (Exception e2) {
            // binding failed; the id stays empty
        }
        return str != null ? str : "";
    }

    /**
     * Client side of IDeviceIdService; getOAID is transaction 1.
     */
    static final class DeviceIdServiceStub {
        final IBinder binder;

        DeviceIdServiceStub(IBinder binder) {
            this.binder = binder;
        }

        String getOaid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
