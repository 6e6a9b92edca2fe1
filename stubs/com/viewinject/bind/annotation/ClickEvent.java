// Stands in for a view-injection library's marker on a method (run on a click on its view);
// value is the app's R class. Nothing reads it: the app's hand-written *Binder classes bind.
package com.viewinject.bind.annotation;

public @interface ClickEvent {
    Class<?> value();
}
