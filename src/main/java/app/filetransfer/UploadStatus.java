package app.filetransfer;

public enum UploadStatus {
    DONE("uploadDone"),
    ONGOING("uploadOngoing"),
    PENDING("uploadPending"),
    FAILED("uploadFailed"),
    PAUSED("uploadPaused"),
    TERMINATED("uploadTerminated");

    /**
     * The wire string used in JSON. It differs from the constant name, so name() cannot stand in
     * for it.
     */
    private final String value;

    UploadStatus(String value) {
        this.value = value;
    }

    /**
     * Helper method to find the enum constant for a given string value.
     *
     * @param value The string value to look up, compared ignoring case.
     * @return The corresponding UploadStatus, or null if not found.
     */
    public static UploadStatus fromValue(String value) {
        if (value == null) {
            return null;
        }
        // The first case-insensitive match wins. No two of these wire strings differ only by case.
        for (UploadStatus status : UploadStatus.values()) {
            if (value.equalsIgnoreCase(status.getValue())) {
                return status;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
