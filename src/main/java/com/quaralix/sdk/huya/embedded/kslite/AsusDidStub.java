/*
 * Sends one binder call to the ASUS id service over a binder the caller has already connected, and
 * returns the reply's string.
 */
package com.quaralix.sdk.huya.embedded.kslite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the ASUS IDidAidlInterface; getId() calls its getOAID (transaction 3).
 */
public final class AsusDidStub {
    public final IBinder binder;

    public AsusDidStub(IBinder binder) {
        this.binder = binder;
    }

    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            binder.transact(3, data, reply, 0);
            // readException rethrows any error the service wrote into the reply, so a remote
            // failure throws before the id is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
