package unnamed;

/**
 * Points to the network tips page, whose address the service gives ("wap-networktips-url");
 * the left soft key opens it, Back returns.
 */
public final class TipsScreen extends AppScreen {
    private final String url;

    public TipsScreen() {
        String address = ((Nameable) ServiceRegistry.getInstance().lookup("PersistHashIntf")).getValue("wap-networktips-url");
        // When the service gives no address, this built-in page is both shown and opened.
        url = address != null ? address : "http://www.streaming.example/wap/tips.xhtml";
        setTitle("Tips");
        setSoftKeys("Open", "Back");
        append(new TextItem("Tips on setting up your phone's network access are on our web page:\n" + url));
    }

    protected final void onForward() {
        AppContext.getInstance().openUrl(url);
    }

    protected final void goBack() {
        dismiss();
    }
}
