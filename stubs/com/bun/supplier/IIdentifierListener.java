// Stand-in for the MSA device-id (OAID) SDK, com.bun.supplier.IIdentifierListener (vendor AAR, not available).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
