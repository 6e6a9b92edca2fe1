// Stands in for a view-injection library's binder interface, implemented by the app's hand-written
// *Binder classes: b(target) binds from the target itself, a(target, source) from a View,
// Activity or Dialog.
package c.a.a.a;

public interface b_2<T> {
    void b(T target);

    void a(T target, Object source);
}
