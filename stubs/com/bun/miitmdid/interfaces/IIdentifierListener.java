// Stands in for the MSA OAID SDK's IIdentifierListener: told whether ids are supported, with them.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
