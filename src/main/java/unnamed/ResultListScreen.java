package unnamed;

import java.util.Vector;

/**
 * The default channel's list and the lists browsed from it or from Home, with a back stack of the
 * lists it showed before.
 */
public final class ResultListScreen extends ThumbListScreen {
    private final Vector backStack = new Vector();

    public ResultListScreen() {
        super(0);
    }

    /**
     * Shows the list, keeping the one shown before for goBack. The first list of an enabled default
     * channel comes at startup and waits for Home's swipe; any other list is a browse and is shown.
     */
    public final void setList(ItemTable list) {
        // Decided before the list is replaced: with no list yet and the default channel enabled,
        // this is the startup list, built but not shown.
        boolean browse = this.list != null || !AppContext.getInstance().getStreamController().getDefaultEnabled();
        if (this.list != null) {
            backStack.addElement(this.list);
        }
        build(list);
        if (browse) {
            show();
        }
    }

    public final boolean canGoBack() {
        return !backStack.isEmpty();
    }

    /**
     * Shows the list before this one, or with none leaves the screen.
     */
    public final void goBack() {
        if (!canGoBack()) {
            dismiss();
            return;
        }
        ItemTable last = (ItemTable) backStack.lastElement();
        // Popped from the end, so Back steps through lists in reverse order; the restored list is
        // not pushed again, since build does not push.
        backStack.removeElementAt(backStack.size() - 1);
        build(last);
    }
}
