// Stands in for a view-injection library's marker on a method (run on a click on its view);
// value is the app's R class. Nothing reads it: the app's hand-written *Binder classes bind.
package inject.view.api.annotation;

public @interface OnClick {
    Class<?> value();
}
