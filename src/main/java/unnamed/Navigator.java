package unnamed;

/**
 * The steps taken before a clip plays: reset, then next for each step. The first step checks the
 * file permissions and, where they are not granted, shows the PermissionForm, whose Play takes
 * the next step.
 */
public final class Navigator {
    /**
     * A single shared instance, so a reset anywhere restarts the steps for everyone.
     */
    private static final Navigator root = new Navigator();
    private int step;

    public static Navigator getRoot() {
        return root;
    }

    public void reset() {
        step = 0;
    }

    public void next() {
        // Only the first next after a reset runs the check; later calls just count on.
        if (step++ == 0) {
            PermissionForm form = new PermissionForm();
            // When the permissions are granted, no form is shown and nothing else happens here.
            if (!form.checkPermissions()) {
                form.init(this);
            }
        }
    }
}
