package com.quaralix.sdk.huya.embedded.kslite;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the OAID from the nubia identity provider (cn.nubia.identity).
 */
public final class NubiaIdReader {
    public final Context context;

    public NubiaIdReader(Context context) {
        this.context = context;
    }

    /**
     * Calls the provider's getOAID method; a result with code 0 carries the id under "id".
     * Returns "" when the provider is absent or gives another code, never null.
     */
    public final String readOaid() {
        String str = "";
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            Bundle bundle = this.context.getContentResolver().call(uri, "getOAID", null, null);
            if (bundle != null && bundle.getInt("code", -1) == 0) {
                str = bundle.getString("id");
            }
        } catch (Exception e) {
            // provider missing or failing; the id stays empty
        }
        return str != null ? str : "";
    }
}
