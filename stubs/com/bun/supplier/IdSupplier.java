// Stand-in for the MSA device-id (OAID) SDK, com.bun.supplier.IdSupplier (vendor AAR, not available).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
