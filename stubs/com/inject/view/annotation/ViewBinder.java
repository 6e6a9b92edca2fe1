// Stands in for a view-injection library's binder interface, implemented by the app's hand-written
// *Binder classes: bindSelf(target) binds from the target itself, bind(target, source) from a View,
// Activity or Dialog.
package com.inject.view.annotation;

public interface ViewBinder<T> {
    void bindSelf(T target);

    void bind(T target, Object source);
}
