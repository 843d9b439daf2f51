/*
 * Lists help topic titles taken from its HelpTopicForm and, on select, asks that form to show the
 * topic at the focused index. When constructed from another HelpForm, it adopts that form's
 * parent, so chained help screens return to the original caller. The static returningFromTips flag
 * diverts one Back press to the root navigator and a stream queue refresh instead of the parent.
 */
package unnamed;

public final class HelpForm extends AppScreen implements ScreenListener {
    private ScreenHost parent;
    private HelpTopicForm helpList;
    /**
     * Consumed and reset by the next goBack on any HelpForm, since it is static.
     */
    public static boolean returningFromTips = false;
    private int selectedIndex;

    public HelpForm(ScreenHost parent) {
        if (parent != null && parent instanceof HelpForm) {
            this.parent = ((HelpForm) parent).parent;
        } else {
            this.parent = parent;
        }
        helpList = new HelpTopicForm(this);
        setTitle("Help");
        AppContext.getInstance().register(this);
        setSoftKeys("Menu", "Back");
        String[] topics = helpList.topics;
        for (int index = 0; index < topics.length; index++) {
            append(new ThumbItem(topics[index], null));
        }
        Theme.setStatus(null);
        setCommandListener(this);
    }

    protected final void goBack() {
        // While busy, Back goes to the base class handling rather than leaving the screen.
        if (isBusy()) {
            super.goBack();
            return;
        }
        Theme.setStatus(null);
        if (returningFromTips) {
            returningFromTips = false;
            Navigator.getRoot().next();
            AppContext.getInstance().getStreamController().refreshQueues();
            return;
        }
        if (parent != null) {
            parent.show();
        }
    }

    public final void handleCommand(ScreenItem cmd) {
        // Kept so HelpTopicForm.onMenuKey can tell which topic its Tips key belongs to.
        selectedIndex = getFocusIndex();
        helpList.showTopic(selectedIndex);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
