package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * An exception thrown when attempting to reuse a fragment that has been previously added to the
 * fragment manager.
 */
public final class FragmentReuseException extends FragmentException {

    private final String previousFragmentId;

    /**
     * Constructs a new {@link FragmentReuseException} for the given fragment and its saved ID.
     *
     * @param fragment           the fragment to be re-added
     * @param previousFragmentId the ID of this fragment at its previous saved state
     */
    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        // The fragment's toString and the ID are both embedded in the message, so they show in
        // logs; a null ID prints as the text null.
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        this.previousFragmentId = previousFragmentId;
    }
}
