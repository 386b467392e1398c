// Small stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
// normally generates; this build has no such compiler step. Empty marker interface, as generated
// when the app declares no binding adapters that need an instance.
package androidx.databinding;

/**
 * Marker for the component that supplies instance binding adapters to generated bindings.
 */
public interface DataBindingComponent {
}
