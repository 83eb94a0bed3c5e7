// Test stand-in for the MSA SDK's listener, the variant with onSupport(IdSupplier) (found by OaidFetcher through reflection).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
