/*
 * Four service state constants with no fields or methods.
 */
package app.location;

public enum ServiceState {
    DISABLED,
    ERROR,
    STARTED,
    CONNECTED
}
