// Stands in for a view-injection library's binder interface, implemented by the app's hand-written
// *Binder classes: bind(target) binds from the target itself, bind(target, source) from a View,
// Activity or Dialog.
package lib.view.inject.api;

public interface ViewBinder<T> {
    void bind(T target);

    void bind(T target, Object source);
}
