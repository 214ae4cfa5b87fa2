package android.databinding;

/**
 * The app's binding component. The app's bindings call only static binding adapters, so it
 * declares no getters.
 */
public interface DataBindingComponent {
}
