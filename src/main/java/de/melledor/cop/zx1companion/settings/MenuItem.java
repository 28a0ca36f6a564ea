/*
 * Holds one settings menu entry: a fixed destination and title resource, plus an enabled flag
 * whose changes are announced through the data binding observable that MenuAdapter listens to.
 */
package de.melledor.cop.zx1companion.settings;

class MenuItem extends androidx.databinding.BaseObservable {

    public final MenuDestination destination;

    public final int titleRes;

    private boolean enabled;

    public MenuItem(MenuDestination destination, int titleRes) {
        this(destination, titleRes, true);
    }

    /**
     * The starting value is stored without notifying, since no observer can be registered before
     * construction.
     */
    public MenuItem(MenuDestination destination, int titleRes, boolean enabled) {
        this.destination = destination;
        this.titleRes = titleRes;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // notifyChange() runs only on a real change, so setting the same value again triggers nothing.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyChange();
        }
    }

    enum MenuDestination {
        HOME,
        CONNECTIONS,
        LIVE_VIEW,
        PAIRED_WIFI,
        HELP,
        DATA_PROTECTION,
        ABOUT
    }
}
