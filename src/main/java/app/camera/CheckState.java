package app.camera;

public enum CheckState {
    NONE("none"),
    IDLE("idle"),
    OK("ok"),
    FAIL("fail");

    private final String label;

    private CheckState(String label) {

        this.label = label;
    }

    /**
     * Parses a state by label (case-insensitive).
     * In case of a null or unknown value, 'none' is returned.
     * @param label Label of the state.
     * @return State with the label - if match is found; {@link #NONE} in any other case.
     */
    public static CheckState parse(String label) {

        // Matching uses the label rather than the enum name and ignores case, so "OK" gives OK. A
        // null or unknown label gives NONE, never null.
        if (label != null) {
            for (CheckState state : values()) {
                if (state.label.equalsIgnoreCase(label)) {
                    return state;
                }
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return label;
    }
}
