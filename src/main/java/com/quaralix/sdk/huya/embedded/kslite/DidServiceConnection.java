package com.quaralix.sdk.huya.embedded.kslite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Passes the bound binder to the reader's one-slot queue, where readAsusDid() is waiting in
 * poll().
 */
public final class DidServiceConnection implements ServiceConnection {
    public final AsusDidReader reader;

    public DidServiceConnection(AsusDidReader reader) {
        this.reader = reader;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // put blocks while the slot still holds a binder.
            this.reader.didQueue.put(iBinder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
