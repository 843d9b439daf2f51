package unnamed;

/**
 * The audio test offered on the welcome page: it plays a tone and asks whether it was heard. Yes
 * goes on (Home when reached from the terms, else the parent); No opens the "No Audio" help.
 */
public final class TncScreen extends AppScreen {
    private final ScreenHost parent;
    private final boolean fromTerms;

    public TncScreen(ScreenHost parent, boolean fromTerms) {
        this.parent = parent;
        this.fromTerms = fromTerms;
        setTitle("Audio Test");
        setSoftKeys("Yes", "No");
        append(new TextItem("A test tone is playing.\nDid you hear it?"));
        // The tone starts while the screen is being built, so the question is asked as it plays.
        NoAudioScreen.playTone();
    }

    protected final void onForward() {
        if (fromTerms) {
            AppContext.getInstance().goHome();
            return;
        }
        parent.show();
    }

    /**
     * The No key opens the audio help and hands it this screen.
     */
    protected final void goBack() {
        new NoAudioScreen(this).show();
    }
}
