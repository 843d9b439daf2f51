package unnamed;

/**
 * Thread that sets the owner's status to "back", stops its control and
 * then clears the owner's busy flag.
 */
final class BackgroundWorker extends Thread {

    private final TimerController owner;

    BackgroundWorker(TimerController owner) {
        this.owner = owner;
    }

    /**
     * The busy flag is cleared even if stopping the control fails.
     */
    public final void run() {
        TimerController.setStatus(owner, "back");
        try {
            TimerController.getControl(owner).stopPlayback();
        } catch (Exception e) {
        }
        TimerController.setBusy(owner, false);
    }
}
