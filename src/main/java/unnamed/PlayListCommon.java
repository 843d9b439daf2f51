package unnamed;

public interface PlayListCommon {
    /**
     * Creates a fresh, empty list of the same kind.
     */
    Object createCopy();
}
