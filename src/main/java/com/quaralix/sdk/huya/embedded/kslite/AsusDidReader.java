package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device id from the ASUS supplementary DID service.
 */
public final class AsusDidReader {
    public final Context context;
    public final LinkedBlockingQueue<IBinder> didQueue = new LinkedBlockingQueue<>(1);
    public final DidServiceConnection didServiceConnection = new DidServiceConnection(this);

    public AsusDidReader(Context context) {
        this.context = context;
    }

    /**
     * Binds, waits up to 3 s for the connection to deliver a binder, reads the id, then unbinds.
     * Returns "" when binding is refused or fails, when no binder comes in time (reading a null
     * binder throws), or when reading throws, and never returns null.
     */
    public final String readAsusDid() {
        String str = "";
        try {
            Intent intent = new Intent();
            intent.setAction("com.asus.msa.action.ACCESS_DID");
            intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
            if (this.context.bindService(intent, this.didServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    // ServiceConnection callbacks arrive on the main thread, so on the main thread
                    // this always waits out the 3 s and gives "".
                    str = new AsusDidStub(this.didQueue.poll(3, TimeUnit.SECONDS)).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block unbinds even when reading the id throws.
                    this.context.unbindService(this.didServiceConnection);
                }
            }
        } catch (Exception e2) {
            // binding failed; the id stays empty
        }
        return str != null ? str : "";
    }
}
