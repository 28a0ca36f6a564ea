/*
 * Service states carried by NsdData and by the state-changed broadcast.
 */
package app.nsd;

public enum NsdState {
    IDLE, STARTED
}
