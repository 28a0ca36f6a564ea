package connection;

/**
 * The listener that {@link DeviceController#setListener} takes.
 */
public interface Listener {
}
