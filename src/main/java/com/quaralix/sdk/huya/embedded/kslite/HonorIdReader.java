package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Reads the OAID of Honor devices from the "oaid" global setting of MagicOS. Older Honor devices
 * run EMUI, so an empty setting falls back to HuaweiIdReader.
 */
public final class HonorIdReader {
    public final Context context;

    public HonorIdReader(Context context) {
        this.context = context;
    }

    /**
     * Returns "" when neither source has an id, never null. May bind a service, so it must run off
     * the main thread.
     */
    public final String readOaid() {
        String str = "";
        try {
            str = Settings.Global.getString(this.context.getContentResolver(), "oaid");
        } catch (Exception e) {
            // no such setting; the id stays empty
        }
        if (TextUtils.isEmpty(str)) {
            str = new HuaweiIdReader(this.context).readOaid();
        }
        return str != null ? str : "";
    }
}
