package unnamed;

import javax.microedition.media.Manager;

/**
 * The "No Audio" help; the left soft key plays a test tone, Back returns to the parent.
 */
public final class NoAudioScreen extends AppScreen {
    private final ScreenHost parent;

    public NoAudioScreen(ScreenHost parent) {
        this.parent = parent;
        setTitle("No Audio");
        setSoftKeys("Test", "Back");
        append(new TextItem("Please check that the phone is not in \"SILENT MODE\" and that its volume is up.\nSelect 'Test' to play a test tone."));
    }

    static void playTone() {
        try {
            // Note 69 (A4) for 500 ms at full volume. Failures are ignored, so a device without
            // tone support stays silent.
            Manager.playTone(69, 500, 100);
        } catch (Exception ex) {
        }
    }

    protected final void onForward() {
        playTone();
    }

    protected final void goBack() {
        parent.show();
    }
}
