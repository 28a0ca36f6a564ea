/*
 * Outcome of an update check, each with a fixed integer code used for storage. fromCode maps a
 * code back and treats any unlisted code as UNKNOWN.
 */
package app.connectivity;

public enum UpdateStatus {
    UNKNOWN(0),
    UP_TO_DATE(1),
    UPDATE_AVAILABLE(2),
    FAILED(3);

    private final int code;

    UpdateStatus(int code) {
        this.code = code;
    }

    public static UpdateStatus fromCode(int code) {
        for (UpdateStatus status : values()) {
            if (code == status.getCode()) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
