package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * An exception associated with the state of a Fragment.
 */
public abstract class FragmentStateException extends FragmentException {

    /**
     * Constructs a new fragment state exception for the given fragment and detail message.
     *
     * @param fragment the fragment causing this error
     * @param message  detail message
     */
    public FragmentStateException(Fragment fragment, String message) {
        // Adds no state of its own; a shared supertype lets state-related errors be caught
        // together.
        super(fragment, message);
    }
}
