package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * An exception associated with a Fragment.
 */
public abstract class FragmentException extends RuntimeException {

    /**
     * Set once in the constructor and never checked for null, so getFragment returns exactly what
     * the subclass passed.
     */
    private final Fragment fragment;

    /**
     * Constructs a new fragment exception with the given message.
     *
     * @param fragment the fragment that caused this exception
     * @param message  the detail message, may be {@code null}
     */
    public FragmentException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    /**
     * Returns the fragment that caused this exception.
     *
     * @return the fragment
     */
    @SuppressWarnings("WeakerAccess")
    public final Fragment getFragment() {
        return fragment;
    }
}
