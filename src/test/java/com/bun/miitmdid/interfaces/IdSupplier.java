// Test stand-in for the MSA SDK's com.bun.miitmdid.interfaces.IdSupplier (found by OaidFetcher through reflection).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
