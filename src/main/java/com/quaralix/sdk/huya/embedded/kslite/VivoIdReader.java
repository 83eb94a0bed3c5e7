package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the OAID from the vivo id provider (com.vivo.vms.IdProvider).
 */
public final class VivoIdReader {
    public final Context context;

    public VivoIdReader(Context context) {
        this.context = context;
    }

    /**
     * Reads the "value" column of the provider's OAID row. Returns "" when the provider is absent,
     * has no row or fails, never null.
     */
    public final String readOaid() {
        String str = "";
        try {
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        str = cursor.getString(cursor.getColumnIndex("value"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // provider missing or failing; the id stays empty
        }
        return str != null ? str : "";
    }
}
