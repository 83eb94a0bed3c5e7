/*
 * Wraps a remote binder and reads one string from it with a single synchronous call: it writes the
 * interface token, sends transaction 1 with blocking flags, rethrows any remote failure, then
 * reads the string reply.
 */
package com.quaralix.sdk.huya.embedded.kslite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the ZUI IDeviceidInterface; getId() calls its getOAID (transaction 1).
 */
public final class ZuiDeviceIdStub {
    public final IBinder binder;

    public ZuiDeviceIdStub(IBinder binder) {
        this.binder = binder;
    }

    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            binder.transact(1, data, reply, 0);
            // readException must come before readString, because it consumes the reply header and
            // throws when the remote side reported an exception.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
