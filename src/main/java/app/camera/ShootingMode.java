package app.camera;

public enum ShootingMode {
    IMAGE("SHOOTING_MODE_IMAGE"),
    VIDEO("SHOOTING_MODE_VIDEO");

    private final String key;

    private ShootingMode(String key) {
        this.key = key;
    }

    /**
     * Parses a shooting mode by key (case-insensitive).
     * In case of a null or unknown value null is returned.
     * @param key Key of the mode.
     * @return Shooting mode with the key - if match is found; {@code null} in any other case.
     */
    public static ShootingMode fromKey(String key) {
        // This compares against the key, such as "SHOOTING_MODE_VIDEO", not the enum name, so
        // "VIDEO" gives null. Unlike CheckState.parse, no match yields null.
        if (key != null) {
            for (ShootingMode mode : values()) {
                if (key.equalsIgnoreCase(mode.getKey())) {
                    return mode;
                }
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
}
