package unnamed;

/**
 * Routes menu events to their screens by comparing each one by identity against the event objects
 * held in the AppContext; an event that matches none of them is ignored.
 */
final class CommandDispatcher implements EventHandler {
    private ScreenHost session;
    private final AppContext eventTypes;

    public CommandDispatcher(AppContext eventTypes, ScreenHost session) {
        this.eventTypes = eventTypes;
        this.session = session;
    }

    public final void dispatch(UiEvent event) {
        if (event == this.eventTypes.tipsEvent) {
            AppContext.getMain().getTipsScreen().show();
            return;
        }
        if (event == this.eventTypes.statsEvent) {
            AppContext.getMain().getStatsScreen().show();
            return;
        }
        if (event == this.eventTypes.helpEvent) {
            new HelpForm(this.session).show();
            return;
        }
        // The form is only constructed here, with no show() call.
        if (event == this.eventTypes.recommendEvent) {
            new RecommendForm(this.session);
            return;
        }
        if (event == this.eventTypes.exitEvent) {
            new ExitConfirmScreen().show();
        }
    }
}
