package unnamed;

/**
 * Asks before leaving: Yes (left) exits the application, No (right) returns to the screen before.
 */
public final class ExitConfirmScreen extends AppScreen {
    public ExitConfirmScreen() {
        setTitle("Exit?");
        setSoftKeys("Yes", "No");
        append(new TextItem("Do you want to exit the application?"));
    }

    /**
     * The left soft key exits at once, with no further question.
     */
    protected final void onForward() {
        AppContext.getInstance().exitApp();
    }

    protected final void goBack() {
        // The right soft key only dismisses this screen.
        dismiss();
    }
}
