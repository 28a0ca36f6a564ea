package androidx.databinding;

/**
 * Passed to every binding at inflation. No binding of this app calls a binding adapter through an
 * instance, so it has no getters.
 */
public interface DataBindingComponent {
}
