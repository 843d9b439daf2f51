package unnamed;

/**
 * A menu event, compared by identity.
 */
public final class UiEvent {
    private final String label;

    /**
     * There is no equals override, so two events with the same label are still different.
     */
    public UiEvent(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
