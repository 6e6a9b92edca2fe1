// Stands in for a view-injection library's marker on a field (bound to the view of its name);
// value is the app's R class. Nothing reads it: the app's hand-written *Binder classes bind.
package com.binder.view.annotation;

public @interface ViewInject {
    Class<?> value();
}
