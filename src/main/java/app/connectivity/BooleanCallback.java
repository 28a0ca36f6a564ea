/*
 * Callback interface that delivers a single boolean result to its caller.
 */
package app.connectivity;

public interface BooleanCallback {
    void onResult(boolean value);
}
