package unnamed;

/**
 * Shows Home, under the name StreamController uses.
 */
public final class ScreenRouter {
    private static final ScreenRouter instance = new ScreenRouter();

    public static ScreenRouter getInstance() {
        return instance;
    }

    /**
     * Only delegates to AppContext; this class keeps the name callers use.
     */
    public void goHome() {
        AppContext.getInstance().goHome();
    }
}
