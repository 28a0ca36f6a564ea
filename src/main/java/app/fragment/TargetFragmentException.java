package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * An exception thrown when attempting to get the target fragment from a fragment.
 */
public final class TargetFragmentException extends FragmentStateException {

    /**
     * Constructs a new {@link TargetFragmentException} for the given fragment.
     *
     * @param fragment the fragment causing this error
     */
    public TargetFragmentException(Fragment fragment) {
        // No extra detail is kept; the message holds only the fragment's toString, passed up
        // through FragmentStateException.
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
