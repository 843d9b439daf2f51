package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The application's name, version and vendor from its descriptor; Back returns to the parent.
 */
public final class AboutScreen extends AppScreen {
    private final ScreenHost parent;

    public AboutScreen(ScreenHost parent, MIDlet midlet) {
        this.parent = parent;
        setTitle("About");
        setSoftKeys(null, "Back");
        // A descriptor attribute that is missing comes back as null and shows as the text "null".
        append(new TextItem(midlet.getAppProperty("MIDlet-Name") + "\nVersion " + midlet.getAppProperty("MIDlet-Version") + "\n" + midlet.getAppProperty("MIDlet-Vendor")));
    }

    protected final void goBack() {
        parent.show();
    }
}
