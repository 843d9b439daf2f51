package unnamed;

/**
 * The app menu (Tips, Stats, Help, Recommend, Exit), opened by the left soft key of a screen that
 * AppContext.register gave a handler; the chosen event goes to that handler.
 */
final class AppMenu extends AppScreen implements ScreenListener {
    private final EventHandler handler;
    private final UiEvent[] events;

    AppMenu(EventHandler handler) {
        AppContext app = AppContext.getInstance();
        this.handler = handler;
        // Same order as the items appended below, so the focus index picks the matching event.
        events = new UiEvent[] {app.tipsEvent, app.statsEvent, app.helpEvent, app.recommendEvent, app.exitEvent};
        setTitle("Menu");
        setSoftKeys("Select", "Back");
        for (int i = 0; i < events.length; i++) {
            append(new ThumbItem(events[i].getLabel(), null));
        }
        setCommandListener(this);
    }

    protected final void onForward() {
        handleCommand(itemAt(getFocusIndex()));
    }

    protected final void goBack() {
        dismiss();
    }

    public final void handleCommand(ScreenItem item) {
        dismiss();
        // Dispatches by focus index, because the items themselves carry no event.
        handler.dispatch(events[getFocusIndex()]);
    }
}
