// Stands in for EasyProtector's VirtualCheckCallback: told when the app runs in a virtual environment.
package com.lahm.library;

public interface VirtualCheckCallback {
    void findSuspect();
}
