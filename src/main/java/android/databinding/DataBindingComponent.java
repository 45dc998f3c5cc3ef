package android.databinding;

/**
 * Supplies binding adapter instances to the bindings. The app's layouts use no instance adapters,
 * so it declares no getters.
 */
public interface DataBindingComponent {
}
