package androidx.databinding;

/**
 * The data binding compiler generates this interface in the app (one getter per instance binding
 * adapter); no runtime artifact carries it. Empty: the app binds with static adapters only.
 */
public interface DataBindingComponent {
}
