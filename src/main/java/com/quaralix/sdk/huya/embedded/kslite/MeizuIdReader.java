package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the OAID from the Flyme open id provider (com.meizu.flyme.openidsdk).
 */
public final class MeizuIdReader {
    public final Context context;

    public MeizuIdReader(Context context) {
        this.context = context;
    }

    /**
     * Queries the provider with the argument "oaid" and reads the "value" column. Returns "" when
     * the provider is absent, has no row or fails, never null.
     */
    public final String readOaid() {
        String str = "";
        try {
            Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
            Cursor cursor = this.context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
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
