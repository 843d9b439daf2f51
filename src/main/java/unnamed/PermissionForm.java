/*
 * Tells the user that file read and write access must be allowed. The More soft key opens the
 * stream controller's index URL, and a Play button advances the navigator given to init. init must
 * run before the form is used, since it sets that navigator and builds the items. checkPermissions
 * decides whether the screen is needed. It returns false only when a store is reported available,
 * none of the platform, network or system-property exemptions match, and one of the two file
 * permissions checks as 0 or -1.
 */
package unnamed;

public final class PermissionForm extends AppScreen implements ScreenListener {
    private AppContext app;
    private String[] permissions;
    private TextItem messageLabel;
    private Button playButton;
    private Navigator playAction;

    public PermissionForm() {
        app = AppContext.getInstance();
        permissions = new String[]{"javax.microedition.io.Connector.file.read", "javax.microedition.io.Connector.file.write"};
    }

    public final void init(Navigator navigator) {
        playAction = navigator;
        setSoftKeys("More", "Exit");
        setTitle("Permission Settings");
        Theme theme = Theme.getInstance();
        messageLabel = new TextItem("Please change the \"read user data\" and \"edit user data\" data access settings for Zestra to \"always allow\". \n\nSelect 'More' to read detailed instructions.\n");
        // Element 1 of the layout result is taken as the item's height for the spacing below.
        int messageHeight = messageLabel.layout(theme, getWidth(), theme.getFont().getHeight())[1];
        playButton = new Button("Play");
        int playHeight = messageLabel.layout(theme, getWidth(), theme.getFont().getHeight())[1];
        // Splits the remaining height into thirds, and each spacer subtracts half the next item's
        // height. Example: a 320-pixel screen with two 60-pixel results gives gap (320 - 120) / 3
        // = 66 and spacers of 66 - 30 = 36.
        int gap = (getHeight() - (messageHeight + playHeight)) / 3;
        clear();
        append(new VerticalGap(gap - messageHeight / 2));
        append(messageLabel);
        append(new VerticalGap(gap - playHeight / 2));
        append(playButton);
        setCommandListener(this);
        show();
    }

    protected final void goBack() {
        new ExitConfirmScreen().show();
    }

    protected final void onMenuKey() {
        String url = app.getStreamController().getIndexUrl();
        app.openUrl(url);
    }

    public final void handleCommand(ScreenItem cmd) {
        // Acts on the focused item rather than on cmd, so any command arriving while Play has
        // focus advances.
        if (itemAt(getFocusIndex()) == playButton) {
            playAction.next();
        }
    }

    public final boolean checkPermissions() {
        UtilsApi utils;
        // With neither store reported, the check passes and no permission screen is needed.
        if (!(utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).hasStoreA() && !utils.hasStoreB()) {
            return true;
        }
        app.getDeviceInfo();
        String platform;
        // Platform strings containing "null" or "unknown", in any case, or one of two listed
        // identifiers, are exempt.
        if ((platform = DeviceInfo.getPlatform()) != null && (platform.indexOf("Series_40.6th.1") != -1 || platform.indexOf("Series_60.3rd.2") != -1 || platform.toLowerCase().indexOf("null") != -1 || platform.toLowerCase().indexOf("unknown") != -1)) {
            return true;
        }
        app.getDeviceInfo();
        if (DeviceInfo.getNetworkType() == 2) {
            return true;
        }
        String property;
        String property1;
        // When that platform property starts with "JP-7" or "JP-8", the per-permission check is
        // skipped and the method returns true.
        if (((property = System.getProperty("com.sonyericsson.java.platform")) != null && property.startsWith("JP-7") ? 1 : 0) == 0 && ((property1 = System.getProperty("com.sonyericsson.java.platform")) != null && property1.startsWith("JP-8") ? 1 : 0) == 0) {
            for (int index = 0; index < permissions.length; index = index + 1) {
                // A result of 0 or -1 for either permission makes the screen necessary.
                if (app.getSecurity().checkPermission(permissions[index]) == 0 || app.getSecurity().checkPermission(permissions[index]) == -1) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
