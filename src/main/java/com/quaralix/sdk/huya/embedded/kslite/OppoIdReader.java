package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID ("OUID") from the HeyTap open id service of OPPO and OnePlus devices.
 */
public final class OppoIdReader {
    public final Context context;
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

    public OppoIdReader(Context context) {
        this.context = context;
    }

    /**
     * Binds, waits for the binder, reads the id, then unbinds, like AsusDidReader. Returns "" when
     * the service is absent or reading fails, never null. Must run off the main thread.
     */
    public final String readOaid() {
        String str = "";
        try {
            Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
            intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
            if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                try {
                    str = new OpenIdStub(this.binderQueue.poll(3, TimeUnit.SECONDS)).getSerId(this.context.getPackageName(), signatureSha1(), "OUID");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.context.unbindService(this.connection);
                }
            }
        } catch (Exception e2) {
            // binding failed; the id stays empty
        }
        return str != null ? str : "";
    }

    /**
     * SHA-1 of the app's first signing certificate, in lower-case hex; the service asks for it
     * with the package name.
     */
    final String signatureSha1() throws Exception {
        Signature[] signatures = this.context.getPackageManager()
                .getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Client side of IOpenID; getSerID(packageName, sha1, type) is transaction 1.
     */
    static final class OpenIdStub {
        final IBinder binder;

        OpenIdStub(IBinder binder) {
            this.binder = binder;
        }

        String getSerId(String packageName, String sha1, String type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.heytap.openid.IOpenID");
                data.writeString(packageName);
                data.writeString(sha1);
                data.writeString(type);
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
