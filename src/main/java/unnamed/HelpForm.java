package unnamed;

/**
 * Help topic list; selecting an entry hands its index to the topic form.
 */
public final class HelpForm extends AppScreen implements ScreenListener {
    private ScreenHost parent;
    private HelpTopicForm helpList;
    public static boolean returningFromTips = false;
    private int selectedIndex;

    public HelpForm(ScreenHost parent) {
        // When opened from another help screen, its parent is inherited so Back skips nested help
        // screens.
        if (parent != null && parent instanceof HelpForm) {
            HelpForm other;
            this.parent = (other = (HelpForm) parent).parent;
        } else {
            this.parent = parent;
        }
        helpList = new HelpTopicForm(this);
        HelpForm __this = this;
        setTitle("Help");
        AppContext.getInstance().register(__this);
        __this.setSoftKeys("Menu", "Back");
        String[] topics = __this.helpList.topics;
        // List rows follow the order of the topic form's topics array, so focus index equals topic
        // index.
        for (int index = 0; index < topics.length; index++) {
            __this.append(new ThumbItem(topics[index], null));
        }
        Theme.setStatus((String) null);
        __this.setCommandListener(__this);
    }

    protected final void goBack() {
        if (isBusy()) {
            super.goBack();
            return;
        }
        Theme.setStatus((String) null);
        // One-shot flag set elsewhere; when set, Back resumes navigation and refreshes queues
        // instead of showing the parent.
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
        selectedIndex = getFocusIndex();
        helpList.showTopic(selectedIndex);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
