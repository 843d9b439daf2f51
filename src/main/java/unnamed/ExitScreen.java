package unnamed;

/**
 * The closing screen shown while the last report is sent; StreamController calls exit() when it
 * has gone, and the right soft key exits at once.
 */
public final class ExitScreen extends AppScreen {
    public ExitScreen() {
        setTitle("Thank you");
        setSoftKeys(null, "Exit");
        append(new TextItem("Closing the application..."));
    }

    public final void exit() {
        AppContext.getInstance().exitApp();
    }

    protected final void goBack() {
        // Back here exits instead of returning, so the closing screen cannot be left.
        exit();
    }
}
