package app.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * An exception thrown when attempting to use the {@code fragment} tag to add a {@link Fragment}
 * to a container.
 */
public final class FragmentContainerException extends FragmentException {

    private final ViewGroup container;

    /**
     * Constructs a new {@link FragmentContainerException} for the given fragment and target container.
     *
     * @param fragment  the fragment that was being added
     * @param container the target container for the fragment
     */
    public FragmentContainerException(Fragment fragment, ViewGroup container) {
        // The fragment and container are both rendered through toString into the message; a null
        // container appears as the text null instead of failing.
        super(fragment, "Attempting to use <fragment> tag to add fragment "
                + fragment + " to container " + container);
        this.container = container;
    }
}
