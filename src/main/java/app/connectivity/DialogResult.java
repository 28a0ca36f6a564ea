/*
 * Five values naming how a dialog ended: positive, negative, neutral, message or dismissed.
 */
package app.connectivity;

public enum DialogResult {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    MESSAGE,
    DISMISSED
}
