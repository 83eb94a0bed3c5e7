package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID of Huawei devices: the "pps_oaid" global setting, else the HMS open device id
 * service.
 */
public final class HuaweiIdReader {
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

    public HuaweiIdReader(Context context) {
        this.context = context;
    }

    /**
     * Reads the setting; when it is empty, binds, waits for the binder, reads the id, then unbinds,
     * like AsusDidReader. Returns "" when
     * the service is absent or reading fails, never null. Must run off the main thread.
     */
    public final String readOaid() {
        String str = "";
        try {
            str = Settings.Global.getString(this.context.getContentResolver(), "pps_oaid");
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                try {
                    str = new OpenDeviceIdStub(this.binderQueue.poll(3, TimeUnit.SECONDS)).getOaid();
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
     * Client side of OpenDeviceIdentifierService; getOaid is transaction 1.
     */
    static final class OpenDeviceIdStub {
        final IBinder binder;

        OpenDeviceIdStub(IBinder binder) {
            this.binder = binder;
        }

        String getOaid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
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
