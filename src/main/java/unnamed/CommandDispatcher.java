/*
 * Routes a UI event to the screen or form it opens by comparing it by identity with the event
 * objects held in the app context; the first match wins and any other event is ignored.
 */
package unnamed;

final class CommandDispatcher implements EventHandler {
    private ScreenHost session;
    private final AppContext app;

    public CommandDispatcher(AppContext app, ScreenHost session) {
        this.app = app;
        this.session = session;
    }

    public final void dispatch(UiEvent event) {
        if (event == this.app.tipsEvent) {
            AppContext.getMain().getTipsScreen().show();
            return;
        }
        if (event == this.app.statsEvent) {
            AppContext.getMain().getStatsScreen().show();
            return;
        }
        if (event == this.app.helpEvent) {
            new HelpForm(this.session).show();
            return;
        }
        // The recommend form is only constructed here; no show call is made on it.
        if (event == this.app.recommendEvent) {
            new RecommendForm(this.session);
            return;
        }
        if (event == this.app.exitEvent) {
            new ExitConfirmScreen().show();
        }
    }
}
