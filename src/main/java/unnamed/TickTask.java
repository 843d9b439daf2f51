package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that delegates to the timer controller's tick() method
 * when executed.
 */
final class TickTask extends TimerTask {

    private final TimerController owner;

    TickTask(TimerController owner) {
        this.owner = owner;
    }

    /**
     * Runs on the Timer thread; an exception escaping here cancels the Timer.
     */
    public final void run() {
        TimerController.tick(owner);
    }
}
