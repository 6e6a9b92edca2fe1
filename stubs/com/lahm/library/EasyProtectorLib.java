// Stands in for EasyProtector's EasyProtectorLib: no effect (no hook framework here to disable).
package com.lahm.library;

public class EasyProtectorLib {
    public static void checkXposedExistAndDisableIt() {
    }
}
