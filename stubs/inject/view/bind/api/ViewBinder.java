// Stands in for a view-injection library's binder interface, implemented by the app's hand-written
// *Binder classes: bind(target) binds from the target itself, bindFrom(target, source) from a View,
// Activity or Dialog.
package inject.view.bind.api;

public interface ViewBinder<T> {
    void bind(T target);

    void bindFrom(T target, Object source);
}
