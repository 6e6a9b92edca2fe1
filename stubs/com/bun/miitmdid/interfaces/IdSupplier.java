// Stands in for the MSA OAID SDK's IdSupplier: the device's advertising ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();
}
