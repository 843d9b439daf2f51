package unnamed;

/**
 * The steps taken before a clip plays (reset, then next for each step). The program has no step
 * to run, so both return at once.
 */
public final class Navigator {
    private static final Navigator root = new Navigator();

    public static Navigator getRoot() {
        return root;
    }

    public void reset() {
    }

    public void next() {
    }
}
